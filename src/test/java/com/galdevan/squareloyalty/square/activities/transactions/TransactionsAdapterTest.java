/*
 * Tests how TransactionsAdapter fills an order row and an item row, with no activity and no
 * server. Each case puts one model object in a one-element list, binds the holder for position 0
 * as a RecyclerView would and reads the texts and visibilities of its views. The order cases check
 * status styling, delivery codes, distance and notes. The item cases check quantity, options,
 * discount and taxes.
 */
package com.galdevan.squareloyalty.square.activities.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.squareloyalty.square.model.TaxTransaction;
import com.galdevan.squareloyalty.square.model.Transaction;
import com.galdevan.squareloyalty.square.model.TransactionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionsAdapterTest {

    /**
     * Creates and binds the holder for one row as a RecyclerView does.
     */
    private static RecyclerView.ViewHolder bind(Object row) {
        Context context = RuntimeEnvironment.getApplication();
        // A one-row list, so position 0 is always the object under test.
        List<Object> data = new ArrayList<>(Collections.singletonList(row));
        // No load is started on this manager; the test binds position 0 directly.
        TransactionsAdapter adapter = new TransactionsAdapter(context, data, new TransactionsManager() {
        });
        // A parent with a layout manager, for the row views to be inflated against.
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        return TransactionsActivityTest.boundHolder(parent, adapter, 0);
    }

    private static TransactionsAdapter.TransactionHolder bindOrder(int status, String note, String pickupDate,
                                                                   String delivery, String distance) throws Exception {
        // The id, receipt and 1250 cents are fixed so only the arguments differ between cases;
        // items are null, and the order row binds without reading them.
        return (TransactionsAdapter.TransactionHolder) bind(new Transaction("42", "R-7", status, "2026-03-05 14:07:00",
                1250, note, pickupDate, "Ann", delivery, distance, "Downtown", null));
    }

    private static TransactionsAdapter.TransactionItemHolder bindItem(String name, String options, int quantity,
                                                                      int discount, TaxTransaction... taxes) {
        // Every item costs 450 cents, shown as $4.50.
        return (TransactionsAdapter.TransactionItemHolder) bind(new TransactionItem(name, options, 450, quantity,
                discount, Arrays.asList(taxes)));
    }

    @Test
    public void orderRowShowsTheTransaction() throws Exception {
        TransactionsAdapter.TransactionHolder holder = bindOrder(1, "No onions", "12:30", "2", "1.5");

        assertEquals("Downtown", holder.lblLocationName.getText().toString());
        // The date text is shown as month/day/year with a 12-hour clock and AM/PM.
        assertEquals("03/05/2026 02:07 PM", holder.tvDate.getText().toString());
        assertEquals("Receipt #R-7", holder.tvReceipt.getText().toString());
        assertEquals("Order #42", holder.tvOrderId.getText().toString());
        // 1250 cents formats as $12.50.
        assertEquals("$12.50", holder.tvAmount.getText().toString());
        assertEquals("No onions", holder.tvNote.getText().toString());
        assertEquals(View.VISIBLE, holder.tvNote.getVisibility());
        assertEquals("PICKUP AT 12:30", holder.tvPickUpDate.getText().toString());
        assertEquals("Cust. Distance:1.5 mi away", holder.distanceTv.getText().toString());
        assertEquals("Customer: Ann", holder.tvCustomerName.getText().toString());
        // Status 1 is a new order: the claim button is enabled and the fulfilled box is hidden.
        assertEquals("NEW ORDER!", holder.tvStatusDescription.getText().toString());
        assertEquals("CLAIM!", holder.btnClaim.getText().toString());
        assertTrue(holder.btnClaim.isEnabled());
        assertEquals(View.GONE, holder.chkFulfilled.getVisibility());
        assertEquals(View.VISIBLE, holder.vStatus.getVisibility());
        assertEquals(View.GONE, holder.pbIndicatorViewClaim.getVisibility());
    }

    @Test
    public void claimedAndFulfilledOrdersAreStyledByStatus() throws Exception {
        // Delivery 0 with a null note, pickup time and distance, so only the status varies.
        TransactionsAdapter.TransactionHolder claimed = bindOrder(2, null, null, "0", null);
        assertEquals("IN PROCESS...", claimed.tvStatusDescription.getText().toString());
        assertEquals("CLAIMED", claimed.btnClaim.getText().toString());
        // Once claimed, the button reads CLAIMED and is disabled, and the fulfilled box appears
        // unchecked.
        assertFalse(claimed.btnClaim.isEnabled());
        assertEquals(View.VISIBLE, claimed.chkFulfilled.getVisibility());
        assertFalse(claimed.chkFulfilled.isChecked());
        assertEquals(View.VISIBLE, claimed.vStatus.getVisibility());

        TransactionsAdapter.TransactionHolder fulfilled = bindOrder(3, null, null, "0", null);
        // Status 3 checks the box and hides the status view, while the button still reads CLAIMED.
        assertTrue(fulfilled.chkFulfilled.isChecked());
        assertEquals(View.GONE, fulfilled.vStatus.getVisibility());
        assertEquals("CLAIMED", fulfilled.btnClaim.getText().toString());
    }

    @Test
    public void deliveryCodeDistanceAndNoteTexts() throws Exception {
        // Each case is a delivery code, a pickup time and the expected text: 0 is dine-in, 1
        // delivery, 3 uses ASAP when the time is empty, 4 and 5 are curbside, and an unknown code
        // gives N/A.
        String[][] cases = {
                {"0", null, "Dine-In"},
                {"1", "12:30", "**** ### DELIVERY ### **** "},
                {"3", "", "PICKUP ASAP"},
                {"4", "12:30", "CURBSIDE PICKUP AT 12:30"},
                {"5", null, "CURBSIDE ASAP"},
                {"9", "12:30", "N/A"},
        };
        for (String[] c : cases) {
            assertEquals("code " + c[0], c[2], bindOrder(2, null, c[1], c[0], null).tvPickUpDate.getText().toString());
        }

        TransactionsAdapter.TransactionHolder holder = bindOrder(2, "", null, "0", null);
        // A null distance shows N/A, and an empty note hides the note view.
        assertEquals("Cust. Distance: N/A", holder.distanceTv.getText().toString());
        assertEquals(View.GONE, holder.tvNote.getVisibility());
    }

    @Test
    public void itemRowShowsTheItem() {
        // With quantity 1 the name stays bare, and the two taxes are listed one per line in both
        // the name view and the price view.
        TransactionsAdapter.TransactionItemHolder holder = bindItem("Latte", "Oat milk", 1, 50,
                new TaxTransaction("State", 30), new TaxTransaction("City", 5));

        assertEquals("Latte", holder.tvName.getText().toString());
        assertEquals(View.VISIBLE, holder.tvOptions.getVisibility());
        assertEquals("Oat milk", holder.tvOptions.getText().toString());
        assertEquals("$4.50", holder.tvAmount.getText().toString());
        assertEquals(View.VISIBLE, holder.llDiscount.getVisibility());
        // A discount of 50 cents is shown as a negative price.
        assertEquals("-$0.50", holder.tvDiscountPrice.getText().toString());
        assertEquals("State\nCity", holder.tvTaxName.getText().toString());
        assertEquals("$0.30\n$0.05", holder.tvTaxPrice.getText().toString());
    }

    @Test
    public void itemQuantityOptionsDiscountAndTaxRules() {
        // Options of only spaces count as none and hide the options view; quantity 3 is added to
        // the name.
        TransactionsAdapter.TransactionItemHolder holder = bindItem("Latte", "  ", 3, 0);
        assertEquals("Latte x 3", holder.tvName.getText().toString());
        assertEquals(View.GONE, holder.tvOptions.getVisibility());
        assertEquals(View.GONE, holder.llDiscount.getVisibility());
        // With no taxes, an ordinary item reads Tax free with a dash for the price.
        assertEquals("Tax free", holder.tvTaxName.getText().toString());
        assertEquals(" - ", holder.tvTaxPrice.getText().toString());

        // An item named Tip shows empty tax texts instead of Tax free.
        TransactionsAdapter.TransactionItemHolder tip = bindItem("Tip", "", 1, 0);
        assertEquals("", tip.tvTaxName.getText().toString());
        assertEquals("", tip.tvTaxPrice.getText().toString());
    }
}
