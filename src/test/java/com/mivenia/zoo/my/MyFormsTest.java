/*
 * Tests the profile-side forms and lists, each opened as its own activity against ApiServer, with
 * uid 1001 and mobile 13800000001 set before every test. open() builds the activity with an
 * optional info map extra and records its controller in screen, so close() shuts the most recently
 * opened one; tests that open a second screen close the first themselves. member() reads the first
 * member from server state so a test can confirm what a form wrote. toast() clicks a button, idles
 * the main looper and compares the latest toast, which covers each client-side validation step.
 */
package com.mivenia.zoo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenia.zoo.R;
import com.mivenia.zoo.Wait;
import com.mivenia.zoo.WebappX;
import com.mivenia.zoo.home.GoodsList;
import com.mivenia.zoo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyFormsTest {
    /**
     * Only the latest controller is kept, so an earlier one must be closed before open() replaces
     * it.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void signIn() throws Exception {
        ApiServer.start();
        UserSession.instance.setUid("1001");
        UserSession.instance.setMobile("13800000001");
    }

    @After
    public void close() {
        Wait.close(screen);
    }

    private <T extends Activity> T open(Class<T> type, HashMap<String, Object> info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // info is passed as a Serializable HashMap under the key info. With null, no extra is
        // added, as the screens opened with null need no setup data.
        if (info != null) intent.putExtra("info", info);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        return controller.get();
    }

    private static JSONObject member() throws Exception {
        return ApiServer.state.getJSONArray("members").getJSONObject(0);
    }

    private static void toast(Activity screen, int button, String expected) {
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldEditorPostsTheNamedField() throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        // title, var, and a value stored under the key named by var: the prompt is built from
        // title, and the field is prefilled from the value under var.
        info.put("title", "昵称");
        info.put("var", "nickname");
        info.put("nickname", "小明");
        MyinfoSetVar edit = open(MyinfoSetVar.class, info);
        assertEquals("请输入昵称", ((TextView) edit.findViewById(R.id.reply_receive_tv)).getText().toString());
        EditText field = edit.findViewById(R.id.reply_sent_ed);
        assertEquals("小明", field.getText().toString());
        field.setText("大明");
        edit.findViewById(R.id.reply_submit_btn).performClick();
        // The editor finishes once the change is accepted, and the nickname in server state shows
        // that the field named by var was the one posted.
        Wait.until(edit::isFinishing);
        assertEquals("大明", member().getString("nickname"));
        Wait.close(screen);

        // Only the profile's own fields: a member can't set their own balance.
        info.put("var", "hb_money");
        info.put("hb_money", "25.5");
        MyinfoSetVar money = open(MyinfoSetVar.class, info);
        ((EditText) money.findViewById(R.id.reply_sent_ed)).setText("999");
        money.findViewById(R.id.reply_submit_btn).performClick();
        // The server's refusal toast appears, the editor stays open, and hb_money keeps 25.5.
        Wait.until(() -> "该项不能修改".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!money.isFinishing());
        assertEquals("25.5", member().getString("hb_money"));
    }

    @Test
    public void passwordChangeNeedsTheCodeAndSixCharacters() throws Exception {
        MypassEdit edit = open(MypassEdit.class, null);
        assertEquals("13800000001", ((TextView) edit.findViewById(R.id.reg_mobile)).getText().toString());
        ((EditText) edit.findViewById(R.id.reg_code)).setText("12");
        // A 2-character code fails first. With a 4-character code, a 3-character password fails
        // next, so the code is checked before the password length.
        toast(edit, R.id.reg_submit, "请输入正确的验证码");
        ((EditText) edit.findViewById(R.id.reg_code)).setText("1234");
        ((EditText) edit.findViewById(R.id.reg_pass)).setText("abc");
        toast(edit, R.id.reg_submit, "密码不能低于6位");

        edit.findViewById(R.id.reg_send_code).performClick();
        // The button text starting with 重新获取 marks the code request as answered. codeFor then
        // supplies the code the server issued for that mobile.
        Wait.until(() -> ((Button) edit.findViewById(R.id.reg_send_code)).getText().toString().startsWith("重新获取"));
        ((EditText) edit.findViewById(R.id.reg_code)).setText(ApiServer.codeFor("13800000001"));
        ((EditText) edit.findViewById(R.id.reg_pass)).setText("abcdef");
        edit.findViewById(R.id.reg_submit).performClick();
        Wait.until(edit::isFinishing);
        assertEquals("abcdef", member().getString("password"));
    }

    @Test
    public void applicationChecksItsFieldsAndStaysUnpaidWithTheBillingStandIn() throws Exception {
        BuyHongLiang buy = open(BuyHongLiang.class, null);
        // The price 199 arriving in vipContent shows the screen's data loaded before validation is
        // tried.
        Wait.until(() -> ((TextView) buy.findViewById(R.id.vipContent)).getText().toString().contains("199"));
        // Fields are checked in form order (name, mobile, messenger id, description), and each
        // empty one gives its own toast.
        toast(buy, R.id.btn_pay_ali, "请输入姓名");
        ((EditText) buy.findViewById(R.id.info_realname)).setText("张三");
        toast(buy, R.id.btn_pay_ali, "请输入手机号码");
        ((EditText) buy.findViewById(R.id.info_mobile)).setText("13800000001");
        toast(buy, R.id.btn_pay_ali, "请输入微信号");
        ((EditText) buy.findViewById(R.id.info_wechat)).setText("zs01");
        toast(buy, R.id.btn_pay_ali, "请输入描述");
        ((EditText) buy.findViewById(R.id.info_content)).setText("本地推广");
        // An upload that fails lets the form be sent again.
        ApiServer.failing.add("Hongliang/getnew");
        // The first submit fails at Hongliang/getnew. After failures are cleared, the same button
        // is clicked again and exactly one order exists, so the failed attempt left no order
        // behind.
        buy.findViewById(R.id.btn_pay_ali).performClick();
        Wait.forRequests();
        ApiServer.failing.clear();
        buy.findViewById(R.id.btn_pay_ali).performClick();
        Wait.until(() -> ApiServer.state.optJSONArray("orders").length() == 1);
        JSONObject order = ApiServer.state.getJSONArray("orders").getJSONObject(0);
        assertEquals("张三", order.getJSONObject("application").getString("hl_realname"));
        // Advancing the main looper 4 seconds lets the scheduled status check run. polls on the
        // order counts the server's status requests, and the success toast must still be absent.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Wait.until(() -> ApiServer.state.optJSONArray("orders").optJSONObject(0).optInt("polls") > 0);
        ShadowLooper.idleMainLooper();
        assertTrue(!"支付成功".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat: the pay answer, not the clock, makes it poll the new order.
        buy.findViewById(R.id.btn_pay_wechat).performClick();
        Wait.until(() -> ApiServer.state.optJSONArray("orders").length() == 2);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // A PayResp with ERR_OK is handed to a freshly built WXPayEntryActivity. The second
        // order's poll count rising shows the pay answer, not the clock, started the check.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        Wait.until(() -> ApiServer.state.optJSONArray("orders").optJSONObject(1).optInt("polls") > 0);
        ShadowLooper.idleMainLooper();
        assertTrue(!"支付成功".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving the screen ends the polling.
        Wait.forRequests();
        Wait.close(screen);
        // screen is nulled so the @After close doesn't close this controller a second time.
        screen = null;
        int polls = ApiServer.state.getJSONArray("orders").getJSONObject(1).getInt("polls");
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Wait.forRequests();
        assertEquals(polls, ApiServer.state.getJSONArray("orders").getJSONObject(1).getInt("polls"));
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(buy));
    }

    @Test
    public void timeRowsTakeThePickedTime() {
        TimeSetActivity times = open(TimeSetActivity.class, null);
        HashMap<String, Object> row = new HashMap<>();
        row.put("name", "开始");
        row.put("time", "08:00");
        // timeList is filled directly and the adapter is told of the change, so no server row is
        // needed. The picked 9:05 is shown zero-padded as 09:05.
        times.timeList.add(row);
        ListView list = times.findViewById(R.id.listview);
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        list.performItemClick(null, 0, 0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("09:05", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_time)).getText().toString());
    }

    @Test
    public void goodsShowTheirPriceAndOpenInWebappX() {
        HashMap<String, Object> info = new HashMap<>();
        // Category id 1 returns 2 goods. Row 0 shows an exchange price of 100 and row 1 a cash
        // price of 9.9, covering both price formats.
        info.put("id", 1);
        info.put("name", "兑换专区");
        GoodsList goods = open(GoodsList.class, info);
        ListView list = goods.findViewById(R.id.listview);
        Wait.until(() -> list.getCount() == 2);
        assertEquals("兑换需100灵豆", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.price)).getText().toString());
        assertEquals("￥9.9元", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.price)).getText().toString());
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(goods).getNextStartedActivity();
        assertEquals(WebappX.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").contains("#/pages/goods/detail?id=2&skey="));
        Wait.close(screen);
        // After the screen closes, the goods list must no longer be registered on the default
        // EventBus.
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(goods));

        // A failed request leaves the list as it was.
        ApiServer.failing.add("Psell/getlist");
        GoodsList offline = open(GoodsList.class, info);
        Wait.forRequests();
        ShadowLooper.idleMainLooper();
        // A fresh screen whose first request fails shows 0 rows. Idling the looper after draining
        // requests makes sure any late update would already have run.
        assertEquals(0, ((ListView) offline.findViewById(R.id.listview)).getCount());
    }
}
