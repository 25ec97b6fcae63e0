/*
 * Second step of passport sign-up: it takes the emailed code and a password for the passport id
 * passed in the intent, then registers a new account or binds one, depending on the isBind extra.
 * onCreate reads the extras, builds the page and starts a resend countdown. CaptchaHandler drives
 * that countdown with message 1 (restart), 2 (one-second tick) and 3 (enable the resend link
 * again). The confirm button sends a PassportInfo through AccountPresenter. The outcome comes back
 * through onSuccess(UserResponse), which posts a LoginResult on EventBus, or through
 * onUserRequestFailure. The argument-less onSuccess restarts the countdown.
 */
package com.velberia.xgoversea.android.activity.passport;

import account.model.PassportInfo;
import account.model.Token;
import app.account.presenter.AccountPresenter;
import app.callback.DialogAction;
import app.model.LoginResult;
import app.overseas.dialog.CommonDialog;
import app.sdk.core.SdkConfig;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.DialogUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.LogUtils;
import app.sdk.util.ResourceUtils;
import app.user.callback.CancelableCallback;
import app.user.callback.UserCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册页视图
 */
public class PassportRegister2Activity extends ActionBarActivity implements UserCallback, CancelableCallback {

    private EditText passwordEdit;
    private EditText captchaEdit;
    private Button confirmButton;
    protected TextView captchaText;
    /**
     * Passport id taken from the intent; it is used for the hint text, both register calls and
     * code resends. It must be set before initViews runs, because initViews formats the hint with
     * it.
     */
    private String passportId;
    /**
     * Created in startCountdown. onUserRequestFailure and onSuccess() post to it without a null
     * check, so they rely on onCreate having already called startCountdown.
     */
    private Handler handler;
    private TextView hintText;
    /**
     * Seconds left before the resend link is enabled again. Case 1 of CaptchaHandler sets it back
     * to 300 on every restart, so this initial value only matters until the first message runs.
     */
    private int countdownSeconds = 300;
    private LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * True when the isBind extra asks for a bind; it selects registerBind over registerAccount and
     * the sign_up_bind title.
     */
    private boolean bindMode;

    @Override
    public void initViews() {
        super.initViews();
        confirmButton = findViewById(ResourceUtils.getIdId(this, "bt_confirm"));
        passwordEdit = findViewById(ResourceUtils.getIdId(this, "et_password"));
        captchaEdit = findViewById(ResourceUtils.getIdId(this, "et_captcha"));
        captchaText = findViewById(ResourceUtils.getIdId(this, "tv_get_captcha"));
        hintText = findViewById(ResourceUtils.getIdId(this, "tv"));
        // The layout text is used as a format pattern, and the passport id fills its placeholder;
        // for a pattern with one %s, the id appears where %s was.
        hintText.setText(String.format(hintText.getText().toString(), passportId));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        confirmButton.setOnClickListener(this);
        captchaText.setOnClickListener(this);
    }

    @Override
    public void onFailure(int err, String msg) {
        // Shows msg as a tip only; the loading dialog is not touched here.
        DialogUtils.showTips(this, msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == confirmButton.getId()) {
            // The loading dialog is dismissed in onSuccess or onUserRequestFailure.
            loadingDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "loading")));
            // Input is not checked on this screen; empty code or password fields go to the
            // presenter as empty strings.
            String captcha = captchaEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            PassportInfo info = new PassportInfo(passportId, password, captcha);
            if (bindMode) {
                AccountPresenter.getInstance().registerBind(this, info);
            } else {
                AccountPresenter.getInstance().registerAccount(this, info);
            }
        } else if (v.getId() == captchaText.getId()) {
            // Resends use the same passport id. Message 1 marks this link unclickable until case 3
            // sets it clickable again.
            Token request = new Token(passportId);
            AccountPresenter.getInstance().sendEmailCode(this, request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are put by PassportRegisterActivity.onSuccess. isBind defaults to false.
        passportId = getIntent().getStringExtra("passportId");
        bindMode = getIntent().getBooleanExtra("isBind", false);
        if (bindMode) {
            initPage(ResourceUtils.getLayoutId(this, "oversea_passport_register2_view"), SdkConfig.getInstance().getStringResource("sign_up_bind"));
        } else {
            initPage(ResourceUtils.getLayoutId(this, "oversea_passport_register2_view"),  SdkConfig.getInstance().getStringResource("sign_up_account"));
        }
        // Starts counting at once, treating the code requested by PassportRegisterActivity just
        // before this screen opened as freshly sent.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token matches every pending message, so the tick chain stops and no later
            // message touches this activity's views.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startCountdown() {
        // A new handler is made on each call. Its weak reference lets the activity be collected
        // while delayed messages are still queued.
        handler = new CaptchaHandler(this);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(UserResponse result) {
        loadingDialog.dismiss();
        // Result code 0 wraps the server response; any subscriber to LoginResult on the default
        // EventBus receives it.
        LoginResult loginResult = new LoginResult(0, result);
        EventBus.getDefault().post(loginResult);
        TraceReporter.getInstance(this).trackEventWithStatus("ksRegister", ResultStatus.success);
        TraceReporter.getInstance(this).trackLogin(ResultStatus.success, "ks", "register");
    }


    @Override
    public void onUserRequestFailure(int err, String msg) {
        loadingDialog.dismiss();
        TraceReporter.getInstance(this).trackEventWithStatusAndMessage("ksRegister", ResultStatus.failure, msg);
        // Error 214 opens the invalid password dialog instead of the plain tip.
        if (err == ErrorCode.INVALID_PASSWORD_FORMAT) {
            showInvalidPasswordDialog(this);
        } else {
            DialogUtils.showTips(this, msg);
            // An expired code cancels the next tick and posts message 3, so the resend link is
            // enabled right away instead of after the rest of the countdown.
            if (err == ErrorCode.FORGOT_CAPTCHA_EXPIRED) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Message 1 restarts the countdown from 300 and drops any pending tick.
        handler.sendEmptyMessage(1);
    }

    /**
     * Shows the invalid password format notice.
     */
    public void showInvalidPasswordDialog(Activity activity) {
        LogUtils.logDebug(logTag, "Prepare to restore account");
        String title = SdkConfig.getInstance().getStringResource("tips");
        String msg = SdkConfig.getInstance().getStringResource("invalid_password_format");
        String leftStr = SdkConfig.getInstance().getStringResource("btn_cancel");
        String rightStr = SdkConfig.getInstance().getStringResource("btn_confirm");
        CommonDialog dialog = new CommonDialog(activity);
        // Only the right button shows, labelled btn_confirm. Its listener does nothing itself.
        dialog.hideLeftButton();
        dialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {

            }
        });
        // The left label is still passed even though its button was hidden above.
        dialog.showDialogCancelable(title, msg, leftStr, rightStr, true);
    }

    public static class CaptchaHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a destroyed activity alive; handleMessage drops
         * messages once the reference is cleared.
         */
        final WeakReference<PassportRegister2Activity> activityRef;

        public CaptchaHandler(PassportRegister2Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PassportRegister2Activity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 1:
                    // Reset, then decrement, so the first text reads "Retry in 299s". A pending tick
                    // is dropped, so only one chain counts down.
                    removeMessages(2);
                    activity.countdownSeconds = 300;
                    activity.countdownSeconds--;
                    activity.captchaText.setText(String.format("Retry in %ds", activity.countdownSeconds));
                    activity.captchaText.setClickable(false);
                    activity.captchaText.setTextColor(Color.GRAY);
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    // Timeline: message 1 shows 299 at 0s, and each tick a second later subtracts
                    // one. The value 1 is therefore shown at 298s, and message 3 runs at 299s.
                    activity.countdownSeconds--;
                    // Unlike case 1, which uses a fixed English text, ticks take their wording
                    // from the retry_in string resource with the seconds as the argument.
                    activity.captchaText.setText(String.format(activity.getString(ResourceUtils.getStringId(activity, "retry_in")), activity.countdownSeconds));
                    if (activity.countdownSeconds == 1) {
                        sendEmptyMessageDelayed(3, 1000);
                    } else {
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    // Sets the text, colour and clickable state back, undoing case 1, so the link
                    // can request a new code.
                    activity.captchaText.setText(activity.getResources().getString(ResourceUtils.getStringId(activity, "get_captcha_again")));
                    activity.captchaText.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "oversea_color_blue_normal")));
                    activity.captchaText.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    }

}
