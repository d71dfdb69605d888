/*
 * Runs the download through DownloadUtil into the folder and file name split from destPath. It
 * relays success, failure and progress to the listener, each posted with HttpUtils.onMain. The
 * FileDownloader task is built only to carry the url and path so the listener can tell downloads
 * apart; it is not started here.
 */
package core.common.base.util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import common.base.app.helper.DownloadUtil;
import lib.net.http.client.HttpUtils;

/**
 * Downloads the H5 bundle to a path; the listener hears progress, error and completion on the main
 * thread, each with the FileDownloader task that names the download.
 */
public class WebDownloader {
    private static WebDownloader instance;

    public interface Listener {
        void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void onError(BaseDownloadTask task, Throwable e);

        void onComplete(BaseDownloadTask task);
    }

    public static synchronized WebDownloader getInstance() {
        if (instance == null) {
            instance = new WebDownloader();
        }
        return instance;
    }

    public void download(String url, String destPath, final Listener listener) {
        final BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(destPath);
        final File dest = new File(destPath);
        DownloadUtil.getInstance().download(null, url, dest.getParent(), dest.getName(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                HttpUtils.onMain(() -> listener.onComplete(task));
            }

            @Override
            public void onDownloadFailed() {
                // DownloadUtil reports failure without a cause, so an IOException naming the
                // task's url is built for the listener.
                HttpUtils.onMain(() -> listener.onError(task, new java.io.IOException("download failed: " + task.getUrl())));
            }

            @Override
            public void onDownloading(final int progress) {
                // Progress arrives as a percentage, so the total is fixed at 100: a report of 42
                // reaches the listener as 42 of 100.
                HttpUtils.onMain(() -> listener.onProgress(task, progress, 100));
            }
        });
    }
}
