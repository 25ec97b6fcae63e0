/*
 * Retrofit interface for the second client that RetrofitManager builds from SdkConfig's extra
 * info: a single JSON POST to /get/bind that yields one MarvelousUserData.
 */
package com.velberia.xgoversea.android.network;

import com.velberia.xgoversea.android.network.entity.migrate.MarvelousUserData;

import io.reactivex.rxjava3.core.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface MarvelousServiceApi {

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/get/bind")
    Single<MarvelousUserData> getBind(@Body RequestBody body);

}
