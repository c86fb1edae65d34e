/*
 * Lists orders from the loyalty web service in a RecyclerView, asks for the next page when the
 * user scrolls to the end, and lets a row claim an order or mark it fulfilled. A
 * TransactionsManager holds the filters and paging state and hands each page to mCallback.
 * mCallback appends the page to mTransactions, the same list the TransactionsAdapter reads. The
 * adapter follows the manager's loading state to show a loading row and reports clicks back here
 * through its listener. A status change is posted to the service and written onto the Transaction
 * only after it answers.
 */
package com.galdevan.squareloyalty.square.activities.transactions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.squareloyalty.R;
import com.galdevan.squareloyalty.square.model.Transaction;
import com.galdevan.squareloyalty.square.retrofit.ApiServiceFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders screen: the transactions from the loyalty web service, page by page.
 */
public class TransactionsActivity extends Activity implements TransactionsAdapter.TransactionsAdapterListener {

    /**
     * The adapter holds this same list object, so it is only changed in place, and each change is
     * followed by a notify call.
     */
    private final List<Object> mTransactions = new ArrayList<>();
    private TransactionsManager mTransactionsManager;
    private TransactionsAdapter mTransactionsAdapter;

    /**
     * Appends each page that arrives.
     */
    private final TransactionsManager.TransactionsManagerCallback mCallback = new TransactionsManager.TransactionsManagerCallback() {
        @Override
        public void onSuccess(List<Object> transactions) {
            // Taking the size before addAll gives the first new position: with 6 rows and a page
            // of 4, positions 6 to 9 are reported as inserted.
            int start = mTransactions.size();
            mTransactions.addAll(transactions);
            mTransactionsAdapter.notifyItemRangeInserted(start, transactions.size());
        }

        @Override
        public void onError(String error) {
            // Paging stops until the next reload, so a failing service isn't asked again and again.
            mTransactionsManager.setAllDataLoaded(true);
            Log.e("TransactionsActivity", error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        // The manager is made before the adapter because the adapter's constructor takes it; the
        // manager then gets the adapter back through setPaginatedAdapter before any load starts.
        mTransactionsManager = new TransactionsManager() {
        };
        mTransactionsAdapter = new TransactionsAdapter(this, mTransactions, mTransactionsManager);
        mTransactionsManager.setPaginatedAdapter(mTransactionsAdapter);
        mTransactionsAdapter.setListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.rv__transactions);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mTransactionsAdapter);
        // The next page is asked for once the last row shows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first two checks allow one request at a time and none after the last page or
                // an error. The last check compares the last visible position with the final
                // adapter position.
                if (!mTransactionsManager.isDataLoading() && !mTransactionsManager.isAllDataLoaded()
                        && layoutManager.findLastVisibleItemPosition() == mTransactionsAdapter.getItemCount() - 1) {
                    mTransactionsManager.getTransactions(mCallback);
                }
            }
        });

        // The first load on start has no status and no location filter.
        loadTransactions(0, null);
    }

    /**
     * Loads again from page 1 with these filters.
     *
     * @param orderStatus 1 new, 2 in process, 3 fulfilled; 0 for all
     * @param location    a location name, or null for all
     */
    public void loadTransactions(int orderStatus, String location) {
        // The filters are set before getFromBeginning so the first page request carries them.
        mTransactionsManager.setCurrentOrderStatus(orderStatus);
        mTransactionsManager.setSelectedLocation(location);
        mTransactionsManager.getFromBeginning(mCallback);
    }

    @Override
    public void setInProcess(int position, Transaction transaction) {
        // The flag is set before updateStatus redraws the row, so the row shows its waiting state
        // while the request runs.
        transaction.isProcessingForClaimButton = true;
        updateStatus(position, transaction, 2);
    }

    @Override
    public void setFulfilled(int position, Transaction transaction) {
        transaction.isProcessingForFulfilled = true;
        updateStatus(position, transaction, 3);
    }

    /**
     * Sets the status on the service; the transaction takes it once the service has answered.
     */
    private void updateStatus(int position, final Transaction transaction, final int status) {
        // Redraws the row with its processing flag at once, before the request is sent.
        mTransactionsAdapter.notifyItemChanged(position);
        // The request runs on the io scheduler, and both outcomes come back on the main thread,
        // where the list and adapter may be touched.
        ApiServiceFactory.squareService().setTransactionStatus(transaction.id, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The status changes only on success; after an error the transaction keeps its
                    // old status, and the row is redrawn as it was.
                    transaction.status = status;
                    statusRequestFinished(transaction);
                }, error -> {
                    Log.e("TransactionsActivity", "status " + status + " of " + transaction.id, error);
                    statusRequestFinished(transaction);
                });
    }

    /**
     * Clears both flags, whichever click set them, so one method serves claim and fulfil.
     */
    private void statusRequestFinished(Transaction transaction) {
        transaction.isProcessingForClaimButton = false;
        transaction.isProcessingForFulfilled = false;
        // The row may have moved or gone with a reload since the click.
        int position = mTransactions.indexOf(transaction);
        if (position >= 0) {
            mTransactionsAdapter.notifyItemChanged(position);
        }
    }
}
