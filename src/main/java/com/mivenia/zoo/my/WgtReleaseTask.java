/*
 * Runnable posted by WgtDownloadCallback. It asks the uni-app SDK to release the downloaded wgt
 * into its run path, reporting through a WgtReleaseCallback that reaches the fragment via the
 * outer chain.
 */
package com.mivenia.zoo.my;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;

public class WgtReleaseTask implements Runnable {
    public final WgtDownloadCallback outer;
    public final UniMPReleaseConfiguration configuration;
    public final File file;
    public WgtReleaseTask(WgtDownloadCallback downloadCallback, UniMPReleaseConfiguration configuration, File file){
        this.outer = downloadCallback;
        this.configuration = configuration;
        this.file = file;
    }

    @Override
    public void run() {
        // the wgt name doubles as the uni-app id to release under
        DCUniMPSDK.getInstance().releaseWgtToRunPath(outer.fileName, configuration, new WgtReleaseCallback(this));
    }
}
