/*
 * Shows a paged list that mixes orders and their line items in one RecyclerView. The data list
 * holds each Transaction followed by its TransactionItem entries. getPaginatedItemViewType picks a
 * row type for each entry by its class, and onCreateContentViewHolder inflates the matching
 * layout. onBindViewHolder casts the entry and hands it to that holder's bind. Clicks on an
 * order's claim button or fulfilled checkbox go to the listener set through setListener, with the
 * row's current position and its Transaction.
 */
package com.galdevan.squareloyalty.square.activities.transactions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdevan.squareloyalty.R;
import com.galdevan.squareloyalty.WebViewImageActivity;
import com.galdevan.squareloyalty.square.helper.MoneyFormatter;
import com.galdevan.squareloyalty.square.helper.paging.DataLoadingSubject;
import com.galdevan.squareloyalty.square.helper.paging.PaginatedAdapter;
import com.galdevan.squareloyalty.square.model.TaxTransaction;
import com.galdevan.squareloyalty.square.model.Transaction;
import com.galdevan.squareloyalty.square.model.TransactionItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TransactionsAdapter extends PaginatedAdapter<Object> {

    /**
     * Row types. Any entry that is not a Transaction is treated as a line item, so
     * TYPE_TRANSACTION_ITEM is the fallback.
     */
    private static final int TYPE_TRANSACTION = 0;
    private static final int TYPE_TRANSACTION_ITEM = 1;

    /**
     * Optional. Clicks are ignored while it is null.
     */
    private TransactionsAdapterListener mListener;


    /**
     * The data list is typed Object because it holds both Transaction and TransactionItem entries.
     */
    public TransactionsAdapter(Context context, List<Object> data, DataLoadingSubject loadingSubject) {
        super(context, data, loadingSubject);
    }

    /**
     * Inflates with attachToRoot false so that the RecyclerView attaches the row itself. Click
     * listeners are set once here rather than in bind, so a recycled holder keeps a single
     * listener per view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TRANSACTION) {
            View itemView = mLayoutInflater.inflate(R.layout.item__transaction, parent, false);
            final TransactionHolder transactionHolder = new TransactionHolder(itemView);
            transactionHolder.btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when clicked rather than captured at creation,
                    // because a recycled holder is later shown at other positions. It is
                    // NO_POSITION while the row is being removed or the list is changing.
                    int position = transactionHolder.getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        // The cast holds because only TYPE_TRANSACTION rows carry this listener,
                        // and that type is chosen only for Transaction entries.
                        mListener.setInProcess(position, (Transaction) mData.get(position));
                    }
                }
            });
            transactionHolder.chkFulfilled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = transactionHolder.getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.setFulfilled(position, (Transaction) mData.get(position));
                    }
                }
            });
            return transactionHolder;
        } else {
            // Every other view type gets the line-item layout.
            View itemView = mLayoutInflater.inflate(R.layout.item__order_transaction_item, parent, false);
            return new TransactionItemHolder(itemView);
        }
    }

    @Override
    public int getPaginatedItemViewType(int position) {
        // Example: a list of order A, item, item, order B gives the types 0, 1, 1, 0.
        if (mData.get(position) instanceof Transaction) {
            return TYPE_TRANSACTION;
        } else {
            return TYPE_TRANSACTION_ITEM;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class rather than on the view type. The casts of the data
        // entry rely on getPaginatedItemViewType having chosen this holder for the same entry.
        // Holders of any other class are not bound here.
        if (holder instanceof TransactionHolder) {
            ((TransactionHolder) holder).bind(mContext, (Transaction) mData.get(position));
        } else if (holder instanceof TransactionItemHolder) {
            ((TransactionItemHolder) holder).bind(mContext, (TransactionItem) mData.get(position));
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops clicks from being forwarded.
     */
    public void setListener(TransactionsAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Receives the adapter position and the Transaction at that position for a claim or fulfilled
     * click.
     */
    public interface TransactionsAdapterListener {
        void setInProcess(int position, Transaction transaction);

        void setFulfilled(int position, Transaction transaction);
    }

    /**
     * Transaction holder
     */
    public static class TransactionHolder extends RecyclerView.ViewHolder {

        /**
         * Data
         */
        private Transaction mItem;

        /**
         * UI
         */

        @Nullable
        @BindView(R.id.v__status)
        View vStatus;

        @Nullable
        @BindView(R.id.v__status_description)
        View vStatusDescription;

        @Nullable
        @BindView(R.id.tv__status_description)
        TextView tvStatusDescription;

        @Nullable
        @BindView(R.id.btn_claim)
        Button btnClaim;

        @Nullable
        @BindView(R.id.pb__indicator_view_claim)
        ProgressBar pbIndicatorViewClaim;

        @Nullable
        @BindView(R.id.pb__indicator_view)
        ProgressBar pbIndicatorView;

        @BindView(R.id.tv__date)
        TextView tvDate;

        @BindView(R.id.tv__receipt)
        TextView tvReceipt;

        @BindView(R.id.tv__amount)
        TextView tvAmount;

        @BindView(R.id.tv__order_id)
        TextView tvOrderId;

        @BindView(R.id.tv__pickup_date)
        TextView tvPickUpDate;

        @Nullable
        @BindView(R.id.tv__customer_name)
        TextView tvCustomerName;

        @BindView(R.id.tv__note)
        TextView tvNote;

        @BindView(R.id.tv__cus_distance)
        TextView distanceTv;

        @Nullable
        @BindView(R.id.chk__fulfilled)
        CheckBox chkFulfilled;

        @BindView(R.id.btnTrackOrder)
        Button btnTrackOrder;

        @BindView(R.id.tv_LocationName)
        TextView lblLocationName;


        /**
         * Construction
         *
         * @param itemView View
         */
        public TransactionHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView. The fields are usable only after this
            // call.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Writes every shown field from the Transaction on each call, because a recycled holder
         * may last have shown another order. Each visibility or state is set in both branches so
         * that no value is left over from the previous order.
         */
        public void bind(Context context, Transaction transaction) {
            mItem = transaction;
            lblLocationName.setText(transaction.locationName);
            Log.d("BRXlblLocationName",transaction.locationName);
            // A new formatter is made on each bind. Here hh is the 12-hour clock and aa is the
            // AM/PM marker, so 14:05 appears as 02:05 PM after the month/day/year part.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US);
            tvDate.setText(dateFormat.format(transaction.date));
            tvReceipt.setText("Receipt #" + transaction.receiptId());
            tvOrderId.setText("Order #" + transaction.id);

            // A new listener is set on each bind and captures this transaction. A recycled row
            // therefore opens the tracking page of the order it now shows, built by appending the
            // order id to a fixed address.
            btnTrackOrder.setOnClickListener(
                    view -> {

                        String trackUrl = "https://orders.example/track/"+transaction.id;
                        Log.v("BRX", "trackOrder: " + trackUrl);
                        context.startActivity(WebViewImageActivity.getCallingIntent(context,trackUrl,R.drawable.content_image,true));

                    }
            );

            // A missing distance shows N/A. Otherwise the raw value gets a miles suffix, so 2.5
            // gives "Cust. Distance:2.5 mi away".
            if(transaction.distance == null)
            {
                distanceTv.setText("Cust. Distance: N/A");
            }
            else
            {
                distanceTv.setText("Cust. Distance:" + transaction.distance + " mi away");
            }


            tvAmount.setText(MoneyFormatter.stringForPrice(transaction.amount));

            // An empty or null note hides the view rather than leaving a blank line.
            if (TextUtils.isEmpty(transaction.note)) {
                tvNote.setVisibility(View.GONE);
            } else {
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText(transaction.note);
            }
            if(transaction.delivery.equals("1"))
            {
                tvPickUpDate.setText("#####DELIVERY#####");
            }
            else {
                tvPickUpDate.setText(TextUtils.isEmpty(transaction.pickupDate) ? "" : "Pickup at " + transaction.pickupDate);
            }

            // Delivery codes map as follows: 0 is dine-in, 1 is delivery, 2 and 3 are pickup, 4
            // and 5 are curbside. Codes 2 to 5 show the pickup time when one is given and ASAP
            // otherwise, and any other code shows N/A. Example: code 4 with an empty pickupDate
            // gives "CURBSIDE ASAP".
            String pickupText = "";

            if (transaction.delivery.equals("0"))
            {
                pickupText = "Dine-In";
            }
            else if (transaction.delivery.equals("1")) {
                pickupText = "**** ### DELIVERY ### **** ";
            }
            else if (transaction.delivery.equals("2")) {
                if (!TextUtils.isEmpty(transaction.pickupDate))
                {
                    pickupText = "PICKUP AT " + transaction.pickupDate;
                }
                else
                {
                    pickupText = "PICKUP ASAP";
                }
            }
            else if (transaction.delivery.equals("3")) {
                if (!TextUtils.isEmpty(transaction.pickupDate))
                {
                    pickupText = "PICKUP AT " + transaction.pickupDate;
                }
                else
                {
                    pickupText = "PICKUP ASAP";
                }
            }
            else if (transaction.delivery.equals("4")) {
                if (!TextUtils.isEmpty(transaction.pickupDate))
                {
                    pickupText = "CURBSIDE PICKUP AT " + transaction.pickupDate;
                }
                else
                {
                    pickupText = "CURBSIDE ASAP";
                }
            }
            else if (transaction.delivery.equals("5")) {
                if (!TextUtils.isEmpty(transaction.pickupDate))
                {
                    pickupText = "CURBSIDE PICKUP AT " + transaction.pickupDate;
                }
                else
                {
                    pickupText = "CURBSIDE ASAP";
                }
            }
            else {
                pickupText = "N/A";
            }


            tvPickUpDate.setText(pickupText);


            // Status 1, labelled as a new order below, hides the fulfilled checkbox. The box is
            // checked only for status 3.
            if (chkFulfilled != null) {
                if (transaction.status == 1) {
                    chkFulfilled.setVisibility(View.GONE);
                } else {
                    chkFulfilled.setVisibility(View.VISIBLE);
                }
                chkFulfilled.setChecked(transaction.status == 3);
            }

            // The status view is hidden only for status 3.
            if (vStatus != null) {
                if (transaction.status == 3) {
                    vStatus.setVisibility(View.GONE);
                } else {
                    vStatus.setVisibility(View.VISIBLE);
                }
            }

            // Status 1 gets a red background and the text NEW ORDER!. Every other status, for
            // example 2 and 3 alike, is gray and labelled IN PROCESS....
            if (vStatusDescription != null) {
                if (transaction.status == 1) {
                    vStatusDescription.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_color_red));
                } else {
                    vStatusDescription.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_color_gray));
                }
            }
            if (tvStatusDescription != null) {
                if (transaction.status == 1) {
                    tvStatusDescription.setText("NEW ORDER!");
                } else {
                    tvStatusDescription.setText("IN PROCESS...");
                }
            }

            // Only a status 1 order can be claimed. For any other status the button is disabled,
            // so its click listener does not fire.
            if (btnClaim != null) {
                if (transaction.status == 1) {
                    btnClaim.setBackgroundColor(ContextCompat.getColor(context, R.color.button_claim_background_new));
                    btnClaim.setText("CLAIM!");
                    btnClaim.setEnabled(true);
                } else {
                    btnClaim.setBackgroundColor(ContextCompat.getColor(context, R.color.button_claim_background_in_progress));
                    btnClaim.setText("CLAIMED");
                    btnClaim.setEnabled(false);
                }
            }

            if (tvCustomerName != null) {
                tvCustomerName.setText(TextUtils.isEmpty(transaction.customerName) ? "" : "Customer: " + transaction.customerName);
            }

            // Each spinner follows its own in-progress flag on the Transaction, so showing
            // progress means setting that flag and rebinding the row.
            if (pbIndicatorViewClaim != null) {
                if (transaction.isProcessingForClaimButton) {
                    pbIndicatorViewClaim.setVisibility(View.VISIBLE);
                } else {
                    pbIndicatorViewClaim.setVisibility(View.GONE);
                }
            }

            if (pbIndicatorView != null) {
                if (transaction.isProcessingForFulfilled) {
                    pbIndicatorView.setVisibility(View.VISIBLE);
                } else {
                    pbIndicatorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Transaction Item holder
     */
    public static class TransactionItemHolder extends RecyclerView.ViewHolder {

        /**
         * Data
         */
        private TransactionItem mItem;

        /**
         * UI
         */
        @BindView(R.id.tv__name)
        TextView tvName;

        /**
         * All line-item views are required, so bind uses them without null checks.
         */
        @BindView(R.id.tv__amount)
        TextView tvAmount;

        @BindView(R.id.tv__options)
        TextView tvOptions;

        @BindView(R.id.ll__discount)
        LinearLayout llDiscount;

        @BindView(R.id.tv__discount_name)
        TextView tvDiscountName;

        @BindView(R.id.tv__discount_price)
        TextView tvDiscountPrice;

        @BindView(R.id.tv__tax_name)
        TextView tvTaxName;

        @BindView(R.id.tv__tax_price)
        TextView tvTaxPrice;

        /**
         * Construction
         *
         * @param itemView View
         */
        public TransactionItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebinds every view for the given line item. Each text or visibility is set in both
         * branches so that values from a recycled row never remain.
         */
        public void bind(Context context, TransactionItem transactionItem) {
            mItem = transactionItem;
            // Quantity 1 shows the bare name, and any other quantity is appended. For example,
            // Latte with quantity 3 becomes "Latte x 3", and quantity 0 gives "Latte x 0".
            String itemName = transactionItem.quantity == 1
                    ? transactionItem.name
                    : transactionItem.name + " x " + transactionItem.quantity;

            tvName.setText(itemName);
            // Options made only of whitespace count as empty and hide the view. Non-blank options
            // are shown untrimmed.
            if (!TextUtils.isEmpty(transactionItem.options.trim())) {
                tvOptions.setVisibility(View.VISIBLE);
                tvOptions.setText(transactionItem.options);
            } else {
                tvOptions.setVisibility(View.GONE);
            }

            tvAmount.setText(MoneyFormatter.stringForPrice(transactionItem.amount));

            // Only a positive discount is shown, prefixed with a minus sign. A discount of zero or
            // less hides the discount row.
            if (transactionItem.discount > 0) {
                llDiscount.setVisibility(View.VISIBLE);
                tvDiscountPrice.setText("-" + MoneyFormatter.stringForPrice(transactionItem.discount));
            } else {
                llDiscount.setVisibility(View.GONE);
            }

             //Taxes
            if (transactionItem.taxes != null && !transactionItem.taxes.isEmpty()) {
                // Names and prices are built in step, one line per tax with no trailing newline,
                // so the two text views line up row for row. For example, two taxes give
                // "Name1\nName2" and "Price1\nPrice2".
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder priceBuilder = new StringBuilder();
                int size = transactionItem.taxes.size();
                for (int i = 0; i < size; i++) {
                    TaxTransaction tax = transactionItem.taxes.get(i);
                    nameBuilder.append(tax.name);
                    priceBuilder.append(MoneyFormatter.stringForPrice(tax.amount));
                    nameBuilder.append(i == size - 1 ? "" : "\n");
                    priceBuilder.append(i == size - 1 ? "" : "\n");
                }
                tvTaxName.setText(nameBuilder.toString());
                tvTaxPrice.setText(priceBuilder.toString());
            } else {

                // Tips show no tax line
                if(transactionItem.name.equals("Tip"))
                {
                    tvTaxName.setText("");
                    tvTaxPrice.setText("");
                }
                else {
                    // Any other item without taxes is labelled Tax free, with a dash in place of a
                    // price. The "Tip" name match above is exact and case-sensitive.
                    tvTaxName.setText("Tax free");
                    tvTaxPrice.setText(" - ");
                }
            }
        }
    }
}
