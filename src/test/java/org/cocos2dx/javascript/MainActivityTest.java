/*
 * Robolectric tests of MainActivity's first-run consent flow and of the Webapp page it opens. With
 * nothing stored under KEY, launching shows a dialog whose privacy tips carry two clickable links.
 * Agreeing stores 1, starts HomeActivity and finishes; exiting finishes, stores nothing and starts
 * nothing. A stored 1 skips the dialog and goes straight home. Each test builds its own activity
 * and reads the default preferences through prefs().
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mivenia.zoo.HomeActivity;
import com.mivenia.zoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Consent flag the tests read and write: 1 means agreed, and an absent key means first run, so
     * getInt(KEY, 0) gives 0 then.
     */
    private static final String KEY = "ZOO_MIVENIA_VERSION_NOW_i5";

    /**
     * Same default store MainActivity is checked against; the laterLaunch test writes it before
     * the activity exists.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstRunShowsConsentWithBothLinksAndAgreeOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The most recent dialog shown in this test; it is null when none was shown, which
        // laterLaunchGoesStraightHome relies on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Only the first link's text is checked; the second is counted but not read.
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals(1, prefs().getInt(KEY, 0));
        // getNextStartedActivity takes the intent the activity started, or null if it started
        // none.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinishesAndStoresNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().contains(KEY));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // commit writes synchronously, so the value is in place before onCreate reads it during
        // setup().
        prefs().edit().putInt(KEY, 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceLinkOpensWebappWhichShowsItsTitleAndGoesBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // Calling onClick directly stands in for a tap on the first link, the service agreement.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tips);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Webapp.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://zoo.example/Webapp/My/setting/type/yhxy/os/android/uuid/", opened.getStringExtra("url"));

        // Builds Webapp from the very intent MainActivity started, so the page reads the same url
        // extra.
        Webapp page = Robolectric.buildActivity(Webapp.class, opened).setup().get();
        assertEquals("查看", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        android.webkit.WebView web = page.findViewById(R.id.user_webview);
        // The WebView must refuse http content inside an https page.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The header's left button acts as back and must finish the page.
        page.findViewById(R.id.header_left_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
