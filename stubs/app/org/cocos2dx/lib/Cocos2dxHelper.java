// Stand-in for the Cocos2d-x engine (a game engine, not rebuilt here): scripts handed to the game are
// logged and the last one kept; tasks for the GL thread run on the main thread.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable task) {
        // Runs on the main thread here, unlike Cocos2d-x, which queues it on the GL thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
