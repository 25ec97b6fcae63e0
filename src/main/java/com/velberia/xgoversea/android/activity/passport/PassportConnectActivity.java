/*
 * Binds an existing passport account, given by ID and password, through AccountRemoteSource, and
 * the outcome comes back through BindAccountCallback. On success the screen closes and passes the
 * response to BindManager. After the error for five wrong passwords, the user is sent to captcha
 * login in bind mode. The register button opens registration in bind mode, and the close icon
 * reports a cancelled login to CallbackDispatcher.
 */
package com.velberia.xgoversea.android.activity.passport;

import account.model.SdkCredentials;
import app.account.presenter.AccountRemoteSource;
import app.callback.DialogAction;
import app.login.BindManager;
import app.sdk.core.CallbackDispatcher;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.DialogUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.ResourceUtils;
import app.user.callback.BindAccountCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;

public class PassportConnectActivity extends ActionBarActivity implements BindAccountCallback {

    private Button registerButton;
    private Button loginButton;
    private EditText passportIdInput;
    private EditText passwordInput;
    private LoadingDialog progressDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.oversea_activity_passport_connect, getString(R.string.connect_account));
    }

    @Override
    public void initViews() {
        super.initViews();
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
    }

    /**
     * The loading dialog is shown before sending, and both bind callbacks dismiss it. Input is
     * sent as typed, with an empty string as the second argument.
     */
    private void submitAccountBind() {
        progressDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "logging_in")));

        String passportId = passportIdInput.getText().toString();
        String password = passwordInput.getText().toString();
        SdkCredentials credentials = new SdkCredentials(passportId, password);
        AccountRemoteSource.getInstance().bindSeasunAccount(credentials, "", this);
    }

    @Override
    public void onBindSuccess(BindResponse bindResponse) {
        progressDialog.dismiss();

        // Unlike PassportLoginByCaptchaActivity in bind mode, this screen closes itself on a bind
        // success.
        finish();

        // 处理绑定结果
        BindManager.getInstance().onBindSuccess(bindResponse);

        TraceReporter.getInstance(this).trackLogin(ResultStatus.success, "ks", "bindAcc");
    }

    @Override
    public void onBindFailure(int code, String msg, BindResponse response) {
        progressDialog.dismiss();

        // After five wrong passwords, the dialog's button leads to captcha login with the typed ID
        // and isBind set, so that screen retries the bind rather than a login.
        if (code == ErrorCode.PASSPORT_PWD_ERROR_5TIMES) {
            DialogUtils.showTipsWithCallback(PassportConnectActivity.this, msg, new DialogAction() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(PassportConnectActivity.this, PassportLoginByCaptchaActivity.class);
                    intent.putExtra("passportId", passportIdInput.getText().toString());
                    intent.putExtra("isBind", true);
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
        if (v.getId() == loginButton.getId()) {
            submitAccountBind();
        } else if (v.getId() == registerButton.getId()) {
            Intent intent = new Intent(this, PassportRegisterActivity.class);
            // Registration is opened with isBind set, as in PassportConnectTipsActivity.
            intent.putExtra("isBind", true);
            startActivity(intent);
        } else if (v.getId() == rightImage.getId()) {
            // rightImage comes from ActionBarActivity; tapping it reports a cancelled login, here
            // with no trace event, unlike the login screens.
            CallbackDispatcher.getInstance().notifyLoginCancel();
        }
    }
}
