/*
 * Keeps one shared Retrofit instance for the server and builds it lazily. It is rebuilt whenever
 * the public baseUrl no longer equals the URL it was built with. Every build adds a trailing
 * slash, which Retrofit requires, and posts call callbacks to the main looper so UI code can touch
 * views from them.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * Retrofit client for the app's server. baseUrl is the one setting for the server address (also
 * read by EffectRetrofitClient); the client is rebuilt when it changes. Callbacks run on the main
 * thread. No converter: calls return okhttp3.ResponseBody.
 */
public class ApiClient {
    public static String baseUrl = withSlash(System.getProperty("server.base.url", "http://localhost:8080/"));

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getClient() {
        // Comparing with retrofitBaseUrl lets callers change baseUrl at any time and the next call
        // rebuilds. Objects fetched earlier keep the old URL.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(withSlash(baseUrl))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
