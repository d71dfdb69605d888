// Stand-in for Tencent TUIKit (instant messaging), a service not rebuilt here.
// Answers the running application as the context TUIKit works in.
package com.tencent.qcloud.tuicore;

import android.app.ActivityThread;
import android.content.Context;

public class ServiceInitializer {
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
