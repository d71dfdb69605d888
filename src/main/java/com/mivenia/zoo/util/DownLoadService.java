/*
 * Started with a URL extra, it builds a DownloadManager request for that URL, enqueues it, and
 * stops itself; the download then continues in the system service.
 */
package com.mivenia.zoo.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

/**
 * Hands an APK download to the system DownloadManager, saved in the public Downloads folder under
 * the URL's last segment (with .apk).
 */
public class DownLoadService extends Service {

    public static void start(Context context, String url) {
        context.startService(new Intent(context, DownLoadService.class).putExtra("url", url));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        String name = Uri.parse(url).getLastPathSegment();
        // Adds .apk when missing, so a last segment "app-release" is saved as "app-release.apk",
        // while "app.apk" stays as is.
        if (!name.endsWith(".apk")) {
            name += ".apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // Passing startId stops the service only if no later start request has arrived.
        stopSelf(startId);
        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
