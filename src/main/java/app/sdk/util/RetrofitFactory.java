/*
 * Creates Retrofit instances that return RxJava 3 types and parse bodies with the SDK's
 * ResponseConverterFactory. createRetrofit supplies a fresh default OkHttp client from
 * HttpClientFactory.
 */
package app.sdk.util;

import com.velberia.xgoversea.android.network.base.ResponseConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.Retrofit.Builder;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class RetrofitFactory {
    public RetrofitFactory() {
    }

    /**
     * A new OkHttp client is built on every call, so separate Retrofit instances share no
     * connection pool.
     */
    public Retrofit createRetrofit(String baseUrl) {
        OkHttpClient okHttpClient = (new HttpClientFactory()).createDefaultClient();
        return this.createRetrofitWithClient(okHttpClient, baseUrl);
    }

    public Retrofit createRetrofitWithClient(OkHttpClient okHttpClient, String baseUrl) {
        Builder builder = new Builder();
        builder.client(okHttpClient);
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        builder.addConverterFactory(ResponseConverterFactory.create());
        // Retrofit rejects a base URL whose path does not end in "/".
        builder.baseUrl(baseUrl);
        return builder.build();
    }
}
