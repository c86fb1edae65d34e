/*
 * Turns a whole number of cents into US dollar text.
 */
package com.galdevan.squareloyalty.square.helper;

import java.text.NumberFormat;
import java.util.Locale;

public class MoneyFormatter {

    /**
     * @param cents amount in cents; 1250 gives $12.50
     */
    public static String stringForPrice(int cents) {
        // Dividing by 100.0, not 100, keeps the cents: 1250 becomes 12.5, not 12.
        return NumberFormat.getCurrencyInstance(Locale.US).format(cents / 100.0);
    }
}
