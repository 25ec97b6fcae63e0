/*
 * Builds OkHttp clients with connect, read and write timeouts and a logging interceptor.
 * createDefaultClient supplies the field defaults of 15, 15 and 30 seconds to buildClient. Every
 * call builds a new client; none is cached or shared.
 */
package app.sdk.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Level;
import okhttp3.logging.HttpLoggingInterceptor.Logger;

public class HttpClientFactory {
    /**
     * Defaults used only by createDefaultClient, in seconds. Writes get 30 seconds, twice the
     * connect and read limit.
     */
    private long connectTimeoutSeconds = 15L;
    private long readTimeoutSeconds = 15L;
    private long writeTimeoutSeconds = 30L;

    public HttpClientFactory() {
    }

    public OkHttpClient createDefaultClient() {
        return this.buildClient(this.connectTimeoutSeconds, this.readTimeoutSeconds, this.writeTimeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * All three timeouts share the one unit, so buildClient(10, 20, 30, TimeUnit.SECONDS) gives 10
     * s connect, 20 s read and 30 s write.
     */
    public OkHttpClient buildClient(long connectTimeout, long readTimeout, long writeTimeout, TimeUnit timeUnit) {
        Builder builder = new Builder();
        builder.connectTimeout(connectTimeout, timeUnit);
        builder.readTimeout(readTimeout, timeUnit);
        builder.writeTimeout(writeTimeout, timeUnit);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new Logger() {
            @Override
            public void log(String message) {
                      // Every interceptor line goes to logcat at info level under the RetrofitLog
                      // tag.
                      Log.i("RetrofitLog","retrofitBack = "+message);
            }
        });
        // 只记录请求行和响应状态，避免把请求体中的账号密码等写进日志
        loggingInterceptor.setLevel(Level.BASIC);
        // Added as an application interceptor, so each call is logged once rather than once per
        // redirect or retry.
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }
}
