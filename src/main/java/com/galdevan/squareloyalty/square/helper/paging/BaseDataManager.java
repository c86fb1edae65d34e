/*
 * Counts the loads of a paged source that are running and records whether the last page has come.
 * Registered callbacks are told when loading begins and ends. Subclasses call loadStarted before
 * each request and loadFinished once after it, in pairs, and the count drives isDataLoading. The
 * all-loaded flag is only stored here; callers set and read it.
 */
package com.galdevan.squareloyalty.square.helper.paging;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loading state of a paged source. Loads may overlap: the callbacks hear of the first
 * start and of the last finish.
 *
 * @param <T> the type of a loaded page
 */
public abstract class BaseDataManager<T> implements DataLoadingSubject {

    private final List<DataLoadingCallbacks> mLoadingCallbacks = new ArrayList<>();
    private int mLoadingCount = 0;
    private boolean mAllDataLoaded = false;

    /**
     * @return the number of entries a full page of the source holds; a shorter page is the last
     */
    public abstract int pageSize();

    @Override
    public boolean isDataLoading() {
        return mLoadingCount > 0;
    }

    @Override
    public void registerCallback(DataLoadingCallbacks callback) {
        mLoadingCallbacks.add(callback);
    }

    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    public void setAllDataLoaded(boolean allDataLoaded) {
        mAllDataLoaded = allDataLoaded;
    }

    protected void loadStarted() {
        // With post-increment, only the call that takes the count from 0 to 1 notifies; a second
        // overlapping start is silent.
        if (mLoadingCount++ == 0) {
            for (DataLoadingCallbacks callback : mLoadingCallbacks) {
                callback.dataStartedLoading();
            }
        }
    }

    protected void loadFinished() {
        // With pre-decrement, only the finish that brings the count back to 0 notifies. A finish
        // without a start drives the count below 0, and isDataLoading stays false until enough
        // starts bring it back up.
        if (--mLoadingCount == 0) {
            for (DataLoadingCallbacks callback : mLoadingCallbacks) {
                callback.dataFinishedLoading();
            }
        }
    }
}
