/*
 * Shows the current agreement text and keeps the user on the page until they accept. initViews
 * hides the left image and requests the policy through AccountPresenter.fetchPrivacyPolicy.
 * onSuccess stores the two document urls, fills in the text, and gives a button a red-point
 * background when its document was updated. Tapping a document button clears the mark, reports the
 * document as read and opens its url. OK reports agreement to CallbackDispatcher and closes the
 * screen, while the right image reports disagreement. Back key events are swallowed, so within
 * this code only OK finishes the page.
 */
package com.velberia.xgoversea.android.activity.passport;

import app.account.presenter.AccountPresenter;
import app.sdk.core.CallbackDispatcher;
import app.sdk.util.DialogUtils;
import app.sdk.util.ResourceUtils;
import app.sdk.util.SystemInfoUtils;
import app.user.callback.PrivacyPolicyCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.network.entity.passport.GetPrivacyPolicyResponse;

/**
 * 协议页
 */
public class PrivacyAgreementActivity extends ActionBarActivity implements PrivacyPolicyCallback {

    private Button eulaButton;
    private Button privacyButton;
    private Button okButton;
    private TextView contentText;
    /**
     * Both urls stay null until onSuccess arrives.
     */
    private String userLicenseUrl;
    private String privacyPolicyUrl;

    private void openUrl(String url) {
        // Covers taps made before the policy has loaded, or when the response held no url; a tip
        // is shown instead of opening a page.
        if (url == null) {
            DialogUtils.showTips(this, "url is null");
            return;
        }
        // Same query suffix as the register screen: the time zone, country and language are
        // appended to the base url.
        url = url + "?timeZoneId=" + SystemInfoUtils.getTimeZoneId() + "&country=" + SystemInfoUtils.getCountry(this) + "&lang=" + SystemInfoUtils.getLanguage(this);
        Log.i("showAgreement url :", url);
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        i.setData(Uri.parse(url));
        startActivity(i);
    }


    @Override
    public void onSuccess(GetPrivacyPolicyResponse result) {
        userLicenseUrl = result.getUserLicenseAgreeUrl();
        privacyPolicyUrl = result.getPrivacyPolicyUrl();
        contentText.setText(result.getContent());
        // An updated flag switches the button to agreement_redpoint; onClick puts back the plain
        // agreement drawable.
        if (result.getUserLicenseAgreeUpdated()) {
            eulaButton.setBackground(getDrawable(ResourceUtils.getDrawableId(this, "agreement_redpoint")));
        }
        if (result.getPrivacyPolicyUpdated()) {
            privacyButton.setBackground(getDrawable(ResourceUtils.getDrawableId(this, "agreement_redpoint")));
        }
    }

    @Override
    public void onFailure(int err, String msg) {
    }

    @Override
    public void initViews() {
        super.initViews();
        leftImage.setVisibility(View.GONE);
        eulaButton = findViewById(ResourceUtils.getIdId(this, "bt_EULA"));
        privacyButton = findViewById(ResourceUtils.getIdId(this, "bt_privacy_policy"));
        okButton = findViewById(ResourceUtils.getIdId(this, "bt_ok"));
        contentText = findViewById(ResourceUtils.getIdId(this, "tv_agreement"));
        // The request is sent only after the views are found, because onSuccess writes to
        // contentText and both document buttons.
        AccountPresenter.getInstance().fetchPrivacyPolicy(this);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        eulaButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event, both down and up, so the system back action never runs on
        // this page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == eulaButton.getId()) {
            eulaButton.setBackground(getDrawable(ResourceUtils.getDrawableId(this, "agreement")));
            // The keys eula and pp tell the presenter which document was read; this is reported
            // before the url is checked for null.
            AccountPresenter.getInstance().readPrivacyPolicy("eula");
            openUrl(userLicenseUrl);
        } else if (id == privacyButton.getId()) {
            privacyButton.setBackground(getDrawable(ResourceUtils.getDrawableId(this, "agreement")));
            AccountPresenter.getInstance().readPrivacyPolicy("pp");
            openUrl(privacyPolicyUrl);
        } else if (id == okButton.getId()) {
            CallbackDispatcher.getInstance().agree();
            // The page finishes right after agree is reported. The disagree branch below does not
            // finish the page here.
            this.finish();
        } else if (id == rightImage.getId()) {
            CallbackDispatcher.getInstance().disagree();
        }
        // The base handler runs after this class's own branches, for every clicked view.
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(ResourceUtils.getLayoutId(this, "oversea_activity_privacy_agreement"), getString(ResourceUtils.getStringId(this, "privacy_policy_title")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
