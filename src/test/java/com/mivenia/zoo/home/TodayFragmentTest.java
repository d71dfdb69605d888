/*
 * Covers the first home tab, TodayFragment, inside HomeActivity: the feed and headline lists, the
 * banner, refresh and load-more paging, the downloaded H5 bundle that WebappX links point into,
 * the update dialog, the pop image and the cached index. Setup only starts ApiServer. Each test
 * edits ApiServer.state, the DataStore or system properties first and then calls open(), which
 * builds the activity, so those edits are in place for its first load. opened() consumes the next
 * started intent and checks that it targets WebappX; find() searches a view tree depth-first, and
 * drag() sends a timed down-move-up gesture.
 */
package com.mivenia.zoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.HomeActivity;
import com.mivenia.zoo.R;
import com.mivenia.zoo.Wait;
import com.mivenia.zoo.WebappX;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import core.common.base.cache.DataStore;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {
    private HomeActivity home;
    private ActivityController<HomeActivity> controller;

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
    }

    @After
    public void close() {
        Wait.close(controller);
    }

    private DataStore store() {
        return DataStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
    }

    private ListView list(int id) {
        return home.findViewById(id);
    }

    private String opened() {
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebappX.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    /**
     * The move and up events are stamped 50 and 100 ms after the down, so the gesture has a
     * duration. A from value above to drags upward, and a from value below to drags downward.
     */
    private void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The first view under view of the type that passes the check, or null. */
    private static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> check) {
        if (type.isInstance(view) && check.test(type.cast(view))) return type.cast(view);
        // The view itself is tested before its children, so a matching parent wins over matching
        // descendants. A view that isn't a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, check);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void feedShowsServerContentAndMenusSwitchTheType() {
        open();
        // Expects 3 feed rows and 1 headline row. The index reply is also kept under
        // index_cache_info as a JsonMap, the same key that cachedIndexDrawsWithoutAReply fills by
        // hand.
        Wait.until(() -> list(R.id.listview).getCount() == 3);
        assertEquals(1, list(R.id.listview_toutiao).getCount());
        assertEquals("热门项目一", ((TextView) list(R.id.listview).getAdapter().getView(0, null, null)
                .findViewById(R.id.title)).getText().toString());
        assertTrue(store().getObject("index_cache_info") instanceof JsonMap);
        // The banner counts as loaded once any ImageView under it holds a BitmapDrawable.
        Wait.until(() -> find(home.findViewById(R.id.banner), ImageView.class, i -> i.getDrawable() instanceof BitmapDrawable) != null);

        home.findViewById(R.id.menu2).performClick();
        // menu2 switches the feed type, and the reply has 2 rows whose titles carry a bracketed
        // prefix.
        Wait.until(() -> list(R.id.listview).getCount() == 2);
        assertTrue(((TextView) list(R.id.listview).getAdapter().getView(0, null, null).findViewById(R.id.title))
                .getText().toString().startsWith("【实测项目一】"));
    }

    @Test
    public void pullRefreshReplacesAndLoadMoreAppends() throws Exception {
        JSONArray articles = ApiServer.state.getJSONArray("articles");
        // Twenty-two copies of the first article raise the feed total to 25 (3 + 22). The first
        // page then shows 20, and a load-more adds the remaining 5.
        for (int i = 0; i < 22; i++) {
            articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("title", "更多" + i).put("type_list", ""));
        }
        open();
        Wait.until(() -> list(R.id.listview).getCount() == 20);
        XRefreshView refresh = home.findViewById(R.id.custom_view);
        ((View) list(R.id.listview).getParent().getParent()).scrollTo(0, 1000000);
        // Scrolled to the bottom, the upward drag loads more (20 to 25). Scrolled back to the top,
        // the downward drag refreshes and replaces the rows with the first 20 again.
        drag(refresh, 800, 400);
        Wait.until(() -> list(R.id.listview).getCount() == 25);
        ((View) list(R.id.listview).getParent().getParent()).scrollTo(0, 0);
        drag(refresh, 400, 800);
        Wait.until(() -> list(R.id.listview).getCount() == 20);

        // Two pages answered before the first is shown: each shows its own rows.
        TodayFragment today = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TodayFragment) today = (TodayFragment) f;
        }
        // initDatas is private, so it is called by reflection with offset set by hand, which
        // queues requests for offsets 20 and 40. Offset 20 returns the last 5 rows and offset 40
        // returns none, so ending at 25 shows the empty later page did not wipe the earlier one.
        java.lang.reflect.Method load = TodayFragment.class.getDeclaredMethod("initDatas");
        load.setAccessible(true);
        today.offset = 20;
        load.invoke(today);
        today.offset = 40;
        load.invoke(today);
        Wait.answersQueued();
        Wait.until(() -> list(R.id.listview).getCount() == 25);

        // A refresh that fails keeps the rows shown.
        ApiServer.failing.add("Article/getindexlist");
        drag(refresh, 400, 800);
        Wait.forRequests();
        // The count is read after the failed request is drained, so 25 means the rows were kept.
        assertEquals(25, list(R.id.listview).getCount());
    }

    @Test
    public void aTapBeforeTheH5BundleFetchesItAndAFailedHomeInfoIsSkipped() {
        // Both the bundle download and the home info fail at start, yet the screen still opens and
        // no web_file_path is stored.
        ApiServer.failing.add("/wgt/h5.zip");
        ApiServer.failing.add("Index/getIndexInfo");
        open();
        Wait.forRequests();
        assertEquals(null, store().getString("web_file_path"));
        ApiServer.failing.clear();
        home.findViewById(R.id.right_sms).performClick();
        Wait.until(() -> store().getString("web_file_path") != null);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.right_sms).performClick();
        assertTrue(opened().startsWith("file://"));
    }

    @Test
    public void firstCheckDownloadsTheH5BundleAndLinksOpenWebappX() {
        open();
        Wait.until(() -> store().getString("web_file_path") != null);
        String root = home.getFilesDir() + "/wapp/h5";
        assertEquals("file://" + root + "/index.html", store().getString("web_file_path"));
        assertTrue(new File(root, "index.html").isFile());
        assertEquals("3", store().getString("web_version"));

        ((EditText) home.findViewById(R.id.search_q)).setText("项目");
        home.findViewById(R.id.btn_search).performClick();
        // The search URL puts the query after skey and adds is_first=1. The .* parts take in the
        // bundle path and the session key.
        assertTrue(opened().matches("file://.*/index.html#/pages/Article/ArticleAll\\?skey=.*&search=项目&is_first=1"));
        home.findViewById(R.id.right_sms).performClick();
        assertTrue(opened().contains("#/pages/NotificationMessage/NotificationMessage?skey="));
        Wait.until(() -> list(R.id.listview).getCount() == 3);
        // Headline row 0 opens id 1 and feed row 1 opens id 2, each with a skey parameter.
        list(R.id.listview_toutiao).performItemClick(null, 0, 0);
        assertTrue(opened().contains("#/pages/Article/Detail?id=1&skey="));
        list(R.id.listview).performItemClick(null, 1, 1);
        assertTrue(opened().contains("#/pages/Article/Detail?id=2&skey="));
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // Raising the server's version_code to 2 is what brings up the dialog, so the running
        // app's version code is below 2.
        ApiServer.state.getJSONObject("app_version").put("version_code", 2).put("version_name", "1.1.0");
        open();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // 立即更新 downloads the APK the server links and offers its install in a notification.
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.Button.class,
                b -> "立即更新".equals(b.getText().toString())).performClick();
        // After 立即更新, exactly one notification is expected, and haoma.apk in the external cache
        // dir must be non-empty.
        android.app.NotificationManager notices = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        Wait.until(() -> shadowOf(notices).size() == 1);
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "haoma.apk").length() > 0);
    }

    @Test
    public void popImageShowsAndCloses() throws Exception {
        // A pop_img URL in server state makes pop_up visible. pop_close then hides it with GONE
        // rather than INVISIBLE.
        ApiServer.state.put("pop_img", "https://app.example/upload/pop/1.png");
        open();
        View pop = home.findViewById(R.id.pop_up);
        Wait.until(() -> pop.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.pop_close).performClick();
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    public void cachedIndexDrawsWithoutAReply() throws Exception {
        // Binding a ServerSocket to port 0 takes a free port, and closing it leaves nothing
        // listening there, so pointing zoo.server at it makes every request fail to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("zoo.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        store().putObject("index_cache_info", new JsonMap("{\"toutiao\":[{\"title\":\"缓存的公告\",\"page\":\"p\"}]}"));
        open();
        // A main looper that is idle means the startup work has run. The headline row view is
        // itself the TextView here, so no findViewById is needed.
        Wait.until(() -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        assertEquals("缓存的公告", ((TextView) list(R.id.listview_toutiao).getAdapter().getView(0, null, null)).getText().toString());
    }
}
