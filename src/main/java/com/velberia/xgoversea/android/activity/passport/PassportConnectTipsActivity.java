/*
 * Entry screen for account binding with two paths: connect an existing passport account through
 * PassportConnectActivity, or register a new one through PassportRegisterActivity opened with
 * isBind true. It does no network work itself and stays in the back stack under whichever screen
 * it opens.
 */
package com.velberia.xgoversea.android.activity.passport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;

public class PassportConnectTipsActivity extends ActionBarActivity {

    private Button connectButton;
    private Button registerConnectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.oversea_activity_passport_connect_tips, getString(R.string.connect_account));
    }

    @Override
    protected void onDestroy() {
        // Only calls through; this screen holds no resources to release.
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();
        connectButton = findViewById(R.id.bt_connect);
        registerConnectButton = findViewById(R.id.bt_register_connect);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        connectButton.setOnClickListener(this);
        registerConnectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == connectButton.getId()) {
            Intent intent = new Intent(this, PassportConnectActivity.class);
            startActivity(intent);
        } else if (id == registerConnectButton.getId()) {
            Intent intent = new Intent(this, PassportRegisterActivity.class);
            // The same extra that PassportConnectActivity sets for its register button.
            intent.putExtra("isBind", true);
            startActivity(intent);
        }
    }
}
