/*
 * Receives the result of releasing a downloaded bundle: code 1 stores the file path and the
 * response's wgt version and name in the fragment's cache; every code then clears is_download and
 * dismisses the dialog.
 */
package com.mivenia.zoo.home;

import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;

public class WgtReleaseCallback implements IUniMPReleaseCallBack {
    public final WgtReleaseTask task;

    public WgtReleaseCallback(WgtReleaseTask task) {
        this.task = task;
    }


    @Override
    public void onCallBack(int pCode, Object pArgs) {
        if (pCode == 1) {
            task.listener.fragment.mcache.putString("wgt_file_path",task.file.getPath());
            task.listener.fragment. mcache.putString("wgt_version",task.listener.map.getString("wgt_version"));
            task.listener.fragment.mcache.putString("wgt_name",task.listener.map.getString("wgtName"));
        }
        task.listener.fragment.is_download = 0;
        if (task.listener.fragment.hud != null && task.listener.fragment.hud.isShowing()) {
            task.listener.fragment.hud.dismiss();
        }
    }
}
