/*
 * Runnable that WgtDownloadListener posts to its handler; it asks DCUniMPSDK to release the
 * downloaded bundle under wgtName, and WgtReleaseCallback reads this task's file and listener
 * afterwards.
 */
package com.mivenia.zoo.home;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;

public class WgtReleaseTask implements Runnable {
    public final WgtDownloadListener listener;
    public final UniMPReleaseConfiguration configuration;
    public final File file;

    public WgtReleaseTask(WgtDownloadListener listener, UniMPReleaseConfiguration pConfiguration, File file) {
        this.listener = listener;
        this.configuration = pConfiguration;
        this.file = file;
    }

    @Override
    public void run() {
        DCUniMPSDK.getInstance().releaseWgtToRunPath(listener.wgtName, configuration, new WgtReleaseCallback(this));
    }

}
