/*
 * Holds the name and the amount in cents of one tax on an order item; both are fixed once made.
 */
package com.galdevan.squareloyalty.square.model;

/**
 * A tax on an order line, in cents.
 */
public class TaxTransaction {

    public final String name;
    public final int amount;

    public TaxTransaction(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }
}
