/*
 * Tests the orders screen end to end under Robolectric. A MockWebServer listens on the port of
 * loyalty.base_url, replies are queued in the order the screen asks for them, and the main looper
 * runs until rows appear. Helpers build order and item JSON, start the activity, wait on
 * conditions under a deadline and bind holders outside the screen to read their texts. The cases
 * cover the first page, paging, reloading with filters, errors, the track button and the claim and
 * fulfil actions.
 */
package com.galdevan.squareloyalty.square.activities.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.squareloyalty.R;
import com.galdevan.squareloyalty.WebViewImageActivity;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The orders screen as the app starts it, against a local server at the loyalty.base_url that
 * the build sets.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh server with an
     * empty queue.
     */
    private final MockWebServer server = new MockWebServer();
    private TransactionsActivity activity;
    private RecyclerView recyclerView;
    private TransactionsAdapter adapter;

    @Before
    public void startServer() throws Exception {
        // Only the port comes from the property; the path the app adds shows up in each recorded
        // request, as the path asserts below show.
        server.start(URI.create(System.getProperty("loyalty.base_url")).getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Every order costs 1250 cents and has delivery code 2, with the given items in its items
     * array; the status is written as given, so a test can pass one the screen does not show.
     */
    private static String order(int id, int status, String... items) {
        return "{\"id\":" + id + ",\"receipt_id\":\"R" + id + "\",\"status\":" + status
                + ",\"date\":\"2026-03-05 14:07:00\",\"amount\":1250,\"delivery\":\"2\","
                + "\"location_name\":\"Downtown\",\"items\":[" + String.join(",", items) + "]}";
    }

    private static String item(String name) {
        // Each item costs 450 cents, with quantity 1 and empty options.
        return "{\"name\":\"" + name + "\",\"options\":\"\",\"amount\":450,\"quantity\":1}";
    }

    private static MockResponse page(String... orders) {
        return new MockResponse().setBody("{\"result\":[" + String.join(",", orders) + "]}");
    }

    /**
     * Ten orders, of which every other one has a status the screen skips.
     */
    private static MockResponse fullPage(int firstId) {
        // Ten orders make a page after which the screen asks for the next one; with statuses 1 and
        // 4 alternating, only the five with status 1 become rows.
        String[] orders = new String[10];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = order(firstId + i, i % 2 == 0 ? 1 : 4);
        }
        return page(orders);
    }

    private void startActivity() {
        activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        recyclerView = activity.findViewById(R.id.rv__transactions);
        adapter = (TransactionsAdapter) recyclerView.getAdapter();
    }

    /**
     * Runs the main looper until the condition holds; the requests run on other threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds at most. Each pass runs the main looper for 20 ms to deliver results posted
        // from the io threads, then sleeps 20 ms so those threads can go on.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until a page has arrived: the last row is no longer the loading row.
     */
    static void waitForLoaded(TransactionsAdapter adapter) throws InterruptedException {
        // The loading row's type is -1, so a last row of type 0 or more means the loading row is
        // gone and a page has landed; an empty list keeps waiting.
        waitFor(() -> adapter.getItemCount() > 0 && adapter.getItemViewType(adapter.getItemCount() - 1) >= 0);
    }

    /**
     * Creates and binds the holder of a row as the RecyclerView does.
     */
    static RecyclerView.ViewHolder boundHolder(RecyclerView recyclerView, TransactionsAdapter adapter, int position) {
        // createViewHolder and bindViewHolder run the adapter's own steps, so the holder is filled
        // as on screen even for a row that is not laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private TransactionsAdapter.TransactionHolder firstRow() {
        // Gives null until the RecyclerView has laid out position 0, which is why callers wait for
        // a non-null row.
        return (TransactionsAdapter.TransactionHolder) recyclerView.findViewHolderForAdapterPosition(0);
    }

    /**
     * Starts the screen on one order and clicks a view of its row; the service answers late, so
     * the row's progress bar shows until the answer is in.
     */
    private void clickOnOrderAndAwaitAnswer(int status, MockResponse answer,
                                           Function<TransactionsAdapter.TransactionHolder, View> clicked,
                                           Function<TransactionsAdapter.TransactionHolder, View> progressBar) throws Exception {
        // The first reply is the page and the second answers the status request; its 300 ms header
        // delay keeps the request running long enough for the progress bar to be seen.
        server.enqueue(page(order(1, status)));
        server.enqueue(answer.setHeadersDelay(300, TimeUnit.MILLISECONDS));
        startActivity();
        waitFor(() -> firstRow() != null);

        clicked.apply(firstRow()).performClick();
        // Waits for the bar to show and then to go; the row is looked up each time, because a
        // redraw can give it another holder.
        waitFor(() -> progressBar.apply(firstRow()).getVisibility() == View.VISIBLE);
        waitFor(() -> progressBar.apply(firstRow()).getVisibility() == View.GONE);
        // Takes the page request off the server so the caller's next takeRequest gives the status
        // request.
        server.takeRequest();
    }

    /**
     * Each row as its holder shows it: an order's number or an item's name.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = boundHolder(recyclerView, adapter, i);
            // Order rows give their number and item rows their name; any other holder type fails
            // the cast.
            rows.add(holder instanceof TransactionsAdapter.TransactionHolder
                    ? ((TransactionsAdapter.TransactionHolder) holder).tvOrderId.getText().toString()
                    : ((TransactionsAdapter.TransactionItemHolder) holder).tvName.getText().toString());
        }
        return rows;
    }

    @Test
    public void firstPageShowsOrdersWithTheirItems() throws Exception {
        // Order 2 has status 4, so it is left out with its item; order 3 has no items and gives a
        // single row.
        server.enqueue(page(order(1, 1, item("Latte"), item("Tip")), order(2, 4, item("Hidden")), order(3, 3)));
        startActivity();
        waitForLoaded(adapter);

        assertEquals(Arrays.asList("Order #1", "Latte", "Tip", "Order #3"), rows());
        // status=0 and no location parameter: the screen starts unfiltered, and Retrofit leaves
        // out a null query value.
        assertEquals("/api/webservices/transactions?status=0&page=1&with_items=1", server.takeRequest().getPath());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() throws Exception {
        server.enqueue(fullPage(1));
        String[] items = new String[10];
        Arrays.fill(items, item("Bagel"));
        // One order with ten items is fewer orders than a full page, so this page ends the paging
        // even though it adds eleven rows.
        server.enqueue(page(order(11, 2, items)));
        startActivity();
        waitFor(() -> adapter.getItemCount() >= 5);

        // Position 4 is the last of the five shown orders, so scrolling there asks for page 2.
        recyclerView.scrollToPosition(4);
        // The 5 orders of the first page plus order 11 and its 10 items make 16 rows; the type
        // check at 15 makes sure the loading row is gone.
        waitFor(() -> adapter.getItemCount() == 16 && adapter.getItemViewType(15) >= 0);
        assertEquals("Order #11", rows().get(5));
        // Drops the first page request so the next takeRequest gives the second.
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().contains("page=2"));

        // Scrolling to the new end must not ask again, so the server still counts only two
        // requests.
        recyclerView.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void reloadingWithFiltersStartsAgainFromTheFirstPage() throws Exception {
        server.enqueue(page(order(1, 1)));
        server.enqueue(page(order(2, 2)));
        startActivity();
        waitForLoaded(adapter);

        activity.loadTransactions(2, "Downtown");
        // The reload empties the list at once, before any reply, leaving only the loading row.
        assertEquals("only the loading row", 1, adapter.getItemCount());
        waitForLoaded(adapter);

        assertEquals(Arrays.asList("Order #2"), rows());
        server.takeRequest();
        assertEquals("/api/webservices/transactions?status=2&location=Downtown&page=1&with_items=1",
                server.takeRequest().getPath());
    }

    @Test
    public void aFailedRequestIsReportedAndStopsLoading() throws Exception {
        // A body that is not JSON makes the page request fail, and the screen logs it under its
        // tag.
        server.enqueue(new MockResponse().setBody("not json"));
        startActivity();
        waitFor(() -> !ShadowLog.getLogsForTag("TransactionsActivity").isEmpty());

        // Neither data rows nor a loading row remain after the error.
        assertEquals(0, adapter.getItemCount());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("TransactionsActivity").get(0).type);
        // More looper time must not bring a second request, because the error marked all data as
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void trackButtonOpensTheOrdersTrackingPage() throws Exception {
        server.enqueue(page(order(7, 2)));
        startActivity();
        waitFor(() -> firstRow() != null);

        // The click only records an intent; it is taken from Robolectric's record and started here
        // so the page its WebView loaded can be read.
        firstRow().btnTrackOrder.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewImageActivity webActivity = Robolectric.buildActivity(WebViewImageActivity.class, intent).setup().get();
        ViewGroup content = webActivity.findViewById(android.R.id.content);
        // WebViewImageActivity builds a LinearLayout in code with the image first and the WebView
        // second, so child 1 is the WebView.
        WebView webView = (WebView) ((LinearLayout) content.getChildAt(0)).getChildAt(1);

        // The tracking address ends with the order's id, 7.
        assertEquals("https://orders.example/track/7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void claimSetsTheOrderInProcess() throws Exception {
        clickOnOrderAndAwaitAnswer(1, new MockResponse().setBody("{}"), row -> row.btnClaim, row -> row.pbIndicatorViewClaim);

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/webservices/transaction_status", request.getPath());
        // The status request is form-encoded, with the order id and status 2 for a claim.
        assertEquals("id=1&status=2", request.getBody().readUtf8());
        // These texts are read after the helper saw the progress bar go, that is, after the answer
        // was applied.
        assertEquals("CLAIMED", firstRow().btnClaim.getText().toString());
        assertEquals("IN PROCESS...", firstRow().tvStatusDescription.getText().toString());
    }

    @Test
    public void aClaimWhileTheListReloadsIsIgnored() throws Exception {
        // Two pages are queued: the first for the start and the second for the reload.
        server.enqueue(page(order(1, 1)));
        server.enqueue(page(order(2, 1)));
        startActivity();
        waitFor(() -> firstRow() != null);

        // The holder is kept from before the reload, so the click lands on an order that is no
        // longer in the list.
        TransactionsAdapter.TransactionHolder row = firstRow();
        activity.loadTransactions(0, null);
        row.btnClaim.performClick();
        waitForLoaded(adapter);

        assertEquals(Arrays.asList("Order #2"), rows());
        // Two requests, both for pages: the click on the old row sent nothing to the service.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void fulfilledBoxMarksTheOrderFulfilled() throws Exception {
        // The order starts in process, status 2, the state in which the fulfilled box shows.
        clickOnOrderAndAwaitAnswer(2, new MockResponse().setBody("{}"), row -> row.chkFulfilled, row -> row.pbIndicatorView);

        assertEquals("id=1&status=3", server.takeRequest().getBody().readUtf8());
        assertTrue(firstRow().chkFulfilled.isChecked());
        // A fulfilled order hides its status view.
        assertEquals(View.GONE, firstRow().vStatus.getVisibility());
    }

    @Test
    public void aFailedClaimLeavesTheOrderNew() throws Exception {
        // A 500 answer is an error, so the status stays 1 and the row goes back to its claim
        // button.
        clickOnOrderAndAwaitAnswer(1, new MockResponse().setResponseCode(500), row -> row.btnClaim, row -> row.pbIndicatorViewClaim);

        assertEquals("CLAIM!", firstRow().btnClaim.getText().toString());
        assertTrue(firstRow().btnClaim.isEnabled());
    }
}
