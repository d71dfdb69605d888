// Replacement for the app's HTTP helper library (not served here): a form POST, or a multipart one
// when files are added, answered on the main thread.
package lib.net.http.client.builder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.okhttp.client.request.callback.StringCallback;
import lib.net.http.client.HttpUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestBuilder {
    private final OkHttpClient client;
    private String url;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private final ArrayList<Object[]> files = new ArrayList<>();

    public RequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addFile(String field, String fileName, File file) {
        files.add(new Object[]{field, fileName, file});
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public RequestBuilder build() {
        return this;
    }

    public void execute(final StringCallback callback) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            for (Object[] f : files) {
                multipart.addFormDataPart((String) f[0], (String) f[1],
                        RequestBody.create(MediaType.get("application/octet-stream"), (File) f[2]));
            }
            body = multipart.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(body).tag(callback);
        for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), e.getValue());
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                HttpUtils.onMain(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                final String text = response.body().string();
                HttpUtils.onMain(() -> {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(text);
                    } else {
                        callback.onFailure(call, new IOException("HTTP " + code));
                    }
                });
            }
        });
    }
}
