/*
 * Covers the sixth home tab, MyInfoFragment, and the screens it leads to: the login gate, menu
 * pages, ShareGo and GameList. signIn() sets the session uid, mobile, skey and mcode and stores
 * need_login as no. openTab() builds a visible HomeActivity, clicks the tab, idles the looper and
 * keeps the fragment's view in tab. next() waits for and consumes the next started intent, text()
 * reads a TextView under tab, and tests that reopen the tab close the previous controller first
 * because openTab() replaces it.
 */
package com.mivenia.zoo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivenia.zoo.HomeActivity;
import com.mivenia.zoo.Login;
import com.mivenia.zoo.R;
import com.mivenia.zoo.Wait;
import com.mivenia.zoo.WebappX;
import com.mivenia.zoo.home.ShareGo;

import org.cocos2dx.javascript.Webapp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import core.common.base.cache.DataStore;
import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View tab;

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

    private void signIn() {
        UserSession.instance.setUid("1001");
        UserSession.instance.setMobile("13800000001");
        UserSession.instance.setSkey("k1");
        UserSession.instance.setMcode("M1001");
        // Here need_login set to no is part of being signed in; without it the tab sends the user
        // to Login, as the gate test shows.
        store().putString("need_login", "no");
    }

    private void openTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(5).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyInfoFragment) tab = f.getView();
        }
    }

    private Intent next() {
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void loginGateOpensLoginUnlessNeedLoginIsNo() {
        // With no session, and again with need_login set to yes, the tab starts Login. Only after
        // signIn() does it show the profile name and start nothing.
        openTab();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
        Wait.close(controller);
        store().putString("need_login", "yes");
        openTab();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
        Wait.close(controller);
        signIn();
        openTab();
        Wait.until(() -> text(R.id.item_username).equals("小明"));
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    @Test
    public void profileNumbersAndMenusOpenTheirPages() {
        signIn();
        openTab();
        // list0 reaching 4 items signals that the profile reply arrived. The mobile keeps its
        // first 3 and last 3 digits, so 13800000001 becomes 138*****001.
        Wait.until(() -> ((GridView) tab.findViewById(R.id.list0)).getCount() == 4);
        assertEquals("138*****001", text(R.id.item_mobile));
        assertEquals("ID: 1001", text(R.id.item_userid));
        assertEquals("合伙人", text(R.id.tag1));
        assertEquals("二星", text(R.id.tag2));
        assertEquals("月卡", text(R.id.tag3));

        tab.findViewById(R.id.go_vip).performClick();
        // Menu URLs carry the skey k1 set in signIn().
        assertTrue(next().getStringExtra("url").contains("#/pages/MembersOpened/MembersOpened?skey=k1"));
        ((GridView) tab.findViewById(R.id.list0)).performItemClick(null, 3, 3);
        assertTrue(next().getStringExtra("url").contains("#/pages/my/box?skey=k1"));
        GridView list1 = tab.findViewById(R.id.list1);
        list1.performItemClick(null, 0, 0);
        assertEquals(WebappX.class.getName(), next().getComponent().getClassName());
        // list1 item 1 only gives a toast instead of opening a page.
        list1.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("正在入驻中", ShadowToast.getTextOfLatestToast());
        ((GridView) tab.findViewById(R.id.list2)).performItemClick(null, 0, 0);
        assertEquals(ShareGo.class.getName(), next().getComponent().getClassName());
        tab.findViewById(R.id.go_game2).performClick();
        assertEquals(GameList.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void wgtUpdateDownloadsReleasesAndStoresIt() {
        signIn();
        openTab();
        Wait.until(() -> store().getString("wgt_name") != null);
        // The name, version 2 and file path are stored after the tab opens, and the stored path
        // must point to a real file.
        assertEquals("__UNI__APPID", store().getString("wgt_name"));
        assertEquals("2", store().getString("wgt_version"));
        assertTrue(new File(store().getString("wgt_file_path")).isFile());
    }

    @Test
    public void leavingBeforeTheProfileAnswersIsQuiet() {
        signIn();
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        Wait.forRequests();
        ((ViewGroup) controller.get().findViewById(R.id.home_tabs)).getChildAt(5).performClick();
        // The activity is destroyed right after the tab click, before the profile reply is
        // handled, and requests are drained afterwards. The test passes only if the late reply
        // throws nothing.
        controller.pause().stop().destroy();
        // Nulled so the @After close doesn't act on the destroyed activity.
        controller = null;
        Wait.forRequests();
    }

    @Test
    public void shareShowsTheCodeCopiesTheLinkAndSavesTheQr() {
        signIn();
        ActivityController<ShareGo> screen = Robolectric.buildActivity(ShareGo.class).setup();
        ShareGo share = screen.get();
        // The code shown is mcode M1001 from signIn(). btn_share_11 copies a register link
        // carrying the same code as ycode.
        assertEquals("推广码:M1001", ((TextView) share.findViewById(R.id.my_ycode)).getText().toString());
        share.findViewById(R.id.btn_share_11).performClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://app.example/web/#/pages/web/register/register?ycode=M1001",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Storage write permission is granted before the first QR save, which succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.btn_share_12).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // A gallery that takes no picture: the user is told so.
        Robolectric.setupContentProvider(com.mivenia.zoo.home.ArticleListFragmentTest.Gallery.class, android.provider.MediaStore.AUTHORITY);
        share.findViewById(R.id.btn_share_12).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.btn_share_21).performClick();
        Wait.close(screen);
    }

    @Test
    public void gameListOpensGamesAndRefusesUnfinishedOnes() {
        signIn();
        ActivityController<GameList> screen = Robolectric.buildActivity(GameList.class).setup();
        GameList games = screen.get();
        ListView list = games.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 2);
        // Item 1 is refused with a toast. Item 0 starts Webapp with the game URL plus skey k1.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("正在开发中，敬请期待", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        Intent game = shadowOf(games).getNextStartedActivity();
        // If the first started intent has no component, the next one is read instead, so an
        // implicit intent started first doesn't fail the check.
        if (game.getComponent() == null) game = shadowOf(games).getNextStartedActivity();
        assertEquals(Webapp.class.getName(), game.getComponent().getClassName());
        assertEquals("https://game.example/xxl/index.html?skey=k1", game.getStringExtra("url"));
        Wait.close(screen);
    }
}
