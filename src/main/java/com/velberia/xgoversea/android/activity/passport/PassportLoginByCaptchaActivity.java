/*
 * Retries a passport login or bind with an image captcha after too many wrong passwords. The
 * passport ID comes fixed from the intent. The isBind extra chooses between a bind through
 * AccountRemoteSource and a login through AccountPresenter, so results arrive through either
 * BindAccountCallback or UserInfoCallback. The captcha is fetched for the shown ID and refreshed
 * on each resume, on tap and after every failed attempt. TokenCallback delivers it as a base64
 * string, decoded into a single held Bitmap.
 */
package com.velberia.xgoversea.android.activity.passport;

import account.model.ProgressEntry;
import account.model.SdkCredentials;
import app.account.presenter.AccountPresenter;
import app.account.presenter.AccountRemoteSource;
import app.login.BindManager;
import app.model.LoginResult;
import app.sdk.core.CallbackDispatcher;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.BitmapUtils;
import app.sdk.util.DialogUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.ResourceUtils;
import app.user.callback.BindAccountCallback;
import app.user.callback.TokenCallback;
import app.user.callback.UserInfoCallback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import org.greenrobot.eventbus.EventBus;

public class PassportLoginByCaptchaActivity extends ActionBarActivity implements UserInfoCallback, TokenCallback,
        BindAccountCallback {

    private Button loginButton;
    private EditText passportIdInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private ImageView captchaImage;
    /**
     * ID from the "passportId" extra; it is copied into the locked input field, and later reads go
     * through that field.
     */
    private String passportId;
    private LoadingDialog progressDialog = new LoadingDialog();
    private Bitmap captchaBitmap = null;
    /**
     * True when opened with isBind, as PassportConnectActivity does; false when opened from
     * PassportLoginActivity.
     */
    private boolean bindMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passportId = getIntent().getStringExtra("passportId");
        bindMode = getIntent().getBooleanExtra("isBind", false);
        initPage(R.layout.oversea_passport_login_by_captcha, getString(R.string.passport_login));
    }

    @Override
    public void initViews() {
        super.initViews();
        loginButton = findViewById(R.id.bt_login);
        passportIdInput = findViewById(R.id.et_passport_id);
        passwordInput = findViewById(R.id.et_password);
        captchaInput = findViewById(R.id.et_captcha);
        captchaImage = findViewById(R.id.img_captcha);

        passportIdInput.setText(passportId);
        // Locked, so refreshCaptcha and submitLogin always use the ID passed in.
        passportIdInput.setEnabled(false);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        loginButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
    }

    /**
     * Both modes use the same credentials object with the captcha added; whichever callback set
     * answers dismisses the loading dialog.
     */
    private void submitLogin() {
        progressDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "logging_in")));

        String passportId = passportIdInput.getText().toString();
        String password = passwordInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        SdkCredentials credentials = new SdkCredentials(passportId, password);
        credentials.setCaptcha(captcha);
        if (bindMode) {
            AccountRemoteSource.getInstance().bindSeasunAccount(credentials, "", this);
        } else {
            AccountPresenter.getInstance().loginAccount(this, credentials);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        DialogUtils.showTips(this, msg);
    }

    @Override
    public void onSuccess(UserResponse response) {
        progressDialog.dismiss();
        TraceReporter.getInstance(this).trackLogin(ResultStatus.success, "ks", "account");
        LoginResult result = new LoginResult(0, response);
        EventBus.getDefault().post(result);
    }

    @Override
    public void onLoginFailure(int code, String msg) {
        progressDialog.dismiss();

        TraceReporter.getInstance(this).trackLoginDetail(ResultStatus.failure, "ks", "account", msg);
        DialogUtils.showTips(this, msg);
        // Refreshes after each failed login so the next try shows a new image.
        refreshCaptcha();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == loginButton.getId()) {
            submitLogin();
        } else if (id == captchaImage.getId()) {
            refreshCaptcha();
        } else if (id == rightImage.getId()) {
            TraceReporter.getInstance(this).trackLogin(ResultStatus.cancelled, "ks", "account");
            CallbackDispatcher.getInstance().notifyLoginCancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshCaptcha();
    }

    private void refreshCaptcha() {
        String passportId = passportIdInput.getText().toString();
        // The captcha is requested for the shown passport ID, unlike on the recovery screen.
        ProgressEntry entry = new ProgressEntry(passportId);
        AccountPresenter.getInstance().updateCaptcha(this, entry);
    }

    @Override
    public void onSuccess(String captcha) {
        // A null captcha leaves the current image and bitmap in place.
        if (captcha != null) {
            if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                captchaBitmap.recycle();
                captchaBitmap = null;
            }
            captchaBitmap = BitmapUtils.decodeBase64Bitmap(captcha);
            captchaImage.setImageBitmap(captchaBitmap);
        }
    }

    @Override
    public void onBindSuccess(BindResponse bindResponse) {
        progressDialog.dismiss();

        // 处理绑定结果
        BindManager.getInstance().onBindSuccess(bindResponse);
    }

    @Override
    public void onBindFailure(int code, String msg, BindResponse response) {
        progressDialog.dismiss();
        // A failed bind refreshes the captcha as well, matching onLoginFailure.
        refreshCaptcha();
        DialogUtils.showTips(this, msg);
    }
}
