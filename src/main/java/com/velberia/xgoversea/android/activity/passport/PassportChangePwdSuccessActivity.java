/*
 * Final screen of password recovery: the back arrow is hidden, so the confirm button, which
 * finishes every activity in ActivityStack, is the only way out. The layout, button id and title
 * are all looked up by resource name rather than through R.
 */
package com.velberia.xgoversea.android.activity.passport;

import app.sdk.core.SdkConfig;
import app.sdk.util.ActivityStack;
import app.sdk.util.ResourceUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velberia.xgoversea.android.activity.base.ActionBarActivity;

public class PassportChangePwdSuccessActivity extends ActionBarActivity {

    private Button confirmButton;

    @Override
    public void initViews() {
        super.initViews();
        confirmButton = findViewById(ResourceUtils.getIdId(this, "bt_confirm"));
        leftImage.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == confirmButton.getId()) {
            // Closes the whole recovery flow along with every screen beneath it on ActivityStack.
            ActivityStack.finishAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(ResourceUtils.getLayoutId(this, "oversea_passport_change_pwd_success"), SdkConfig.getInstance().getStringResource("retrieve_password"));
    }
}
