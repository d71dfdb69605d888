/*
 * Streams an HTTP response through the app's shared OkHttp client into dir/fileName, on a new
 * thread for each call.
 */
package common.base.app.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lib.net.http.client.HttpUtils;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder on a background thread, reporting progress in percent; the
 * listener is called on that thread.
 */
public class DownloadUtil {
    private static DownloadUtil instance;

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloadFailed();

        void onDownloading(int progress);
    }

    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void download(Context context, final String url, final String dir, final String fileName,
                         final OnDownloadListener listener) {
        new Thread(() -> {
            File file = new File(dir, fileName);
            try (Response response = HttpUtils.getInstance().getClient()
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx status is turned into an exception so it goes through the same failure
                // path as network errors.
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is sent only when the length is known; 512 KB of 2 MB gives 25,
                        // and multiplying as long avoids int overflow on large files.
                        if (total > 0) listener.onDownloading((int) (done * 100 / total));
                    }
                }
                // Called after the streams close, so the file is complete when the listener sees
                // it.
                listener.onDownloadSuccess(file);
            } catch (Exception e) {
                // Any failure removes the partial file before reporting.
                file.delete();
                listener.onDownloadFailed();
            }
        }).start();
    }
}
