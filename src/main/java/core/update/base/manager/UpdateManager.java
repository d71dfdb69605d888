/*
 * Compares the offered versionCode with the installed app's and stops unless the offer is higher.
 * It then either starts the download at once or builds a dialog in code from UpdateConfig, whose
 * button dismisses it and starts the download. DownloadUtil saves the APK as apkName in the app's
 * external cache folder. On success, back on the main thread, the optional progress dialog closes
 * and installed either opens the package installer through a FileProvider uri or posts a
 * notification that does. The manager is a process-wide singleton whose setters return it, so each
 * value set stays for later calls until changed.
 */
package core.update.base.manager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import common.base.app.helper.DownloadUtil;
import core.update.base.config.UpdateConfig;
import lib.net.http.client.HttpUtils;
import lib.sdk.core.LoadingDialog2;

/**
 * Offers a newer APK: a dialog with the version and what is new, then the download, then the
 * install (at once with autoInstall, else from a notification when asked).
 */
public class UpdateManager {
    private static UpdateManager instance;
    private Context context;
    private String apkName = "update.apk";
    private String url;
    private int iconRes;
    private boolean showDialog;
    private UpdateConfig config = new UpdateConfig();
    private int versionCode;
    private String versionName = "";
    private String content = "";
    private AlertDialog dialog;

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        // The context is replaced on every call, so the dialog and download use the one given
        // last.
        instance.context = context;
        return instance;
    }

    public UpdateManager setApkName(String apkName) { this.apkName = apkName; return this; }
    public UpdateManager setUrl(String url) { this.url = url; return this; }
    public UpdateManager setIconRes(int iconRes) { this.iconRes = iconRes; return this; }
    /** Shows a progress dialog while the APK downloads. */
    public UpdateManager setShowDialog(boolean showDialog) { this.showDialog = showDialog; return this; }
    public UpdateManager setConfig(UpdateConfig config) { this.config = config; return this; }
    public UpdateManager setVersionCode(int versionCode) { this.versionCode = versionCode; return this; }
    public UpdateManager setVersionName(String versionName) { this.versionName = versionName; return this; }
    public UpdateManager setContent(String content) { this.content = content; return this; }

    public void start() {
        // If the package lookup fails, own stays 0 and any positive versionCode counts as newer.
        int own = 0;
        try {
            own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Equal or lower codes end here: with 12 installed, an offer of 12 shows nothing and 13
        // goes on.
        if (versionCode <= own) {
            return;
        }
        if (!config.dialogEnabled) {
            download();
            return;
        }
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.parseColor("#333333"));
        box.setPadding(40, 40, 40, 40);
        if (config.iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(config.iconRes);
            box.addView(icon);
        }
        TextView title = new TextView(context);
        title.setText("发现新版本 " + versionName);
        title.setTextSize(18);
        title.setTextColor(config.titleColor);
        box.addView(title);
        TextView text = new TextView(context);
        text.setText(content);
        text.setTextColor(config.contentColor);
        box.addView(text);
        Button go = new Button(context);
        go.setText("立即更新");
        go.setTextColor(Color.WHITE);
        go.setBackgroundColor(config.buttonColor);
        box.addView(go);
        // With cancelable false, back presses and outside taps leave the dialog up, so the user
        // can close it only through the button.
        dialog = new AlertDialog.Builder(context).setView(box).setCancelable(config.cancelable).create();
        go.setOnClickListener(v -> {
            dialog.dismiss();
            download();
        });
        dialog.show();
    }

    private void download() {
        // Either flag turns on the progress dialog; with both false, progress is null and each
        // callback skips it.
        final LoadingDialog2 progress = showDialog || config.showProgress
                ? LoadingDialog2.show(context, "正在下载", true, false, null) : null;
        // The application context outlives an activity that may close while the download runs.
        final Context app = context.getApplicationContext();
        DownloadUtil.getInstance().download(app, url, app.getExternalCacheDir().getPath(), apkName,
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        HttpUtils.onMain(() -> {
                            if (progress != null) progress.dismiss();
                            installed(app, file);
                        });
                    }

                    @Override
                    public void onDownloadFailed() {
                        // On failure the dialog only closes; nothing else is reported.
                        HttpUtils.onMain(() -> {
                            if (progress != null) progress.dismiss();
                        });
                    }

                    @Override
                    public void onDownloading(int percent) {
                    }
                });
    }

    private void installed(Context app, File apk) {
        // The authority must match a FileProvider declared in the manifest under this name, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".mobad.fileprovider", apk);
        // NEW_TASK is needed because the installer is started from an application context, and the
        // read grant lets it open the content uri.
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (config.autoInstall) {
            app.startActivity(install);
        } else if (config.showNotification) {
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(app);
            // From Android O a notification needs a channel; creating one with an id that already
            // exists changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifications.createNotificationChannel(new NotificationChannel("update", "update", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(app, "update");
            }
            // The small icon is the manager's own iconRes, not config.iconRes. The fixed id 1
            // replaces any earlier update notification, and tapping it starts the installer
            // intent.
            notifications.notify(1, builder.setSmallIcon(iconRes).setContentTitle(apkName).setContentText("下载完成，点击安装")
                    .setContentIntent(PendingIntent.getActivity(app, 0, install, PendingIntent.FLAG_IMMUTABLE)).build());
        }
    }
}
