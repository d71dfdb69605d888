// Replacement for kongzue BaseOkHttp's HttpRequest (not served here): a form POST whose JSON reply
// reaches the callback as a JsonMap on the main thread; on failure an empty JsonMap and the error.
// The Context only tags the request, so HttpUtils.cancel(context) drops it: fragments pass an Activity
// that was never attached.
package lib.request.http;

import android.content.Context;

import com.kongzue.baseokhttp.util.JsonMap;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.http.callback.JsonCallback;
import lib.net.http.client.HttpUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    private final Context context;
    private final String url;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private JsonMap params = new JsonMap();
    private JsonCallback callback;

    private HttpRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public static HttpRequest create(Context context, String url) {
        return new HttpRequest(context, url);
    }

    public HttpRequest header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public HttpRequest callback(JsonCallback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest params(JsonMap params) {
        this.params = params;
        return this;
    }

    public void execute() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
        Request.Builder request = new Request.Builder().url(url).post(form.build()).tag(context);
        for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), e.getValue());
        HttpUtils.getInstance().getClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(new JsonMap(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    answer(new JsonMap(), new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    new JSONObject(text);
                    answer(new JsonMap(text), null);
                } catch (Exception e) {
                    answer(new JsonMap(), e);
                }
            }
        });
    }

    private void answer(final JsonMap map, final Exception error) {
        if (callback != null) {
            HttpUtils.onMain(() -> callback.onResponse(map, error));
        }
    }
}
