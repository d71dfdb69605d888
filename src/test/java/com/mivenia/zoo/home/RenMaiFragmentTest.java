/*
 * Exercises the contacts tab (the second child of home_tabs) of HomeActivity against ApiServer.
 * Before the activity is built, open() appends 20 rm articles to server state so that paging can
 * be shown, then keeps the RenMaiFragment's root view in tab for the helpers. opened() waits for a
 * started activity, checks that it targets WebappX and returns its url extra, consuming the
 * intent. loadMore simulates an upward drag on the XRefreshView.
 */
package com.mivenia.zoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andview.refreshview.XRefreshView;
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
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RenMaiFragmentTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View tab;

    @Before
    public void open() throws Exception {
        ApiServer.start();
        JSONArray articles = ApiServer.state.getJSONArray("articles");
        // The server state already holds other rm rows: the first row shown is not one of these,
        // and row 1 opens id 8 rather than 100 or higher. The list shows 20 at first and 22 after
        // one more page.
        for (int i = 0; i < 20; i++) {
            articles.put(new JSONObject().put("type", "rm").put("title", "人脉" + i).put("account_type", "个人")
                    .put("num_view", 1).put("num_love", 1).put("num_gold", 0).put("tdate", "12-01").put("type_list", "").put("image", "")
                    .put("page", "pages/Article/Detail?id=" + (100 + i)));
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(1).performClick();
        // Only the last RenMaiFragment found is kept. If none is attached, tab stays null and
        // list() would throw.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof RenMaiFragment) tab = f.getView();
        }
    }

    @After
    public void close() {
        Wait.close(controller);
    }

    private ListView list() {
        return tab.findViewById(R.id.listview);
    }

    private String opened() {
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebappX.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    /**
     * All three events share one timestamp. The DOWN at y=800 followed by MOVE and UP at y=400 is
     * a 400-pixel upward drag, which the tests use as load-more once the list is scrolled to its
     * end.
     */
    private static void loadMore(XRefreshView refresh) {
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 800, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void contactsListLoadsPagesAndOpensRows() {
        Wait.until(() -> list().getCount() == 20);
        assertEquals("【个人】人脉合作一", ((TextView) list().getAdapter().getView(0, null, null)
                .findViewById(R.id.title)).getText().toString());
        // The list's parent is scrolled far down before each drag so the gesture counts as a
        // load-more at the bottom rather than a pull-to-refresh.
        XRefreshView refresh = tab.findViewById(R.id.custom_view);
        ((View) list().getParent()).scrollTo(0, 1000000);
        // A load-more that fails keeps the list and asks for the same page next time.
        ApiServer.failing.add("Article/getindexlist");
        loadMore(refresh);
        // The count is read only after Wait.forRequests, so 20 means the failed page left the list
        // alone, not that the reply was still pending.
        Wait.forRequests();
        assertEquals(20, list().getCount());
        ApiServer.failing.clear();
        loadMore(refresh);
        // Once failures are cleared, the same drag brings the count to 22: the 2 remaining rows
        // are added to the 20, not repeated.
        Wait.until(() -> list().getCount() == 22);

        // Row 1 opens article id 8, and go_renmai_manage opens ArticleRm on this tab.
        list().performItemClick(null, 1, 1);
        assertTrue(opened().contains("#/pages/Article/Detail?id=8&skey="));
        tab.findViewById(R.id.go_renmai_manage).performClick();
        assertTrue(opened().contains("#/pages/Article/ArticleRm?skey="));
    }

    @Test
    public void documentsShowCategoriesAndFilterByOne() {
        // tab_002 switches to documents: 2 rows, with mod_list shown and its first child holding 3
        // category views. Clicking the third category narrows the list to 1 row.
        tab.findViewById(R.id.tab_002).performClick();
        Wait.until(() -> list().getCount() == 2);
        ViewGroup cates = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.mod_list)).getChildAt(0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mod_list).getVisibility());
        assertEquals(3, cates.getChildCount());
        cates.getChildAt(2).performClick();
        Wait.until(() -> list().getCount() == 1);
        assertEquals("推广模板", ((TextView) list().getAdapter().getView(0, null, null)
                .findViewById(R.id.title)).getText().toString());
        // On the documents tab the same manage button opens ArticleDoc instead of ArticleRm.
        tab.findViewById(R.id.go_renmai_manage).performClick();
        assertTrue(opened().contains("#/pages/Article/ArticleDoc?skey="));
        // The document category doesn't filter the contacts.
        tab.findViewById(R.id.tab_001).performClick();
        Wait.until(() -> list().getCount() == 20);
    }
}
