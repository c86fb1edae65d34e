/*
 * Gives a RecyclerView adapter a trailing loading row after a list of data rows and leaves the
 * data rows to subclasses. The constructor registers the adapter with its loading subject, so the
 * subject's start and finish calls insert and remove that row at position mData.size().
 * getItemCount and getItemViewType read the same loading state to place the row. Subclass view
 * types must not be -1, which marks the loading row.
 */
package com.galdevan.squareloyalty.square.helper.paging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter over a list that grows page by page. While its loading subject loads, one loading
 * row follows the data.
 *
 * @param <T> the type of a row's data
 */
public abstract class PaginatedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DataLoadingSubject.DataLoadingCallbacks {

    private static final int TYPE_LOADING = -1;

    protected final Context mContext;
    /**
     * The caller's list is held, not copied, so a change made through either reference must be
     * followed by a notify call.
     */
    protected final List<T> mData;
    protected final LayoutInflater mLayoutInflater;
    private final DataLoadingSubject mLoadingSubject;

    public PaginatedAdapter(Context context, List<T> data, DataLoadingSubject loadingSubject) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(context);
        mLoadingSubject = loadingSubject;
        loadingSubject.registerCallback(this);
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract int getPaginatedItemViewType(int position);

    /**
     * Empties the list before it is loaded again from the first page.
     */
    public void prepareForReloading() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            // The loading row is a bare ProgressBar; ViewHolder is abstract, so an empty subclass
            // wraps it.
            return new RecyclerView.ViewHolder(new ProgressBar(mContext)) {
            };
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the data is the loading row: with 10 data rows while loading, position
        // 10 gets -1.
        return position < mData.size() ? getPaginatedItemViewType(position) : TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return mData.size() + (mLoadingSubject.isDataLoading() ? 1 : 0);
    }

    @Override
    public void dataStartedLoading() {
        // The loading row is inserted at index mData.size(), which getItemCount already counts
        // once isDataLoading is true.
        notifyItemInserted(mData.size());
    }

    @Override
    public void dataFinishedLoading() {
        // Removes the row at index mData.size(), where the loading row stood after the data.
        notifyItemRemoved(mData.size());
    }
}
