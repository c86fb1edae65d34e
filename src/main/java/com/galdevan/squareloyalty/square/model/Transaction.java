/*
 * Holds one order from the loyalty web service, with its lines as TransactionItem objects. All
 * fields are final except the status and the two processing flags. The status changes once the
 * service accepts a new one. The flags mark a running request so the row can show its progress.
 * The date text is parsed once, in the constructor.
 */
package com.galdevan.squareloyalty.square.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An order from the loyalty web service. Status 1 is new, 2 in process, 3 fulfilled; the amount
 * is in cents.
 */
public class Transaction {

    public final String id;
    private final String receiptId;
    /**
     * Not final: TransactionsActivity writes it after the service accepts a new status.
     */
    public int status;
    public final Date date;
    public final int amount;
    public final String note;
    public final String pickupDate;
    public final String customerName;
    public final String delivery;
    public final String distance;
    public final String locationName;
    public final List<TransactionItem> items;

    /**
     * Set while a claim or a fulfil request for this transaction runs.
     */
    public boolean isProcessingForClaimButton;
    public boolean isProcessingForFulfilled;

    /**
     * @param date the service's date text, yyyy-MM-dd HH:mm:ss
     */
    public Transaction(String id, String receiptId, int status, String date, int amount, String note,
                       String pickupDate, String customerName, String delivery, String distance,
                       String locationName, List<TransactionItem> items) throws ParseException {
        this.id = id;
        this.receiptId = receiptId;
        this.status = status;
        // The US locale makes the parse independent of the device language, while the device's
        // default time zone applies; text in another shape throws ParseException out of the
        // constructor.
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        this.amount = amount;
        this.note = note;
        this.pickupDate = pickupDate;
        this.customerName = customerName;
        this.delivery = delivery;
        this.distance = distance;
        this.locationName = locationName;
        this.items = items;
    }

    public String receiptId() {
        return receiptId;
    }
}
