/*
 * Passport login by ID and password through AccountPresenter.loginAccount, with results arriving
 * through UserInfoCallback. Besides the login button, the screen links to password recovery and to
 * registration (tracked as ksClickRegister). Its close icon reports a cancelled login to both
 * TraceReporter and CallbackDispatcher. The five-wrong-passwords error switches the user to
 * PassportLoginByCaptchaActivity, which repeats the login with an image captcha.
 */
package com.velberia.xgoversea.android.activity.passport;

import account.model.SdkCredentials;
import app.account.presenter.AccountPresenter;
import app.callback.DialogAction;
import app.model.LoginResult;
import app.sdk.core.CallbackDispatcher;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.DialogUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.ResourceUtils;
import app.user.callback.UserInfoCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * Passport ID and password login. Success is posted as a LoginResult, and this screen does
 * not finish itself.
 */
public class PassportLoginActivity extends ActionBarActivity implements UserInfoCallback {

    private TextView forgotPwdLink;
    private Button registerButton;
    private Button loginButton;
    private EditText passportIdInput;
    private EditText passwordInput;
    private LoadingDialog progressDialog = new LoadingDialog();
    /**
     * The same object as this, set in onCreate and passed to the navigation helpers.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        initPage(R.layout.oversea_passport_login_view, getString(R.string.passport_login));
    }

    @Override
    public void initViews() {
        super.initViews();
        forgotPwdLink = findViewById(R.id.tv_forget_pwd);
        registerButton = findViewById(R.id.bt_register);
        loginButton = findViewById(R.id.bt_login);
        passportIdInput = findViewById(R.id.et_passport_id);
        passwordInput = findViewById(R.id.et_password);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPwdLink.setOnClickListener(this);
    }

    private void openForgotPwd(Activity activity) {
        Intent intent = new Intent(activity, PassportForgotPwdActivity.class);
        activity.startActivity(intent);
    }

    private void openRegister(Activity activity) {
        TraceReporter.getInstance(activity).trackEvent("ksClickRegister");
        Intent intent = new Intent(activity, PassportRegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The loading dialog stays up until onSuccess or onLoginFailure dismisses it; input is sent
     * unchecked.
     */
    private void submitLogin() {
        progressDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "logging_in")));

        String passportId = passportIdInput.getText().toString();
        String password = passwordInput.getText().toString();
        SdkCredentials credentials = new SdkCredentials(passportId, password);
        AccountPresenter.getInstance().loginAccount(this, credentials);
    }

    @Override
    public void onSuccess(UserResponse response) {
        progressDialog.dismiss();
        TraceReporter.getInstance(this).trackLogin(ResultStatus.success, "ks", "account");
        LoginResult result = new LoginResult(0, response);
        // Code 0 with the user response is the success LoginResult; subscribers on the default
        // EventBus take over from here.
        EventBus.getDefault().post(result);
    }

    @Override
    public void onLoginFailure(int code, String msg) {
        progressDialog.dismiss();
        // Unlike the success trace, the failure trace carries the server message.
        TraceReporter.getInstance(this).trackLoginDetail(ResultStatus.failure, "ks", "account", msg);

        // On the five-wrong-passwords code, the dialog's button opens captcha login with the typed
        // ID and no isBind extra, so that screen logs in rather than binds. Other codes only show
        // the message.
        if (code == ErrorCode.PASSPORT_PWD_ERROR_5TIMES) {
            DialogUtils.showTipsWithCallback(PassportLoginActivity.this, msg, new DialogAction() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(PassportLoginActivity.this, PassportLoginByCaptchaActivity.class);
                    intent.putExtra("passportId", passportIdInput.getText().toString());
                    startActivity(intent);
                }
            });
        } else {
            DialogUtils.showTips(this, msg);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == forgotPwdLink.getId()) {
            openForgotPwd(activity);
        } else if (id == registerButton.getId()) {
            openRegister(activity);
        } else if (id == loginButton.getId()) {
            submitLogin();
        } else if (id == rightImage.getId()) {
            // The close icon counts as a user cancel: it is traced as cancelled and then reported
            // to CallbackDispatcher.
            TraceReporter.getInstance(this).trackLogin(ResultStatus.cancelled, "ks", "account");
            CallbackDispatcher.getInstance().notifyLoginCancel();
        }
    }
}
