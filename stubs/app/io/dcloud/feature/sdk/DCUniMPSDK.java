// Stand-in for the DCloud uni-app mini-program engine, a host program not rebuilt here: a release
// copies the wgt package into the run path; opening a mini program shows which app and page it was
// asked for.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /** The run path of a released mini program. */
    private static File runPath(Context context, String appid) {
        return new File(context.getFilesDir(), "unimp/" + appid + "/app.wgt");
    }

    public void releaseWgtToRunPath(String appid, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        try {
            File target = runPath(android.app.ActivityThread.currentApplication(), appid);
            target.getParentFile().mkdirs();
            // configuration.password is ignored here, unlike DCloud's SDK, which uses it to open
            // an encrypted wgt.
            Files.copy(new File(configuration.wgtPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            callBack.onCallBack(1, target.getPath());
        } catch (Exception e) {
            callBack.onCallBack(-1, e.getMessage());
        }
    }

    public IUniMP openUniMP(Context context, final String appid, UniMPOpenConfiguration configuration) throws Exception {
        if (!runPath(context, appid).isFile()) {
            throw new Exception("mini program " + appid + " is not released");
        }
        context.startActivity(new Intent(context, UniMPActivity.class)
                .putExtra("appid", appid).putExtra("path", configuration.redirectPath)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return () -> appid;
    }

    /** Shows the mini program's app id and page. */
    public static class UniMPActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText(getIntent().getStringExtra("appid") + " " + getIntent().getStringExtra("path"));
            setContentView(text);
        }
    }
}
