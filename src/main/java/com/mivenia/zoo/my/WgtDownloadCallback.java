/*
 * Receives the result of the wgt package download started by MyInfoFragment. On success it builds
 * a release configuration for the downloaded file and posts a WgtReleaseTask to the handler given
 * by downloadWgt. On failure it clears the fragment's is_do_update so a later resume can try
 * again.
 */
package com.mivenia.zoo.my;

import android.os.Handler;

import com.kongzue.baseokhttp.util.JsonMap;

import common.base.app.helper.DownloadUtil;

import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;

public class WgtDownloadCallback implements DownloadUtil.OnDownloadListener {
    public final MyInfoFragment outer;
    public final Handler handler;
    public final String fileName;
    public final JsonMap map;
    public WgtDownloadCallback(MyInfoFragment myInfoFragment, Handler handler, String fileName, JsonMap map){
        this.outer = myInfoFragment;
        this.handler = handler;
        this.fileName = fileName;
        this.map = map;
    }

    @Override
    public void onDownloadSuccess(File file) {
        UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
        configuration.wgtPath = file.getPath();
        configuration.password = "YOUR_WGT_PASSWORD";
        // The release runs on the handler's thread, not on whichever thread DownloadUtil uses to
        // report success.
        handler.post(new WgtReleaseTask(this, configuration, file));
    }

    @Override
    public void onDownloadFailed() {
        outer.is_do_update = 0;
    }

    @Override
    public void onDownloading(int progress) {
    }

}
