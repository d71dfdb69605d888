/*
 * Tests the Login screen's sign-in, registration and password-reset forms against ApiServer, which
 * is started before each test. Server replies arrive asynchronously, so results that depend on
 * them are awaited with Wait.until. Local input checks are asserted straight after the click.
 */
package com.mivenia.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import core.common.base.cache.DataStore;
import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Login login;

    @Before
    public void open() throws Exception {
        ApiServer.start();
        // Permissions are granted before the activity is built, so the permission checks it makes
        // while being created already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        // Runs the work queued on the main thread, so a toast or view change posted by the click
        // is visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private void assertSignedInAs(String mobile) {
        // Peeks first, so the wait does not consume the intent that the next line reads.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, UserSession.instance.getMobile());
        assertFalse(UserSession.instance.getSkey().isEmpty());
        assertEquals("no", DataStore.getInstance(login).getString("need_login"));
        assertEquals("mobile", DataStore.getInstance(login).getString("authLoginType"));
    }

    private String sendCode(String mobile) {
        type(R.id.reg_mobile, mobile);
        click(R.id.reg_send_code);
        // Button text starting with 重新获取 shows that the countdown has started after the send.
        Wait.until(() -> ((Button) login.findViewById(R.id.reg_send_code)).getText().toString().startsWith("重新获取"));
        return ApiServer.codeFor(mobile);
    }

    @Test
    public void logsInWithMobileAndPassword() {
        type(R.id.login_mobile, "13800000001");
        // On the test server, member 13800000001 signs in with this password and, per the check
        // below, has uid 1001.
        type(R.id.login_code, "123456");
        click(R.id.login_submit_go);
        assertSignedInAs("13800000001");
        assertEquals("1001", UserSession.instance.getUid());
    }

    @Test
    public void wrongPasswordShowsTheServersWordsAndStays() {
        type(R.id.login_mobile, "13800000001");
        type(R.id.login_code, "000000");
        click(R.id.login_submit_go);
        Wait.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in leaves skey unstored, which UserSession reads back as an empty string.
        assertEquals("", UserSession.instance.getSkey());
    }

    @Test
    public void registersWithCodeAndInvite() {
        click(R.id.type_reg);
        String code = sendCode("13900000002");
        type(R.id.reg_code, code);
        type(R.id.reg_pass, "abcdef");
        type(R.id.reg_ycode, "M1001");
        click(R.id.reg_submit);
        assertSignedInAs("13900000002");
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        click(R.id.btn_get_pass);
        // Reset mode reuses the registration form and relabels its submit button as 重置.
        assertEquals("重置", ((TextView) login.findViewById(R.id.reg_submit)).getText().toString());
        String code = sendCode("13800000001");
        type(R.id.reg_code, code);
        type(R.id.reg_pass, "newpass1");
        click(R.id.reg_submit);
        assertSignedInAs("13800000001");
        // The test takes the first stored member to be 13800000001 and checks that the server kept
        // the new password.
        assertEquals("newpass1", ApiServer.state.getJSONArray("members").getJSONObject(0).getString("password"));
    }

    @Test
    public void countdownReachingZeroEnablesSendingAgain() {
        click(R.id.type_reg);
        String first = sendCode("13900000003");
        click(R.id.reg_send_code);
        // A second click while the countdown runs must not issue a new code.
        assertEquals(first, ApiServer.codeFor("13900000003"));
        // Shortens the countdown to one second, so the wait for the button's original label ends
        // quickly.
        Login.setCountdownMillis(login, 1000);
        Wait.until(() -> "发送验证码".equals(((Button) login.findViewById(R.id.reg_send_code)).getText().toString()));
        sendCode("13900000003");
    }

    @Test
    public void formsRefuseShortInput() {
        // Ten digits, one fewer than the other tests' numbers, is refused; the toasts here are
        // read without waiting, so each check runs on the click itself.
        type(R.id.login_mobile, "1380000000");
        click(R.id.login_submit_go);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.login_mobile, "13800000001");
        type(R.id.login_code, "123");
        click(R.id.login_submit_go);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());

        click(R.id.type_reg);
        type(R.id.reg_mobile, "13900000004");
        type(R.id.reg_code, "123");
        click(R.id.reg_submit);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // Four digits pass the code check, so the five-character password is what fails next.
        type(R.id.reg_code, "1234");
        type(R.id.reg_pass, "abcde");
        click(R.id.reg_submit);
        assertEquals("密码不能低于6位", ShadowToast.getTextOfLatestToast());
        type(R.id.reg_pass, "abcdef");
        type(R.id.reg_ycode, "M10");
        click(R.id.reg_submit);
        assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
