// Replacement for the app's HTTP helper library (not served here): one okhttp3 client for every
// request the app makes. With the system property zoo.server set (e.g. http://127.0.0.1:8765),
// requests for the code's *.example hosts go to that server, path and query kept.
package lib.net.http.client;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import lib.net.http.client.builder.RequestBuilder;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static HttpUtils instance;
    private final OkHttpClient client;

    private HttpUtils() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty("zoo.server");
                if (server != null && request.url().host().endsWith(".example")) {
                    HttpUrl to = HttpUrl.get(server);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public static RequestBuilder getBuilder() {
        return new RequestBuilder(getInstance().client);
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** Cancels the queued and running requests tagged with tag (HttpRequest's Context, else the callback). */
    public void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /** Runs the task on the main thread, where the callers' callbacks expect to be. */
    public static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
