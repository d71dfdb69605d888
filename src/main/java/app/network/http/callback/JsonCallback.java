package app.network.http.callback;

import com.kongzue.baseokhttp.util.JsonMap;

/**
 * Answer of a JSON request, on the main thread. The map is never null: on failure it is empty and
 * the error is given.
 */
public abstract class JsonCallback {
    /**
     * Check error first: a failed request still passes a map, just an empty one.
     */
    public abstract void onResponse(JsonMap jsonMap, Exception error);
}
