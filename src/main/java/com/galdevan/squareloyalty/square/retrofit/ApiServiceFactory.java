/*
 * Creates a new SquareService on each call from the client that RetrofitClient.getClient returns.
 */
package com.galdevan.squareloyalty.square.retrofit;

public class ApiServiceFactory {

    public static SquareService squareService() {
        return RetrofitClient.getClient().create(SquareService.class);
    }
}
