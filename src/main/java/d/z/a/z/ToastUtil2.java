/*
 * Posts each toast to the main looper, so callers on any thread can use it. The toast is built
 * with the application context, so the pending post holds no activity.
 */
package d.z.a.z;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread.
 */
public class ToastUtil2 {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /** duration 1 (Toast.LENGTH_LONG) is long, anything else short. */
    public static void show(Context context, final String msg, final int duration) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
