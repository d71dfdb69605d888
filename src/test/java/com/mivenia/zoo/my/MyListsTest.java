/*
 * Robolectric tests for the member's list screens: withdrawal with its amount grid and history,
 * contributions, wallet, redemptions, own posts and the team tabs. Each test starts the local
 * ApiServer and signs in as member 1001. It then opens a screen through open(), which records the
 * controller in screen so the @After method closes it, and polls with Wait until the server's
 * answers fill the views. Several tests shape the answers by changing ApiServer.state or
 * ApiServer.failing, and use row() and picture() to inspect adapter rows, including rows rebound
 * through a reused convert view.
 */
package com.mivenia.zoo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenia.zoo.R;
import com.mivenia.zoo.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    /**
     * The controller of the screen opened last. open() overwrites it, so a test that opens a
     * second screen must close the first itself, as the contributions test does.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void signIn() throws Exception {
        ApiServer.start();
        // Uid 1001 is the member whose records the server data holds and whom the team members
        // added below name as their inviter.
        UserSession.instance.setUid("1001");
    }

    @After
    public void close() {
        Wait.close(screen);
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when open() returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent()).setup();
        screen = controller;
        return controller.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row on each call; the reuse checks
        // pass an old row instead.
        return list.getAdapter().getView(position, null, list);
    }

    /** Drags the screen's refresh view from one height to another: down refreshes, up loads more. */
    private static void drag(Activity screen, float from, float to) {
        com.andview.refreshview.XRefreshView refresh = screen.findViewById(R.id.custom_view);
        // Both events share x 10, so the drag is purely vertical: 800 to 400 drags up, 400 to 800
        // drags down.
        refresh.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, from, 0));
        refresh.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The drawable of the image view id in the row, once Glide has set one. */
    private static android.graphics.drawable.Drawable picture(View row, int id) {
        android.widget.ImageView image = row.findViewById(id);
        // The drawable arrives asynchronously, so it is polled for rather than read at once.
        Wait.until(() -> image.getDrawable() != null);
        return image.getDrawable();
    }

    @Test
    public void historyOpenedBeforeTheAmountsArriveKeepsBothLists() throws Exception {
        TixianActivity tixian = open(TixianActivity.class);
        Wait.forRequests();
        // The amounts load again while the history is opened: both answer before either is shown.
        java.lang.reflect.Method amounts0 = TixianActivity.class.getDeclaredMethod("loadRecordList");
        amounts0.setAccessible(true);
        amounts0.invoke(tixian);
        // Opening the history sends its request while the repeated amounts request is still
        // unanswered.
        tixian.findViewById(R.id.header_right_text).performClick();
        Wait.answersQueued();
        GridView amounts = tixian.findViewById(R.id.money_list);
        ListView history = tixian.findViewById(R.id.listview);
        // Three amounts and one history row mean neither answer overwrote the other list.
        Wait.until(() -> amounts.getCount() == 3 && history.getCount() == 1);
    }

    @Test
    public void withdrawalPicksASourceAndAnAmountAndShowsHistory() {
        TixianActivity tixian = open(TixianActivity.class);
        GridView amounts = tixian.findViewById(R.id.money_list);
        Wait.until(() -> amounts.getCount() == 3);
        // 25.5 is the member's balance in the server data, which the withdrawal below lowers.
        assertEquals("25.5", text(tixian.getWindow().getDecorView(), R.id.money_hb));
        assertEquals(View.VISIBLE, tixian.findViewById(R.id.login_wechat).getVisibility());

        tixian.findViewById(R.id.btn_tixian).performClick();
        // The toast is posted to the main looper, so the looper is run before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        // Picking an amount before a source is chosen still leaves the button refusing with the
        // same prompt.
        amounts.performItemClick(null, 2, 2);
        tixian.findViewById(R.id.btn_tixian).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());

        tixian.findViewById(R.id.select_hb_money).performClick();
        // With the source chosen, position 1 is the amount of 10: 25.5 - 10 leaves the 15.5
        // checked below.
        amounts.performItemClick(null, 1, 1);
        tixian.findViewById(R.id.btn_tixian).performClick();
        Wait.until(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15.5", UserSession.instance.getHbMoney() + "");

        tixian.findViewById(R.id.header_right_text).performClick();
        ListView history = tixian.findViewById(R.id.listview);
        // The new withdrawal makes two history rows; the newest, at row 0, shows -10元 and today's
        // month and day.
        Wait.until(() -> history.getCount() == 2);
        assertEquals("-10元", text(row(history, 0), R.id.name3));
        assertEquals(new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()), text(row(history, 0), R.id.name2));
    }

    @Test
    public void contributionsWalletAndRedemptionsListTheMembersRecords() {
        DongList dong = open(DongList.class);
        ListView list = dong.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 2);
        assertEquals("+5", text(row(list, 0), R.id.money));
        // Closed here because the next open() overwrites screen, and @After would close only the
        // last screen.
        Wait.close(screen);

        MyMoneyActivity money = open(MyMoneyActivity.class);
        ListView moneyList = money.findViewById(R.id.listview);
        Wait.until(() -> moneyList.getCount() == 1);
        assertEquals("-10元", text(row(moneyList, 0), R.id.name3));
        Wait.close(screen);

        MyGoods goods = open(MyGoods.class);
        ListView goodsList = goods.findViewById(R.id.listview);
        Wait.until(() -> goodsList.getCount() == 1);
        assertEquals("话费充值", text(row(goodsList, 0), R.id.name1));
    }

    @Test
    public void myPostsListOnlyTheMembersPosts() throws Exception {
        org.json.JSONArray posts = ApiServer.state.getJSONArray("posts");
        // Twenty copies of the first post, ids 200 to 219 with an empty images field, are added,
        // so the member has more posts than the first page of 20 shows.
        for (int i = 0; i < 20; i++) posts.put(new org.json.JSONObject(posts.getJSONObject(0).toString()).put("id", 200 + i).put("images", ""));
        MyFabu fabu = open(MyFabu.class);
        ListView list = fabu.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 20);
        assertEquals("今天的项目收益不错，分享给大家", text(row(list, 0), R.id.content));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.manage_del).getVisibility());
        // A row reused for a post with no pictures shows none of the last post's.
        View reused = row(list, 0);
        // Row 0 must carry a picture for picture() to return; position 1 is then bound into the
        // same view.
        picture(reused, R.id.image2);
        list.getAdapter().getView(1, reused, list);
        assertEquals(null, ((android.widget.ImageView) reused.findViewById(R.id.image2)).getDrawable());

        // A load-more that fails keeps the list and asks for the same page next time.
        ApiServer.failing.add("Article/getlist");
        drag(fabu, 800, 400);
        Wait.forRequests();
        assertEquals(20, list.getCount());
        ApiServer.failing.clear();
        drag(fabu, 800, 400);
        // The second drag brings the 21st row, so the failed load-more did not move on a page.
        Wait.until(() -> list.getCount() == 21);
    }

    @Test
    public void teamTabsShowEachLevelWithItsCounts() throws Exception {
        // This member is invited by 1002, not by 1001, so it belongs on the second-level tab only.
        ApiServer.state.getJSONArray("members").put(new org.json.JSONObject().put("uid", "1003").put("nickname", "小刚")
                .put("inviter", "1002").put("reg_time", "2026-12-01").put("active", "no"));
        for (int i = 0; i < 20; i++) {
            // Twenty members invited by 1001 fill the first page of 20 rows.
            ApiServer.state.getJSONArray("members").put(new org.json.JSONObject().put("uid", "2" + i).put("nickname", "新人" + i)
                    .put("inviter", "1001").put("reg_time", "2026-12-02").put("active", "no"));
        }
        MemListActivity team = open(MemListActivity.class);
        ListView list = team.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 20 && "小红".equals(text(row(list, 0), R.id.realname)));
        // The counts are the whole team's, not the page's.
        assertEquals("21", text(team.getWindow().getDecorView(), R.id.num_tuan));
        // None of the added members is active, so the active count of 1 comes from the data
        // already on the server.
        assertEquals("1", text(team.getWindow().getDecorView(), R.id.num_active));
        // A row reused for a member with no avatar drops the last one's picture.
        View reused = row(list, 0);
        android.graphics.drawable.Drawable avatar = picture(reused, R.id.avator);
        list.getAdapter().getView(1, reused, list);
        // The check is only that the old avatar is gone, so the row may show a placeholder rather
        // than no drawable.
        assertTrue(((android.widget.ImageView) reused.findViewById(R.id.avator)).getDrawable() != avatar);
        // menu2 switches to the second level, where only the member invited by 1002 is listed,
        // shown as not activated.
        team.findViewById(R.id.menu2).performClick();
        Wait.until(() -> list.getCount() == 1 && "小刚".equals(text(row(list, 0), R.id.realname)));
        assertEquals("未激活", text(row(list, 0), R.id.status_name));

        // A failed request keeps the rows shown.
        ApiServer.failing.add("User/getTuanList");
        drag(team, 400, 800);
        Wait.forRequests();
        // The list still holds its one row after the failed refresh.
        assertEquals(1, list.getCount());
    }
}
