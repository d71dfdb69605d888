// Stand-in for the Cocos2d-x engine (a game engine, not rebuilt here): scripts handed to the game are
// logged and the last one kept; tasks for the GL thread run on the main thread.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /** The last script the game was given. */
    public static String lastScript;

    public static int evalString(String script) {
        // Only logs and keeps the script, unlike Cocos2d-x, which runs it in the game's script
        // engine.
        Log.i("Cocos2dx", "evalString " + script);
        lastScript = script;
        return 0;
    }
}
