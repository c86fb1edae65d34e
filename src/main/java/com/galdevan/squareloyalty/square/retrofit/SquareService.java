package com.galdevan.squareloyalty.square.retrofit;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The calls the app makes to the loyalty web service. Bodies come back as JSON text.
 */
public interface SquareService {

    /**
     * @param status   1 new, 2 in process, 3 fulfilled; 0 for all
     * @param location a location name, or null for all
     * @param withItems 1 to have each order's items and taxes in the result
     */
    @GET("transactions")
    Observable<String> transactions(@Query("status") int status, @Query("location") String location,
                                    @Query("page") int page, @Query("with_items") int withItems);

    /**
     * @param status 2 in process (claimed), 3 fulfilled
     */
    @FormUrlEncoded
    @POST("transaction_status")
    Observable<String> setTransactionStatus(@Field("id") String id, @Field("status") int status);
}
