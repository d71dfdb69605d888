/*
 * Handles the release result from the uni-app SDK. Code 1 stores the package path, version and
 * name in the fragment's DataStore, which later update checks read.
 */
package com.mivenia.zoo.my;

import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;

public class WgtReleaseCallback implements IUniMPReleaseCallBack {
    public final WgtReleaseTask outer;
    public WgtReleaseCallback(WgtReleaseTask releaseTask){
        this.outer = releaseTask;
    }

    @Override
    public void onCallBack(int pCode, Object pArgs) {
        if (1 == pCode) {
            // release succeeded: remember the installed package
            outer.outer.outer.mcache.putString("wgt_file_path", outer.file.getPath());
            outer.outer.outer.mcache.putString("wgt_version", outer.outer.map.getString("wgt_version"));
            outer.outer.outer.mcache.putString("wgt_name", outer.outer.map.getString("wgtName"));
        }
        // The in-progress flag is cleared for every result code, success or not.
        outer.outer.outer.is_do_update = 0;
    }

}
