/*
 * Loads orders page by page from the remote service and flattens them for the transactions list.
 * getTransactions moves to the next page, fetches it on the io scheduler and parses the JSON into
 * a list where each accepted Transaction is followed by its TransactionItem entries. That list
 * reaches the callback on the main thread. getFromBeginning resets the page and the adapter before
 * doing the same. The order status and location set through the setters go with every request, so
 * they need to be set before loading.
 */
package com.galdevan.squareloyalty.square.activities.transactions;

import com.galdevan.squareloyalty.square.helper.AppUtils;
import com.galdevan.squareloyalty.square.helper.paging.BaseDataManager;
import com.galdevan.squareloyalty.square.helper.paging.PaginatedAdapter;
import com.galdevan.squareloyalty.square.model.TaxTransaction;
import com.galdevan.squareloyalty.square.model.Transaction;
import com.galdevan.squareloyalty.square.model.TransactionItem;
import com.galdevan.squareloyalty.square.retrofit.ApiServiceFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The transactions manager class
 */

public abstract class TransactionsManager extends BaseDataManager<List<Object>> {

    /**
     * The number of the last page requested. It is 0 before any request, so the first request asks
     * for page 1.
     */
    private int page = 0;
    /**
     * Optional. When set, it is told to prepare for reloading each time loading restarts from page
     * one.
     */
    private PaginatedAdapter mPaginatedAdapter;
    /**
     * Status filter, sent as is with each request. It starts at 0.
     */
    private int currentOrderStatus;
    /**
     * Location filter, sent as is with each request. It starts as null.
     */
    private String selectedLocation;

    /**
     * @param callback TransactionsManagerCallback
     */
    public void getFromBeginning(TransactionsManagerCallback callback) {
        // Resetting to 0 makes the following getTransactions request page 1. Clearing the
        // all-loaded flag lets paging continue after an earlier end.
        this.page = 0;
        setAllDataLoaded(false);
        if (mPaginatedAdapter != null) {
            mPaginatedAdapter.prepareForReloading();
        }
        getTransactions(callback);
    }

    /**
     * @return boolean
     */
    public boolean isFromBeginning() {
        // True while page 1 is the latest page requested, which holds from getFromBeginning until
        // the next page is requested. After a failed first load, page is back at 0 and this
        // returns false.
        return this.page == 1;
    }

    /**
     * @param callback TransactionsManagerCallback
     */
    public void getTransactions(final TransactionsManagerCallback callback) {
        // Paired with loadFinished in both onNext and onError, so a load is reported as ended
        // whether it succeeds or fails.
        loadStarted();
        this.page += 1;
        // The number of transactions the service sent, which decides whether more pages remain.
        final AtomicInteger pageCount = new AtomicInteger();

        // The map runs on the io scheduler and onNext runs on the main thread. The count therefore
        // passes between them through an AtomicInteger, which both threads see.
        ApiServiceFactory.squareService().transactions(currentOrderStatus, selectedLocation, this.page, 1).map(new Function<String, List<Object>>() {
            public List<Object> apply(String jsonData) throws Exception {
                /**
                 * Transform json to model
                 */
                JSONObject response = new JSONObject(jsonData);
                // A missing or non-array result gives an empty list and leaves the count at 0,
                // which marks all data as loaded.
                JSONArray jsonTransactions = response.optJSONArray("result");
                List<Object> transactions = new ArrayList<>();

                if (jsonTransactions != null) {
                    pageCount.set(jsonTransactions.length());
                    for (int i = 0; i < jsonTransactions.length(); i++) {
                        JSONObject jsonTransaction = jsonTransactions.getJSONObject(i);
                        int status = jsonTransaction.optInt("status");
                        // Transactions with any status other than 1, 2 or 3 are dropped along with
                        // their items. They still count toward the page-size check.
                        if (status == 1 || status == 2 || status == 3) {
                            Transaction transaction = new Transaction(
                                    AppUtils.getJsonString(jsonTransaction, "id"),
                                    AppUtils.getJsonString(jsonTransaction, "receipt_id"),
                                    status,
                                    AppUtils.getJsonString(jsonTransaction, "date"),
                                    jsonTransaction.optInt("amount"),
                                    AppUtils.getJsonString(jsonTransaction, "note"),
                                    AppUtils.getJsonString(jsonTransaction, "pickup_at"),
                                    AppUtils.getJsonString(jsonTransaction, "customer_name"),
                                    AppUtils.getJsonString(jsonTransaction, "delivery"),
                                    AppUtils.getJsonString(jsonTransaction, "last_distance_value"),
                                    AppUtils.getJsonString(jsonTransaction, "location_name"),null);

                            // Each Transaction is added before its items, giving the adapter the
                            // order-then-lines sequence it renders.
                            transactions.add(transaction);

                            JSONArray jsonTransItems = jsonTransaction.optJSONArray("items");
                            if (jsonTransItems != null) {
                                for (int j = 0; j < jsonTransItems.length(); j++) {
                                    JSONObject jsonTransItem = jsonTransItems.getJSONObject(j);

                                    List<TaxTransaction> taxTransactions = new ArrayList<>();
                                    JSONArray jsonTaxTransactions = jsonTransItem.optJSONArray("taxes");
                                    if (jsonTaxTransactions != null) {
                                        for (int k = 0; k < jsonTaxTransactions.length(); k++) {
                                            JSONObject jsonTaxTransaction = jsonTaxTransactions.getJSONObject(k);

                                            // A tax without an amount counts as 0.
                                            taxTransactions.add(new TaxTransaction(AppUtils.getJsonString(jsonTaxTransaction, "name"),
                                                    jsonTaxTransaction.optInt("amount", 0)));
                                        }
                                    }

                                    // Missing item fields default to empty strings and zeros
                                    // through optString and optInt. A quantity of 0 is kept as it
                                    // is.
                                    TransactionItem transactionItem = new TransactionItem(
                                            jsonTransItem.optString("name"),
                                            jsonTransItem.optString("options"),
                                            jsonTransItem.optInt("amount"),
                                            jsonTransItem.optInt("quantity"),
                                            jsonTransItem.optInt("discount"),
                                            taxTransactions);

                                    transactions.add(transactionItem);
                                }
                            }
                        }
                    }
                }

                return transactions;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object>>() {
                    public void onSubscribe(Disposable d) {

                    }

                    public void onNext(List<Object> transactions) {
                        loadFinished();
                        // A page with fewer transactions than a full one, before filtering and
                        // without their items, marks all data loaded.
                        if (pageCount.get() < pageSize()) {
                            setAllDataLoaded(true);
                        }
                        // The list holds only this page's entries.
                        callback.onSuccess(transactions);
                    }

                    public void onError(Throwable e) {
                        // A request or parse failure loads nothing: the same page is asked for next.
                        page -= 1;
                        loadFinished();
                        // The error reaches the callback as the Throwable's toString text.
                        callback.onError(e.toString());
                    }

                    public void onComplete() {

                    }
                });
    }

    /**
     * callback for transactions manager class
     */
    public interface TransactionsManagerCallback {
        void onSuccess(List<Object> transactions);

        void onError(String error);
    }

    @Override
    public int pageSize() {
        // Compared with the number of transactions in each page in onNext to decide whether more
        // pages remain.
        return 10;
    }

    /**
     * In this class it is read only by getFromBeginning, to reset the adapter.
     */
    public void setPaginatedAdapter(PaginatedAdapter paginatedAdapter) {
        mPaginatedAdapter = paginatedAdapter;
    }


    /**
     * Takes effect on the next request.
     */
    public void setCurrentOrderStatus(int orderStatus) {
        currentOrderStatus = orderStatus;
    }

    /**
     * Takes effect on the next request.
     */
    public void setSelectedLocation(String location)
    {
        selectedLocation = location;
    }

    public String getSelectedLocation()
    {
        return selectedLocation ;
    }
}
