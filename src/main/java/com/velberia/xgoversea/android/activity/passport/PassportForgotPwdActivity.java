/*
 * First step of password recovery: the user enters a passport ID and the text from an image
 * captcha, and AccountPresenter.forgotPassword asks the server to send a code. The captcha arrives
 * as a base64 string through TokenCallback.onSuccess and is decoded into a Bitmap, refreshed on
 * every resume and on tap. On success, the email from the response is handed to
 * PassportChangePwdActivity. On failure, a new captcha carried in the response, if any, replaces
 * the old one.
 */
package com.velberia.xgoversea.android.activity.passport;

import account.model.ClientCredentials;
import account.model.ProgressEntry;
import app.account.presenter.AccountPresenter;
import app.sdk.util.BitmapUtils;
import app.sdk.util.DialogUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.ResourceUtils;
import app.user.callback.ForgotPasswordCallback;
import app.user.callback.TokenCallback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;

public class PassportForgotPwdActivity extends ActionBarActivity implements ForgotPasswordCallback, TokenCallback {

    private EditText captchaInput;
    private ImageView captchaImage;
    private EditText passportIdInput;
    private Button confirmButton;
    /**
     * The current decoded captcha; it is recycled whenever it is replaced and on destroy, so at
     * most one is held.
     */
    private Bitmap captchaBitmap = null;
    private LoadingDialog progressDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.oversea_passport_forgot_pwd_view, getString(R.string.retrieve_password));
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
    public void initViews() {
        super.initViews();
        captchaImage = findViewById(R.id.img_captcha);
        captchaInput = findViewById(R.id.et_captcha);
        passportIdInput = findViewById(R.id.et_passport_id);
        confirmButton = findViewById(R.id.bt_confirm);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        captchaImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The loading dialog is dismissed by both forgot callbacks.
     */
    private void submitForgotPassword() {
        progressDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "loading")));

        String passportId = passportIdInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        ClientCredentials credentials = new ClientCredentials(passportId, captcha);
        AccountPresenter.getInstance().forgotPassword(this, credentials);
    }

    @Override
    public void onForgotFailure(int code, String msg, String response) {
        progressDialog.dismiss();
        DialogUtils.showTips(this, msg);
        // A non-null response carries a fresh captcha image, shown so the next attempt uses it.
        if (response != null) {
            showCaptcha(response);
        }
    }

    @Override
    public void onForgotSuccess(ForgotPasswordResponse response) {
        progressDialog.dismiss();
        //发送成功，进入页面
        Intent intent = new Intent(this, PassportChangePwdActivity.class);
        // Step two needs the email the server sent the code to, not the passport ID.
        intent.putExtra("email", response.getEmail());
        startActivity(intent);
    }


    @Override
    public void onFailure(int code, String msg) {
        DialogUtils.showTips(this, msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == confirmButton.getId()) {
            submitForgotPassword();
        } else if (id == captchaImage.getId()) {
            refreshCaptcha();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the captcha each time the screen comes to the front, including the first show
        // and a return from step two.
        refreshCaptcha();
    }

    private void refreshCaptcha() {
        ProgressEntry entry = new ProgressEntry("");
        AccountPresenter.getInstance().updateCaptcha(this, entry);
    }

    @Override
    public void onSuccess(String captcha) {
        showCaptcha(captcha);
    }

    /**
     * Recycles the old bitmap before decoding, so its pixel memory is released ahead of the new
     * one.
     */
    private void showCaptcha(String captchaStr) {
        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
        captchaBitmap = BitmapUtils.decodeBase64Bitmap(captchaStr);
        captchaImage.setImageBitmap(captchaBitmap);
    }
}
