/*
 * Runs the app under Robolectric as a viewer. It resolves the activity class, turns the extras
 * property into intent extras, builds the activity visible and runs the main looper. It then
 * renders the decor view and any showing dialog to PNG files and prints their texts, and builds
 * each started activity the same way.
 */
package com.mivenia.zoo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: starts the API stand-in, launches the LAUNCHER activity (or -Dstart.activity=CLASS, with
 * -Dstart.extras="key=value;info.key=value"), writes each window it shows to a PNG under
 * target/start and prints the texts shown. Activities it starts in turn are followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + server.ApiServer.start());
        Intent intent = new Intent();
        // The property is empty when unset, which selects the package's launcher activity.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            assertTrue("no launcher activity", !found.isEmpty());
            name = found.get(0).activityInfo.name;
        }
        HashMap<String, Object> info = new HashMap<>();
        // Pairs are split on ';'. An unset property gives one empty pair, and a pair with no '='
        // or with nothing before it is skipped. For example, info.id=42;title=Hi gives the map
        // entry id as Integer 42 and the String extra title Hi.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (key.startsWith("info.")) {
                // Only an optional minus followed by digits converts, and a digit run outside int
                // range makes Integer.valueOf throw.
                info.put(key.substring(5), value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value);
            } else {
                intent.putExtra(key, value);
            }
        }
        if (!info.isEmpty()) intent.putExtra("info", info);
        intent.setClassName(RuntimeEnvironment.getApplication(), name);

        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        show(activity.getClass().getName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(name + ".dialog", dialog.getWindow().getDecorView());
        }
        // The body replaces activity, so each followed activity contributes only its first started
        // intent; the chain stops when there is no intent or the intent has no component.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && next.getComponent() != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("started: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            ShadowLooper.idleMainLooper();
            show(activity.getClass().getName(), activity.getWindow().getDecorView());
        }
    }

    /** Lets the HTTP answers arrive and the main looper run them. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 50 ms give about 1.5 s of wall time, with queued main-thread work run
        // after each sleep.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void show(String title, View root) throws Exception {
        settle();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            // These are the configured w411dp-h891dp screen at xxhdpi: 411 times 3 is 1233, and
            // 891 times 3 is 2673.
            w = 1233;
            h = 2673;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            // The height spec is AT_MOST, so the content decides the height; it is at least 1
            // because createBitmap rejects 0.
            h = Math.max(1, root.getMeasuredHeight());
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first, so transparent areas, such as a dialog window, come
        // out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File out = new File("target/start", title + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== " + title + " -> " + out.getPath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view leaves its whole subtree out of the printout.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
