/*
 * Handles a bundle download for TodayFragment: on success it builds a release configuration from
 * the downloaded file's path and posts a WgtReleaseTask to the given handler; on failure it clears
 * the fragment's is_download and dismisses the loading dialog, so another update check can start.
 */
package com.mivenia.zoo.home;

import android.os.Handler;

import com.kongzue.baseokhttp.util.JsonMap;

import common.base.app.helper.DownloadUtil;

import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;

public class WgtDownloadListener implements DownloadUtil.OnDownloadListener {
    public final Handler handler;
    public final TodayFragment fragment;
    public final JsonMap map;
    public final String wgtName;

    public WgtDownloadListener(TodayFragment fragment, Handler handler, String wgtName, JsonMap o) {
        this.fragment = fragment;
        this.handler = handler;
        this.wgtName = wgtName;
        this.map = o;
    }

    @Override
    public void onDownloadSuccess(File file) {
        final UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
        configuration.wgtPath = file.getPath();
        configuration.password = "YOUR_WGT_PASSWORD";
        // The release runs on the handler's thread rather than in this callback; WgtReleaseTask
        // reads wgtName, map and fragment back through this listener.
        handler.post(new WgtReleaseTask(this, configuration, file));
    }

    @Override
    public void onDownloadFailed() {
        fragment.is_download = 0;
        if (fragment.hud != null && fragment.hud.isShowing()) {
            fragment.hud.dismiss();
        }
    }

    @Override
    public void onDownloading(int currentProgress) {

    }

}
