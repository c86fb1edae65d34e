/*
 * Starts the orders screen under Robolectric and waits until its first page has arrived. It then
 * prints one line per adapter row, with that row's visible texts joined by " | ". It uses the
 * waiting and binding helpers of TransactionsActivityTest, so it sees rows just as those tests do.
 * A check box's text gets [x] or [ ] in front.
 */
package com.galdevan.squareloyalty.square.activities.transactions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.squareloyalty.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command runs it by name. It starts the orders screen against the
 * service at loyalty.base_url and prints what each row of the first page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOrders {

    @Test
    public void show() throws Exception {
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.rv__transactions);
        TransactionsAdapter adapter = (TransactionsAdapter) recyclerView.getAdapter();
        TransactionsActivityTest.waitForLoaded(adapter);

        // Each row gets a new holder bound at its position, not a view from the screen, so rows
        // outside the visible area are printed too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(TransactionsActivityTest.boundHolder(recyclerView, adapter, i).itemView, texts);
            System.out.println(String.join(" | ", texts));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view hides its children as well, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            String checked = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "";
            // Line breaks in a text become spaces so each row stays on one printed line.
            texts.add(checked + ((TextView) view).getText().toString().replace('\n', ' '));
        }
    }
}
