/*
 * A password-change screen. It shows the session's mobile number, asks the server for a
 * verification code through Member/getMobileCode, and posts the new password with that code to
 * Member/resetPass. The canSendCode flag stops code requests while one is pending or a countdown
 * is running. The countdown uses a java.util.Timer whose task changes remainingMillis on the timer
 * thread and posts each value to countdownHandler, which updates the send-code button.
 * cancelCountdown runs before every createCountdown and in onDestroy, so at most one timer ticks.
 */
package com.mivenia.zoo.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.ReboundScrollView;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import lib.sdk.core.model.UserSession;
import d.z.a.z.ToastUtil2;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class MypassEdit extends ConnectionManager {
    public LayoutInflater inflater;
    public HashMap<String, Object> dataMap;
    private Button submitButton;
    private Button backButton;
    private ReboundScrollView scrollView;
    /**
     * A value of 1 allows a code request and 0 blocks it. Only a failed response or the end of the
     * countdown sets it back to 1.
     */
    private int canSendCode = 1;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Milliseconds left on the countdown. The value 0 also means "not started", so the first tick
     * sets it to 60000 instead of subtracting.
     */
    private long remainingMillis = 0;
    private static final long TIMEOUT_MILLIS = 9000L;
    private static final int MSG_TICK = 101;
    /**
     * Built without an explicit Looper, so it handles messages on the thread that constructed the
     * activity. The button text is changed here, while the Timer thread only posts values.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                long tickTime = (Long) msg.obj;
                // Integer division floors the value, so 59000 ms becomes 59 and the button counts
                // from 60 down to 0.
                long tickSec = tickTime / 1000;
                Button tickView = (Button) findViewById(R.id.reg_send_code);
                tickView.setText("重新获取(" + tickSec + ")");

                // At 0 the label returns to its original text and the timer stops. remainingMillis
                // goes back to the 0 marker so the next countdown restarts at 60000, and sending
                // is allowed again.
                if (tickTime <= 0) {
                    tickView.setText("发送验证码");
                    countdownTimer.cancel();
                    remainingMillis = 0;
                    canSendCode = 1;
                }
            }
        }
    };

    /**
     * 创建定时器
     */
    public void createCountdown() {
        // Runs once a second: the first tick sets 60000 and each later tick subtracts 1000, so the
        // 61st tick posts 0 and the handler ends the countdown.
        countdownTask = new TimerTask() { // 倒计时
            public void run() {

                if (remainingMillis == 0) {
                    remainingMillis = 60000;
                } else {
                    remainingMillis -= 1000;
                }

                Message message = new Message();
                message.what = MSG_TICK;
                message.obj = remainingMillis;
                countdownHandler.sendMessage(message);
            }
        };

        // A new Timer is made each time because a cancelled java.util.Timer cannot schedule again,
        // and a TimerTask can be scheduled only once.
        countdownTimer = new Timer();
    }


    private void initViews() {

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("修改密码");


        /*--------------回退按钮------------------*/
        Button headerBackButton = (Button) findViewById(R.id.header_left_btn);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView mobileTextView = (TextView) findViewById(R.id.reg_mobile);
        mobileTextView.setText("" + UserSession.instance.getMobile());

        /*-------验证码按钮------*/
        Button codeButton1 = (Button) findViewById(R.id.reg_send_code);
        codeButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendCode();
            }
        });

        /*---------提交按钮------*/
        Button regButton = (Button) findViewById(R.id.reg_submit);
        regButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });


    }


    public void submit() {

        /*-----验证码-----*/
        EditText codeEditText = (EditText) findViewById(R.id.reg_code);
        // The code is checked before the password and the first failure stops with a toast. A code
        // needs at least 4 characters (so "123" is rejected) and a password at least 6.
        if (codeEditText.getText() == null) {
            ToastUtil2.show(this, "请输入验证码",2);
            return;
        }

        if (codeEditText.getText().toString().length() < 4) {
            ToastUtil2.show(this, "请输入正确的验证码",2);
            return;
        }

        /*-----密码-----*/
        EditText passEditText = (EditText) findViewById(R.id.reg_pass);
        if (passEditText.getText() == null) {
            ToastUtil2.show(this, "请输入密码",2);
            return;
        }

        if (passEditText.getText().toString().length() < 6) {
            ToastUtil2.show(this, "密码不能低于6位" ,2);
            return;
        }


        /*------------验证完毕----------------*/
        loadingDialog = LoadingDialog2.show(this,"", true, true, null);
        try {
            // The body sets is_login to editpass and adds the password and code as typed. A
            // JSONException is only printed and any other exception is caught silently.
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("is_login").value("editpass");
            stringer.key("password").value(passEditText.getText().toString());
            stringer.key("code").value(codeEditText.getText().toString());
            stringer.endObject();

            postJsonRequest(stringer.toString(), "Member/resetPass", new JsonCallback() {
                @Override
                public void onResponse(JsonMap rootMap, Exception info) {



                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }


                    // A success of no keeps the screen open and toasts the server's str text. Any
                    // other non-null value closes the screen, and a missing success field leaves
                    // it open with no message.
                    String success = rootMap.getString("success");
                    if (success != null) {

                        if (success.equals("no")) {
                            ToastUtil2.show(MypassEdit.this, rootMap.getString("str"), 2);
                        } else {
                            finish();
                        }
                    }
                }
            });

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

        }

    }

    /**
     * Cancels and drops both the Timer and its task; the null checks let it run when no countdown
     * exists.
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

    public void sendCode() {

        if (canSendCode != 1) {
            return;
        }

        // Cleared before the request so a second tap while this one is pending returns at the
        // guard above.
        canSendCode = 0;


        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("can_reg").value("2");
            stringer.endObject();
            postJsonRequest(stringer.toString(), "Member/getMobileCode", new JsonCallback() {
                @Override
                public void onResponse(JsonMap rootMap, Exception info) {
                    // On yes the old countdown is torn down and a new one starts at once with
                    // 1-second ticks; any other value re-enables sending. The str message is
                    // toasted in both cases.
                    if (rootMap.getString("success").equals("yes")) {
                        canSendCode = 0;
                        cancelCountdown();
                        createCountdown();
                        countdownTimer.schedule(countdownTask, 0, 1000);
                    } else {
                        canSendCode = 1;
                    }
                    ToastUtil2.show(MypassEdit.this, rootMap.getString("str"),1);
                }
            });
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception e) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(MypassEdit.this).inflate(R.layout.activity_mypass_edit, null);
        setContentView(view);
        scrollView = (ReboundScrollView) findViewById(R.id.main_scroll);
        scrollView.smoothScrollTo(0, 0);


        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick reaches the handler after the screen is destroyed.
        cancelCountdown();
    }
}
