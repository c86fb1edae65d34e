package com.galdevan.squareloyalty.square.activities.transactions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.squareloyalty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders screen: the transactions from the loyalty web service, page by page.
 */
public class TransactionsActivity extends Activity {

    private final List<Object> mTransactions = new ArrayList<>();
    private TransactionsManager mTransactionsManager;
    private TransactionsAdapter mTransactionsAdapter;

    /**
     * Appends each page that arrives.
     */
    private final TransactionsManager.TransactionsManagerCallback mCallback = new TransactionsManager.TransactionsManagerCallback() {
        @Override
        public void onSuccess(List<Object> transactions) {
            int start = mTransactions.size();
            mTransactions.addAll(transactions);
            mTransactionsAdapter.notifyItemRangeInserted(start, transactions.size());
        }

        @Override
        public void onError(String error) {
            Log.e("TransactionsActivity", error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        mTransactionsManager = new TransactionsManager() {
        };
        mTransactionsAdapter = new TransactionsAdapter(this, mTransactions, mTransactionsManager);
        mTransactionsManager.setPaginatedAdapter(mTransactionsAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.rv__transactions);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mTransactionsAdapter);
        // The next page is asked for once the last row shows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mTransactionsManager.isDataLoading() && !mTransactionsManager.isAllDataLoaded()
                        && layoutManager.findLastVisibleItemPosition() == mTransactionsAdapter.getItemCount() - 1) {
                    mTransactionsManager.getTransactions(mCallback);
                }
            }
        });

        loadTransactions(0, null);
    }

    /**
     * Loads again from page 1 with these filters.
     *
     * @param orderStatus 1 new, 2 in process, 3 fulfilled; 0 for all
     * @param location    a location name, or null for all
     */
    public void loadTransactions(int orderStatus, String location) {
        mTransactionsManager.setCurrentOrderStatus(orderStatus);
        mTransactionsManager.setSelectedLocation(location);
        mTransactionsManager.getFromBeginning(mCallback);
    }
}
