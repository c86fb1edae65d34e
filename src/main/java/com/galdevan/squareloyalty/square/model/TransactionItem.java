/*
 * Holds one line of an order as plain data: name, options text, price and discount in cents,
 * quantity and its list of taxes, all fixed when made.
 */
package com.galdevan.squareloyalty.square.model;

import java.util.List;

/**
 * One line of an order. Amounts are in cents.
 */
public class TransactionItem {

    public final String name;
    public final String options;
    public final int amount;
    public final int quantity;
    /**
     * In cents, like amount; the item row shows 50 as -$0.50 and hides the discount when it is 0.
     */
    public final int discount;
    public final List<TaxTransaction> taxes;

    public TransactionItem(String name, String options, int amount, int quantity, int discount,
                           List<TaxTransaction> taxes) {
        this.name = name;
        this.options = options;
        this.amount = amount;
        this.quantity = quantity;
        this.discount = discount;
        this.taxes = taxes;
    }
}
