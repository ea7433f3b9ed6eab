/*
 * Builds API proxies for the app's server. getOkHttpClient sets the timeouts, an auth interceptor,
 * and the TLS factory from SSLConnection. getRetrofitBuilder adds the current server URL and a
 * lenient Gson converter. Every call builds a new client and Retrofit instance, so a changed
 * server URL takes effect on the next request.
 */
package abs.itemdispense.webservices.rest;

import abs.itemdispense.ItemDispenseApp;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * getOkHttpClient applies all three values in seconds.
     */
    private static final int WS_CONNECT_TIMEOUT = 5,
            WS_READ_TIMEOUT = 10000,
            WS_WRITE_TIMEOUT = 5;

    private RetrofitClient() {

    }

    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(WS_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WS_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WS_READ_TIMEOUT, TimeUnit.SECONDS).addInterceptor(new BasicAuthInterceptor("", ""))
                .sslSocketFactory(SSLConnection.getSocketFactory(), SSLConnection.getTrustManager()).build();
    }

    private static Retrofit getRetrofitBuilder() {
        return new Retrofit.Builder()
                .baseUrl(ItemDispenseApp.getServerURL())
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }

    public static ApiRestService getApiRestService() {
        return getRetrofitBuilder().create(ApiRestService.class);
    }

    public static Call<String> testConnection() {
        // wsPath is read from the app each time, so the request uses the current setting.
        ApiRestService api = getRetrofitBuilder().create(ApiRestService.class);
        return api.testConnection(ItemDispenseApp.getWSPath());
    }

}
