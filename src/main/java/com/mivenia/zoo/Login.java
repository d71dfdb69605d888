/*
 * Runs the phone-number sign-in screen, with one panel for login and a second panel shared by
 * registration and password reset. Tab and link clicks in onCreate swap which panel shows and
 * relabel the shared submit button, and that label later decides whether a registration or a reset
 * is sent. Each submit method checks the fields, shows a loading dialog and posts a JSON body to a
 * Member/... endpoint through the shared ConnectionManager. On success the callback fills the
 * UserSession and UserInfo singletons, writes two cache flags and opens HomeActivity. Sending a
 * verification code starts a Timer that ticks once a second and reports to countdownHandler, and
 * codeSendState blocks new sends until the count reaches zero.
 */
package com.mivenia.zoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.im.bean.UserInfo;
import com.mivenia.zoo.tools.ConnectionManager;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import core.common.base.cache.DataStore;
import d.z.a.n.MessageEvent;
import lib.sdk.core.model.UserSession;
import d.z.a.z.ToastUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import lib.permission.core.api.PermissionHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class Login extends Activity implements Handler.Callback {
    public static String sharePath;
    public UserSession session;
    /**
     * Set in onCreate before any view is wired; the response callbacks reach it through getCache
     * to record that login is no longer needed.
     */
    private DataStore cache;
    /**
     * Replaced on each submit; every response callback dismisses whichever dialog is current, if
     * it is still showing.
     */
    public LoadingDialog2 progressDialog;
    public UserSession helper;
    public ImageView preImage;
    public ImageView preImage2;
    private ArrayList<HashMap<String, Object>> items;
    private ArrayList<HashMap<String, Object>> otherItems;
    private String mobileText;
    private String codeText;
    private String passText;
    private String ycodeText;
    private String typeText;
    private Timer timer;
    public int status;
    private DataStore cacheHelper;
    private int counter = 0;
    private int position = 0;
    private boolean initialized = false;
    public static final String TAG = "Login";
    private static final String SHARE_ICON_PATH = "/share_icon_100.jpg";
    /**
     * Static, so one instance serves every Login activity, and each request names only a relative
     * endpoint such as "Member/gologin".
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Sent as login_type and chooses between password and verification-code messages in
     * submitLogin; in the shown code it keeps its starting value "pass".
     */
    private String loginType = "pass";
    public Handler handler = new Handler();

    /**
     * The message code the timer task gives each tick; countdownHandler ignores any other code.
     */
    private static final int MSG_COUNTDOWN = 0x65;
    /**
     * 1 means a code may be requested; 0 means a request or a countdown is running. Set back to 1
     * on a failed response or when the countdown reaches zero.
     */
    private int codeSendState = 1;
    /**
     * Milliseconds left in the resend countdown; 0 means idle, and the next tick then starts again
     * from 60000.
     */
    private long countdownMillis = 0;
    /**
     * The task and its Timer are built fresh by initCountdown for every countdown and dropped by
     * cancelCountdown.
     */
    private TimerTask countdownTask;
    private Timer countdownTimer;

    private static final long COUNTDOWN_PERIOD_MS = 9000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cache = DataStore.getInstance(this);
        setContentView(R.layout.activity_login);
        // Asks for the three permissions under request code 100 each time the screen is created.
        PermissionHelper.requestPermissions(this, 100,
                new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.REQUEST_INSTALL_PACKAGES"});
        cache.remove("mcache_loading");
        TextView loginTab = (TextView) findViewById(R.id.type_login);
        TextView regTab = (TextView) findViewById(R.id.type_reg);
        TextView submitButton = (TextView) findViewById(R.id.reg_submit);
        ImageView imagePre = (ImageView) findViewById(R.id.image_pre);
        ImageView imagePre2 = (ImageView) findViewById(R.id.image_pre2);

        // The login tab shows the login panel, hides the shared panel and makes the login tab 24
        // and bold. It also restores the "注册" label, which the reset link may have changed.
        findViewById(R.id.type_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rel_login).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_reg).setVisibility(View.GONE);
                regTab.setText("注册");
                submitButton.setText("注册");
                imagePre.setVisibility(View.VISIBLE);
                imagePre2.setVisibility(View.GONE);
                loginTab.setTextSize(24);
                loginTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                regTab.setTextSize(20);
                regTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });

        // The register tab shows the shared panel together with its invite-code rows and resets
        // the label to "注册", so the submit button goes to submitRegister.
        findViewById(R.id.type_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rel_login).setVisibility(View.GONE);
                findViewById(R.id.rel_reg).setVisibility(View.VISIBLE);
                regTab.setText("注册");
                submitButton.setText("注册");
                findViewById(R.id.rel_reg_line).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_reg_ycode).setVisibility(View.VISIBLE);
                findViewById(R.id.reg_ycode).setVisibility(View.VISIBLE);
                imagePre.setVisibility(View.GONE);
                imagePre2.setVisibility(View.VISIBLE);
                loginTab.setTextSize(20);
                loginTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                regTab.setTextSize(24);
                regTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });

        LinearLayout tiguanView = (LinearLayout) findViewById(R.id.rel_reg);

        // The underlined reset link reuses the registration panel, hides its invite-code rows and
        // relabels the button "重置", which sends the next submit to submitResetPassword.
        Button resetLogin = (Button) findViewById(R.id.btn_get_pass);
        resetLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rel_reg_line).setVisibility(View.GONE);
                findViewById(R.id.rel_reg_ycode).setVisibility(View.GONE);
                regTab.setText("重置");
                submitButton.setText("重置");
                findViewById(R.id.reg_ycode).setVisibility(View.GONE);
                findViewById(R.id.rel_login).setVisibility(View.GONE);
                findViewById(R.id.rel_reg).setVisibility(View.VISIBLE);
                imagePre.setVisibility(View.GONE);
                imagePre2.setVisibility(View.VISIBLE);
                loginTab.setTextSize(20);
                loginTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                regTab.setTextSize(24);
                regTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });

        // Hides only the shared panel; the tab styling and the login panel are left as they are.
        Button closeReg = (Button) findViewById(R.id.reg_cancle);
        closeReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tiguanView.setVisibility(View.GONE);
            }
        });

        Button getCode = (Button) findViewById(R.id.reg_send_code);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode();
            }
        });

        TextView loginSubmit = (TextView) findViewById(R.id.login_submit_go);
        loginSubmit.setClickable(true);
        loginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });

        // The same button submits either a registration or a password reset, depending on its label
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is the only state the routing reads. For example, after the reset link
                // the text is "重置", so submitResetPassword runs; after a later tap on the register
                // tab it is "注册" again.
                if (submitButton.getText().toString().equals("注册")) {
                    submitRegister();
                } else {
                    submitResetPassword();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The context must be an Activity, or the cast throws. Nothing is done if no view has focus.
     */
    public static void closeSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (((Activity) context).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Checks the login fields, then posts them to Member/gologin. On success the callback fills
     * the session and leaves for HomeActivity; on failure it shows the server's message.
     */
    public void submitLogin() {
        closeSoftKeyboard(Login.this);

        EditText mobile = (EditText) findViewById(R.id.login_mobile);
        if (mobile.getText() == null) {
            ToastUtil2.show(this, "请输入手机号", 2);
            return;
        }
        // The number must be exactly 11 characters. A 10-digit entry is rejected here, and no
        // request is sent.
        if (mobile.getText().toString().length() != 11) {
            ToastUtil2.show(this, "请输入正确手机号", 2);
            return;
        }
        EditText pass = (EditText) findViewById(R.id.login_code);
        // The same field holds a password or a verification code depending on loginType. Only the
        // messages differ, since both need at least 4 characters.
        if (loginType.equals("pass")) {
            if (pass.getText() == null) {
                ToastUtil2.show(this, "请输入密码", 2);
                return;
            }
            if (pass.getText().toString().length() < 4) {
                ToastUtil2.show(this, "请输入正确的密码", 2);
                return;
            }
        } else {
            if (pass.getText() == null) {
                ToastUtil2.show(this, "请输入验证码", 2);
                return;
            }
            if (pass.getText().toString().length() < 4) {
                ToastUtil2.show(this, "请输入正确的验证码", 2);
                return;
            }
        }
        // Shown before the request and dismissed at the top of the response callback, whatever the
        // outcome.
        progressDialog = LoadingDialog2.show(this, "", true, true, null);
        try {
            // is_login "yes" marks an existing account, and the typed secret is sent under "code"
            // for both login types.
            JSONStringer data = new JSONStringer().object()
                    .key("is_login").value("yes")
                    .key("mobile").value(mobile.getText().toString())
                    .key("code").value(pass.getText().toString())
                    .key("login_type").value(loginType)
                    .endObject();

            connectionManager.postJsonRequest(data.toString(), "Member/gologin", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // "no" shows the server's "str" text. Any other non-null value counts as
                    // success, and a missing value only leaves the dialog dismissed.
                    String success = jsonMap.getString("success");
                    if (success != null) {
                        if (success.equals("no")) {
                            ToastUtil2.show(Login.this, jsonMap.getString("str"), 2);
                        } else {
                            // The typed number is stored first, then replaced by the response's
                            // "mobile" value two lines later.
                            UserSession.instance.setMobile(mobile.getText().toString());
                            UserSession.instance.setUid(jsonMap.getString("uid"));
                            UserSession.instance.setNickname(jsonMap.getString("nickname"));
                            UserSession.instance.setSsoId(jsonMap.getString("sso_id"));
                            UserSession.instance.setMobile(jsonMap.getString("mobile"));
                            UserSession.instance.setPassIm(jsonMap.getString("pass_im"));
                            UserSession.instance.setSkey(jsonMap.getString("skey"));
                            // Read as an int, unlike the other session fields.
                            UserSession.instance.setIsAuditing(jsonMap.getInt("is_auditing"));
                            UserSession.instance.setMcode(jsonMap.getString("mcode"));
                            // The chat identity takes its user id from the response's mobile and
                            // its signature from "im_sig".
                            UserInfo.getInstance().setUserId(jsonMap.getString("mobile"));
                            UserInfo.getInstance().setUserSig(jsonMap.getString("im_sig"));
                            // These two flags are the only cache writes on success; the values
                            // "no" and "mobile" are the same in all three submit callbacks.
                            getCache(Login.this).putString("need_login", "no");
                            getCache(Login.this).putString("authLoginType", "mobile");
                            // Goes through finishLogin to goHome, which starts HomeActivity and
                            // closes this screen.
                            finishLoginFlow(Login.this);
                        }
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
        }
    }

    /**
     * Uses the shared panel's fields, checked in the order number, code, then password, and posts
     * to Member/resetPass.
     */
    public void submitResetPassword() {
        closeSoftKeyboard(Login.this);
        EditText mobile = (EditText) findViewById(R.id.reg_mobile);
        if (mobile.getText() == null) {
            ToastUtil2.show(this, "请输入手机号", 2);
            return;
        }
        if (mobile.getText().toString().length() != 11) {
            ToastUtil2.show(this, "请输入正确手机号", 2);
            return;
        }
        EditText regCode = (EditText) findViewById(R.id.reg_code);
        if (regCode.getText() == null) {
            ToastUtil2.show(this, "请输入验证码", 2);
            return;
        }
        if (regCode.getText().toString().length() < 4) {
            ToastUtil2.show(this, "请输入正确的验证码", 2);
            return;
        }
        EditText regPass = (EditText) findViewById(R.id.reg_pass);
        if (regPass.getText() == null) {
            ToastUtil2.show(this, "请输入密码", 2);
            return;
        }
        // New passwords need 6 characters, stricter than the 4-character check in submitLogin.
        if (regPass.getText().toString().length() < 6) {
            ToastUtil2.show(this, "密码不能低于6位", 2);
            return;
        }
        progressDialog = LoadingDialog2.show(this, "", true, true, null);
        try {
            // is_login is "yes" as for login, but the new password goes under "password" and the
            // SMS code under "code"; no invite code is sent.
            JSONStringer data = new JSONStringer().object()
                    .key("is_login").value("yes")
                    .key("mobile").value(mobile.getText().toString())
                    .key("password").value(regPass.getText().toString())
                    .key("code").value(regCode.getText().toString()).endObject();

            connectionManager.postJsonRequest(data.toString(), "Member/resetPass", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String success = jsonMap.getString("success");
                    if (success != null) {
                        if (success.equals("no")) {
                            ToastUtil2.show(Login.this, jsonMap.getString("str"), 2);
                        } else {
                            UserSession.instance.setMobile(mobile.getText().toString());
                            UserSession.instance.setUid(jsonMap.getString("uid"));
                            UserSession.instance.setNickname(jsonMap.getString("nickname"));
                            UserSession.instance.setSsoId(jsonMap.getString("sso_id"));
                            // Unlike login and registration, the reset response does not set the
                            // mobile from the response or the auditing flag in UserSession.
                            UserSession.instance.setSkey(jsonMap.getString("skey"));
                            UserSession.instance.setMcode(jsonMap.getString("mcode"));
                            UserInfo.getInstance().setUserId(jsonMap.getString("mobile"));
                            UserInfo.getInstance().setUserSig(jsonMap.getString("im_sig"));
                            getCache(Login.this).putString("need_login", "no");
                            getCache(Login.this).putString("authLoginType", "mobile");
                            finishLoginFlow(Login.this);
                        }
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
        }
    }

    /**
     * Same field checks as a reset, plus an invite code, then posts to Member/reg.
     */
    public void submitRegister() {
        closeSoftKeyboard(Login.this);
        EditText mobile = (EditText) findViewById(R.id.reg_mobile);
        if (mobile.getText() == null) {
            ToastUtil2.show(this, "请输入手机号", 2);
            return;
        }
        if (mobile.getText().toString().length() != 11) {
            ToastUtil2.show(this, "请输入正确手机号", 2);
            return;
        }
        EditText regCode = (EditText) findViewById(R.id.reg_code);
        if (regCode.getText() == null) {
            ToastUtil2.show(this, "请输入验证码", 2);
            return;
        }
        if (regCode.getText().toString().length() < 4) {
            ToastUtil2.show(this, "请输入正确的验证码", 2);
            return;
        }
        EditText pass = (EditText) findViewById(R.id.reg_pass);
        if (pass.getText() == null) {
            ToastUtil2.show(this, "请输入密码", 2);
            return;
        }
        if (pass.getText().toString().length() < 6) {
            ToastUtil2.show(this, "密码不能低于6位", 2);
            return;
        }
        // The invite-code field is shown only by the register tab, and it is checked here to be at
        // least 4 characters.
        EditText ycode = (EditText) findViewById(R.id.reg_ycode);
        if (ycode.getText() == null) {
            ToastUtil2.show(this, "请输入邀请码", 2);
            return;
        }
        if (ycode.getText().toString().length() < 4) {
            ToastUtil2.show(this, "邀请码不正确", 2);
            return;
        }
        progressDialog = LoadingDialog2.show(this, "", true, true, null);
        try {
            // is_login "no" marks a new account; this is the only body carrying "ycode".
            JSONStringer data = new JSONStringer().object()
                    .key("is_login").value("no")
                    .key("mobile").value(mobile.getText().toString())
                    .key("password").value(pass.getText().toString())
                    .key("code").value(regCode.getText().toString())
                    .key("ycode").value(ycode.getText().toString())
                    .endObject();

            connectionManager.postJsonRequest(data.toString(), "Member/reg", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String success = jsonMap.getString("success");
                    if (success != null) {
                        if (success.equals("no")) {
                            ToastUtil2.show(Login.this, jsonMap.getString("str"), 2);
                        } else {
                            UserSession.instance.setMobile(mobile.getText().toString());
                            UserSession.instance.setUid(jsonMap.getString("uid"));
                            UserSession.instance.setNickname(jsonMap.getString("nickname"));
                            UserSession.instance.setSsoId(jsonMap.getString("sso_id"));
                            UserSession.instance.setSkey(jsonMap.getString("skey"));
                            // Registration and login set the auditing flag; reset does not.
                            UserSession.instance.setIsAuditing(jsonMap.getInt("is_auditing"));
                            UserSession.instance.setMcode(jsonMap.getString("mcode"));
                            UserInfo.getInstance().setUserId(jsonMap.getString("mobile"));
                            UserInfo.getInstance().setUserSig(jsonMap.getString("im_sig"));
                            getCache(Login.this).putString("need_login", "no");
                            getCache(Login.this).putString("authLoginType", "mobile");
                            finishLoginFlow(Login.this);
                        }
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
    }

    /**
     * Opens HomeActivity and finishes this activity so Back does not return to the sign-in screen.
     */
    private void navigateHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no more ticks are posted to countdownHandler for a destroyed
        // activity.
        cancelCountdown();
    }

    /**
     * Reached from every submit callback through the static finishLoginFlow.
     */
    private void finishLogin() {
        goHome();
    }

    private void goHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
        if (!event.type.equals("cancle")) {
            event.type.equals("redpoint");
        }
    }

    /**
     * Requests an SMS code for the number in the shared panel and, on success, starts the
     * 60-second resend countdown.
     */
    public void sendVerificationCode() {
        // While a request or a countdown is running the state is 0, so extra taps do nothing.
        if (codeSendState != 1) {
            return;
        }

        // Reads reg_mobile, not login_mobile, so the code is requested for the number typed in the
        // registration or reset panel.
        EditText regMobile = (EditText) findViewById(R.id.reg_mobile);
        if (regMobile.getText() == null) {
            ToastUtil2.show(this, "请输入手机号", 2);
            return;
        }
        if (regMobile.getText().toString().length() != 11) {
            ToastUtil2.show(this, "请输入正确手机号", 2);
            return;
        }
        // Set before the request goes out, so taps made while it is pending return at the gate
        // above.
        codeSendState = 0;
        try {
            JSONStringer data =new JSONStringer().object()
                    .key("mobile").value(regMobile.getText().toString())
                    .key("can_reg").value("2")
                    .endObject();

            connectionManager.postJsonRequest(data.toString(), "Member/getcode", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    String success = jsonMap.getString("success");
                    if (success.equals("yes")) {
                        codeSendState = 0;
                        // A cancelled java.util.Timer cannot schedule again, and a TimerTask
                        // cannot be scheduled twice. For that reason both are discarded and
                        // rebuilt before scheduling.
                        cancelCountdown();
                        initCountdown();
                        // Delay 0 and period 1000, so the first tick sets 60000 at once and later
                        // ticks subtract 1000 each second.
                        getCountdownTimer(Login.this).schedule(getCountdownTask(Login.this), 0, 1000);
                    } else {
                        // A failed request reopens the gate so the user can try again at once.
                        codeSendState = 1;
                    }
                    // The server's "str" text is shown whether the request worked or not.
                    ToastUtil2.show(Login.this, jsonMap.getString("str"), 1);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so ticks posted from the Timer
     * thread are handled there and may touch views.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN) {
                long millis = (long) msg.obj;
                // Whole seconds for the label. For example, 59000 ms shows "重新获取(59)" and 60000
                // shows 60.
                long second = millis / 1000;
                Button mBtnVerification = (Button) findViewById(R.id.reg_send_code);
                mBtnVerification.setText("重新获取(" + second + ")");
                // The tick that brings the count to 0 first sets "(0)", then at once replaces the
                // label with "发送验证码".
                if (millis <= 0) {
                    mBtnVerification.setText("发送验证码");
                    // Stops the ticks and returns the count to its idle 0 and the gate to 1, so a
                    // new code can be requested.
                    getCountdownTimer(Login.this).cancel();
                    setCountdownMillis(Login.this, 0);
                    setCodeSendState(Login.this, 1);
                }
            }
        }
    };

    /**
     * Nulls each reference after cancelling, so calling it again, as onDestroy may, does nothing.
     */
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    // Counts down from 60 seconds in one-second steps, reporting each value to countdownHandler
    public void initCountdown() {
        // Runs on the Timer's own thread and only updates the count and posts a message; the
        // button is changed by countdownHandler.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // From idle, the first run sets 60000. Each later run subtracts 1000, so the 61st
                // run reaches 0 and ends the countdown.
                if (getCountdownMillis(Login.this) == 0) {
                    setCountdownMillis(Login.this, 60000L);
                } else {
                    setCountdownMillis(Login.this, getCountdownMillis(Login.this) - 1000);
                }
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                // Stored as a boxed Long, which the handler casts back to long.
                msg.obj = getCountdownMillis(Login.this);
                countdownHandler.sendMessage(msg);
            }
        };
        // Only created here; sendVerificationCode schedules the task on it.
        countdownTimer = new Timer();
    }

    /**
     * These static accessors take the activity as an argument and give the timer task, the handler
     * and the callbacks access to its private countdown and cache state.
     */
    public static TimerTask getCountdownTask(Login activity) {
        return activity.countdownTask;
    }

    public static Timer getCountdownTimer(Login activity) {
        return activity.countdownTimer;
    }

    public static long getCountdownMillis(Login activity) {
        return activity.countdownMillis;
    }

    /**
     * Returns the value it stored, so a caller can use the assignment as an expression.
     */
    public static long setCountdownMillis(Login activity, long millis) {
        activity.countdownMillis = millis;
        return millis;
    }

    public static int setCodeSendState(Login activity, int state) {
        activity.codeSendState = state;
        return state;
    }

    public static void finishLoginFlow(Login activity) {
        activity.finishLogin();
    }

    public static DataStore getCache(Login activity) {
        return activity.cache;
    }

    /**
     * Returning false tells any Handler using this callback that the message was not consumed, so
     * that Handler's own handleMessage still runs.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
