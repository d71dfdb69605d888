package app.okhttp.client.request.callback;

import okhttp3.Call;

/**
 * Answer of a form or multipart request as the raw body text, on the main thread.
 */
public abstract class StringCallback {
    public abstract void onSuccess(String response);

    /**
     * Does nothing by default, so failures are ignored unless a subclass overrides this.
     */
    public void onFailure(Call call, Exception e) {
    }
}
