/*
 * First step of passport sign-up: the user enters a passport id and must tick the agreement box
 * before a verification code is requested for that id through AccountPresenter.sendEmailCode. A
 * loading dialog covers the request. onFailure closes it and shows the error, while onSuccess
 * closes it and opens PassportRegister2Activity with the id and the isBind flag. The isBind extra
 * read in onCreate picks the page title and is passed on unchanged. The two agreement links open
 * their configured pages with locale parameters appended.
 */
package com.velberia.xgoversea.android.activity.passport;

import account.model.Token;
import app.login.UserCenterManager;
import app.sdk.core.SdkConfig;
import app.sdk.util.DialogUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.ResourceUtils;
import app.sdk.util.SystemInfoUtils;
import app.user.callback.CancelableCallback;
import app.account.presenter.AccountPresenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.xgoversea.android.activity.base.ActionBarActivity;

public class PassportRegisterActivity extends ActionBarActivity implements CancelableCallback {

    private EditText passportIdEdit;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private CheckBox agreementCheckBox;
    private Button sendEmailButton;
    /**
     * Comes from the isBind intent extra and is false when the extra is absent. On this screen it
     * only changes the title; otherwise it is forwarded to the next screen.
     */
    private boolean isBind;
    private LoadingDialog loadingDialog = new LoadingDialog();

    private void openUrl(String url) {
        // Appends the time zone, country and language from SystemInfoUtils as query parameters; a
        // base url U becomes U?timeZoneId=Z&country=C&lang=L.
        url = url + "?timeZoneId=" + SystemInfoUtils.getTimeZoneId() + "&country=" + SystemInfoUtils.getCountry(this) + "&lang=" + SystemInfoUtils.getLanguage(this);
        Intent i = new Intent();
        // A VIEW intent with the url as data lets the system choose the app that opens it.
        i.setAction("android.intent.action.VIEW");
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void initViews() {
        super.initViews();
        sendEmailButton = findViewById(ResourceUtils.getIdId(this, "bt_send_email"));
        passportIdEdit = findViewById(ResourceUtils.getIdId(this, "et_passport_id"));
        userAgreementText = findViewById(ResourceUtils.getIdId(this, "tv_agreementUrl1"));
        privacyPolicyText = findViewById(ResourceUtils.getIdId(this, "tv_agreementUrl2"));
        agreementCheckBox = findViewById(ResourceUtils.getIdId(this, "cb_agreement"));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        sendEmailButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    public void onFailure(int err, String msg) {
        loadingDialog.dismiss();
        DialogUtils.showTips(this, msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == sendEmailButton.getId()) {
            // When the box is not ticked, no request is sent and only a tip appears. The id itself
            // is not validated here.
            if (agreementCheckBox.isChecked()) {
                // This dialog is dismissed in onFailure or onSuccess.
                loadingDialog.show(this, getResources().getString(ResourceUtils.getStringId(this, "loading")));
                String passportId = passportIdEdit.getText().toString();
                Token request = new Token(passportId);
                AccountPresenter.getInstance().sendEmailCode(this, request);
            } else {
                DialogUtils.showTips(this, getResources().getString(ResourceUtils.getStringId(this, "please_check_the_agreement")));
            }
        } else if (id == userAgreementText.getId()) { //User License Agreement
            // The links open whether or not the box is ticked; both urls come from the
            // UserCenterManager config.
            openUrl(UserCenterManager.getInstance().getConfig().userLicenseAgreeUrl);
        } else if (id == privacyPolicyText.getId()) { //Privacy Policy Statement.
            openUrl(UserCenterManager.getInstance().getConfig().privacyPolicyUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBind = getIntent().getBooleanExtra("isBind", false);
        if (isBind) {
            initPage(ResourceUtils.getLayoutId(this, "oversea_passport_register_view"), SdkConfig.getInstance().getStringResource("sign_up_bind"));
        } else {
            initPage(ResourceUtils.getLayoutId(this, "oversea_passport_register_view"), SdkConfig.getInstance().getStringResource("sign_up_account"));
        }
    }

    @Override
    public void onSuccess() {
        loadingDialog.dismiss();
        Intent passportRegister2Intent = new Intent(this, PassportRegister2Activity.class);
        // The id is read from the field again and passed as passportId; the next screen uses it
        // for its hint, its register call and its resends.
        passportRegister2Intent.putExtra("passportId", passportIdEdit.getText().toString());
        // isBind decides whether the next screen calls registerBind or registerAccount.
        passportRegister2Intent.putExtra("isBind", isBind);
        startActivity(passportRegister2Intent);
    }
}
