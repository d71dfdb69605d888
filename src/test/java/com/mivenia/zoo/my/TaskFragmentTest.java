/*
 * Robolectric tests for the task tab of HomeActivity and the screens it leads to: the task list
 * with its reward pop-up, leaving early, a closed task day, the mini-program button, TaskCenter
 * and the energy exchange in DiamondToFlowerActivity. Each test starts ApiServer as member 1001.
 * openTab() builds a visible HomeActivity, switches to the fifth tab and stores the controller,
 * the fragment and its root view in fields; the @After method closes the controller. The tests
 * steer the server through ApiServer.state and ApiServer.failing and poll views with Wait.
 */
package com.mivenia.zoo.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivenia.zoo.HomeActivity;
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

import io.dcloud.feature.sdk.DCUniMPSDK;
import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private TaskFragment task;
    private View tab;

    @Before
    public void open() throws Exception {
        ApiServer.start();
        UserSession.instance.setUid("1001");
    }

    private void openTab() {
        // visible() attaches the window, so isShown() checks on the pop-up views can pass.
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(4).performClick();
        // Idling runs the fragment transaction the click started, so the fragment manager lists
        // TaskFragment below.
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // If no TaskFragment is found, task stays null and getView() below throws.
            if (f instanceof TaskFragment) task = (TaskFragment) f;
        }
        tab = task.getView();
    }

    @After
    public void close() {
        Wait.close(controller);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String button(ListView list, int row) {
        // The row is built without a parent or convert view, fresh on each call.
        return ((Button) list.getAdapter().getView(row, null, null).findViewById(R.id.btn_status)).getText().toString();
    }

    @Test
    public void tasksShowTheirStateAndAGoTaskPaysAfterTheAd() {
        openTab();
        ListView list = tab.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 3);
        assertEquals("去看看", button(list, 0));
        assertEquals("已完成", button(list, 1));
        assertEquals("未完成", button(list, 2));
        // The points count of 20 comes from the server data and rises with the reward below.
        Wait.until(() -> "20".equals(text(tab, R.id.item_jifen_num)));
        // The home tab's start-up call shows no ad of its own, so no reward pop-up opens here.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, tab.findViewById(R.id.pop_hb).getVisibility());

        // Clicking row 0, the task still to be done, opens the pop-up with its countdown.
        list.performItemClick(null, 0, 0);
        Wait.until(() -> tab.findViewById(R.id.pop_hb).isShown() && tab.findViewById(R.id.pop_time_sec).isShown());
        // The fragment's sec_dongli field is set to 3 while the countdown is shown.
        task.sec_dongli = 3;
        Wait.until(() -> "恭喜您".equals(text(tab, R.id.hb_title)));
        // The reward of 25.0 is added to the earlier 20, giving 45.
        Wait.until(() -> "25.0荣耀值".equals(text(tab, R.id.hb_money)) && "45".equals(text(tab, R.id.item_jifen_num)));
        Wait.until(() -> tab.findViewById(R.id.pop_time_sec).getVisibility() == View.GONE);
        tab.findViewById(R.id.duihuanMoney).performClick();
        assertEquals(DiamondToFlowerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheNumbersAnswerIsQuiet() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        // The home screen's start-up requests are answered before the tab is opened.
        Wait.forRequests();
        ((ViewGroup) controller.get().findViewById(R.id.home_tabs)).getChildAt(4).performClick();
        // The tab is clicked without idling the looper, and each TaskFragment the manager already
        // holds has its timer stopped before the activity is torn down.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) ((TaskFragment) f).destroyTimer();
        }
        controller.pause().stop().destroy();
        // The controller is already destroyed here, so the field is cleared before the @After
        // method passes it to Wait.close.
        controller = null;
        // Answers that arrive after destruction are let through; the test passes as long as none
        // of them throws.
        Wait.forRequests();
    }

    @Test
    public void closedTasksShowTheServersReason() throws Exception {
        // Setting can_task to no makes a click on a task end in a toast instead of the pop-up.
        ApiServer.state.getJSONObject("task_rules").put("can_task", "no");
        openTab();
        ListView list = tab.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 3);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("今日任务已达上限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tryAppReleasesAndOpensTheMiniProgram() {
        openTab();
        tab.findViewById(R.id.go_shiwan).performClick();
        // The start is polled because the launch follows an asynchronous step; the appid and path
        // extras must match the mini program's id and page.
        Wait.until(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(DCUniMPSDK.UniMPActivity.class.getName())
                    && "__UNI__APPID".equals(next.getStringExtra("appid"))
                    && "pages/ucenter/ucenter".equals(next.getStringExtra("path"));
        });
    }

    @Test
    public void taskCenterListsTasksAndOpensTheExchange() throws Exception {
        // A failed count request leaves the numbers as they are.
        ApiServer.failing.add("Task/getnum");
        // This first TaskCenter is built and closed at once while Task/getnum fails; it only has
        // to get through that without throwing.
        Wait.close(Robolectric.buildActivity(TaskCenter.class).setup());
        ApiServer.failing.clear();
        ActivityController<TaskCenter> screen = Robolectric.buildActivity(TaskCenter.class).setup();
        TaskCenter center = screen.get();
        ListView list = center.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 3);
        // After a CSJ ad the count shows on its own and the numbers reload.
        ApiServer.state.getJSONArray("members").getJSONObject(0).put("num_video", "7");
        list.performItemClick(null, 0, 0);
        Wait.until(() -> center.findViewById(R.id.pop_time_sec).isShown() && !text(center.getWindow().getDecorView(), R.id.timer_sec).isEmpty());
        Wait.until(() -> "7".equals(text(center.getWindow().getDecorView(), R.id.item_video_num)));
        center.findViewById(R.id.duihuanMoney).performClick();
        assertEquals(DiamondToFlowerActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        Wait.close(screen);
    }

    @Test
    public void exchangeStepsWithinTheBalanceThenExchangesAndWithdraws() {
        ActivityController<DiamondToFlowerActivity> screen = Robolectric.buildActivity(DiamondToFlowerActivity.class).setup();
        DiamondToFlowerActivity energy = screen.get();
        // 350 is the energy balance in the server data.
        Wait.until(() -> "350".equals(text(energy.getWindow().getDecorView(), R.id.num_diamond)));
        // The amount starts at the minimum of 100, so stepping down is refused with a toast.
        energy.findViewById(R.id.icon_jian).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("最低兑换100", ShadowToast.getTextOfLatestToast());
        energy.findViewById(R.id.icon_jia).performClick();
        energy.findViewById(R.id.icon_jia).performClick();
        // Two steps of 100 from 100 give 300.
        assertEquals("300", text(energy.getWindow().getDecorView(), R.id.dui_gold));
        energy.findViewById(R.id.icon_jia).performClick();
        ShadowLooper.idleMainLooper();
        // A third step would make 400, above the 350 balance, so it is refused and the amount
        // stays 300.
        assertEquals("您能量不足", ShadowToast.getTextOfLatestToast());
        assertEquals("300", text(energy.getWindow().getDecorView(), R.id.dui_gold));

        // The amount goes down to 200 before exchanging: 350 - 200 leaves 150, and the flower
        // count shows 200.
        energy.findViewById(R.id.icon_jian).performClick();
        energy.findViewById(R.id.btn_go_duihuan).performClick();
        View shown = energy.getWindow().getDecorView();
        Wait.until(() -> "150".equals(text(shown, R.id.num_diamond)) && "200".equals(text(shown, R.id.num_flower)));
        // The amount goes down to 100 before withdrawing: 150 - 100 leaves 50.
        energy.findViewById(R.id.icon_jian).performClick();
        energy.findViewById(R.id.btn_go_tixian).performClick();
        Wait.until(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()) && "50".equals(text(shown, R.id.num_diamond)));
        Wait.close(screen);
    }
}
