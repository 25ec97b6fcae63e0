/*
 * Second step of password recovery: the user enters the code sent to the email from the intent,
 * plus a new password, and the screen submits them to AccountPresenter.changePassword. Results
 * come back through the UserLoginCallback methods. These dismiss the loading dialog and record
 * trace events. On success they also post a LoginResult and open the success screen. A
 * CountdownHandler keeps the resend link disabled for about five minutes after each send, starting
 * on entry and again whenever a resend succeeds; the handler and the activity share the
 * secondsLeft counter.
 */
package com.velberia.xgoversea.android.activity.passport;

import app.account.presenter.AccountPresenter;
import app.sdk.util.LoadingDialog;
import app.sdk.util.DialogUtils;
import app.sdk.util.ResourceUtils;
import app.user.callback.ForgotPasswordCallback;
import app.user.callback.UserLoginCallback;
import app.model.LoginResult;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import account.model.AccessTokenInfo;
import account.model.ClientCredentials;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;
import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class PassportChangePwdActivity extends ActionBarActivity implements UserLoginCallback, ForgotPasswordCallback {

    private Button confirmButton;
    private TextView emailLabel;
    private EditText passwordInput;
    private EditText captchaInput;
    protected TextView captchaButton;
    /**
     * Address the code was sent to, taken from the "email" extra; it is shown in the label and
     * reused for both the change request and resends.
     */
    private String email;
    private LoadingDialog progressDialog = new LoadingDialog();

    /**
     * Remaining seconds of the resend cooldown; only CountdownHandler writes it.
     */
    private int secondsLeft = 0;
    /**
     * Created in startCountdown during onCreate, so it is non-null by the time any callback or
     * onDestroy uses it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(logTag, "onCreate");
        // Set before initPage; initViews formats this field into the label.
        email = getIntent().getStringExtra("email");
        initPage(R.layout.oversea_passport_change_pwd, getString(R.string.retrieve_password));
        // The countdown starts at once because reaching this screen means a code was just sent.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // A null token clears every pending message, so no delayed tick touches the views
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        confirmButton = findViewById(R.id.bt_confirm);
        passwordInput = findViewById(R.id.et_password);
        captchaInput = findViewById(R.id.et_captcha);
        captchaButton = findViewById(R.id.tv_get_captcha);
        emailLabel = findViewById(R.id.tv);
        Log.d(getLocalClassName(), "email:" + email);
        // The label's layout text serves as the format pattern, and the email is filled into it.
        emailLabel.setText(String.format(emailLabel.getText().toString(), email));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        confirmButton.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
    }

    /**
     * Sends the email, new password and code as typed, with no local checks; the loading dialog
     * stays up until onUserSuccess or onUserFailure dismisses it.
     */
    private void submitChangePassword() {
        String password = passwordInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        AccessTokenInfo info = new AccessTokenInfo(email, password, captcha);
        progressDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "loading")));
        AccountPresenter.getInstance().changePassword(this, info);
    }

    @Override
    public void onUserSuccess(UserResponse userInfo) {
        progressDialog.dismiss();

        // 广播LoginResult
        LoginResult result = new LoginResult(0, userInfo);
        // Code 0 marks success for LoginResult subscribers; this activity does not finish itself
        // and stays under the success screen.
        EventBus.getDefault().post(result);

        Intent intent = new Intent(this, PassportChangePwdSuccessActivity.class);
        startActivity(intent);
        TraceReporter.getInstance(this).trackEventWithStatus("ksForgotPwd", ResultStatus.success);
        TraceReporter.getInstance(this).trackLogin(ResultStatus.success, "ks", "forgotPwd");
    }

    @Override
    public void onUserFailure(int code, String msg) {
        progressDialog.dismiss();
        TraceReporter.getInstance(this).trackEventWithStatus("ksForgotPwd", ResultStatus.failure);
        TraceReporter.getInstance(this).trackLogin(ResultStatus.failure, "ks", "forgotPwd");
        DialogUtils.showTips(this, msg);
        // An expired code ends the cooldown early: pending ticks (what 2) are dropped and message
        // 3 re-enables the resend link right away.
        if (code == ErrorCode.FORGOT_CAPTCHA_EXPIRED) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == confirmButton.getId()) {
            submitChangePassword();
        } else if (v.getId() == captchaButton.getId()) {
            // Resend sends only the email, with null as the second field; a successful resend
            // restarts the countdown through onForgotSuccess.
            ClientCredentials credentials = new ClientCredentials(email, null);
            AccountPresenter.getInstance().forgotPassword(this, credentials);
        }
    }

    private void startCountdown() {
        handler = new CountdownHandler(this);
        handler.sendEmptyMessage(1);
    }

    /**
     * Drives the cooldown with three message codes: 1 starts it, 2 is a one-second tick, and 3
     * restores the link. The activity is held weakly so a destroyed screen can be collected even
     * while delayed ticks are queued, and each message is ignored once the activity is gone.
     */
    public static class CountdownHandler extends Handler {
        final WeakReference<PassportChangePwdActivity> activityRef;

        public CountdownHandler(PassportChangePwdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Context.getColor(int) in case 3 needs API 23, which RequiresApi records; the lint
         * suppression covers String.format without an explicit Locale.
         */
        @SuppressLint("DefaultLocale")
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PassportChangePwdActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    // Example: 300 is set and at once cut to 299, so the first text is "Retry in
                    // 299s". Ticks then count down one per second until 1 schedules message 3,
                    // about 299 seconds after the start.
                    activity.secondsLeft = 5 * 60;
                    activity.secondsLeft--;
                    activity.captchaButton.setText(String.format("Retry in %ds", activity.secondsLeft));
                    // Made unclickable during the cooldown so onClick cannot resend.
                    activity.captchaButton.setClickable(false);
                    activity.captchaButton.setTextColor(Color.GRAY);
                    sendEmptyMessageDelayed(2, 1000);
                }
                break;
                case 2: {
                    activity.secondsLeft--;
                    activity.captchaButton.setText(String.format("Retry in %ds", activity.secondsLeft));
                    // Stops at 1 rather than 0: the last value shown is 1s, and message 3 follows
                    // a second later.
                    if (activity.secondsLeft == 1) {
                        sendEmptyMessageDelayed(3, 1000);
                    } else {
                        sendEmptyMessageDelayed(2, 1000);
                    }
                }
                break;
                case 3: {
                    activity.captchaButton.setText(activity.getString(ResourceUtils.getStringId(activity, "get_captcha_again")));
                    activity.captchaButton.setTextColor(activity.getColor(ResourceUtils.getColorId(activity, "oversea_color_blue_normal")));
                    activity.captchaButton.setClickable(true);
                }
                break;
            }
        }
    }

    @Override
    public void onForgotSuccess(ForgotPasswordResponse response) {
        // A successful resend restarts the cooldown from the top.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onForgotFailure(int code, String msg, String response) {
        // A failed resend only shows the message; the link stays as the countdown left it.
        DialogUtils.showTips(this, msg);
    }
}
