/*
 * Sets the contract between a loader and its listeners: a listener registers once, then hears of
 * each start and finish of loading, and can poll isDataLoading at any time.
 */
package com.galdevan.squareloyalty.square.helper.paging;

/**
 * Something that loads data and tells its callbacks when a load starts and finishes.
 */
public interface DataLoadingSubject {

    boolean isDataLoading();

    void registerCallback(DataLoadingCallbacks callback);

    interface DataLoadingCallbacks {
        void dataStartedLoading();

        void dataFinishedLoading();
    }
}
