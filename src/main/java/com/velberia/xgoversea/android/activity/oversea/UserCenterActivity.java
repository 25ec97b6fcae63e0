/*
 * Account-binding screen. It shows the current user id and one button per configured login type;
 * each button links that channel to the stored account, and channels already linked are drawn
 * disabled. onCreate loads the stored account, initializes BindManager with this activity as both
 * its flow callback and its error callback, and chooses loginTypes; initPage then runs initViews,
 * which builds the buttons through refreshButtons. Bind results arrive in onAccountSwitched or
 * onBindError. Account cancellation goes through a confirm dialog and AccountRemoteSource, and
 * ends in onSuccess or onError.
 */
package com.velberia.xgoversea.android.activity.oversea;

import account.AccountInfo;
import app.account.presenter.AccountRemoteSource;
import app.callback.BindFlowCallback;
import app.callback.DialogAction;
import app.callback.ErrorCallback;
import app.callback.user.UserCallback;
import app.login.BindManager;
import app.login.UserCenterManager;
import app.overseas.dialog.CommonDialog;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.util.ActivityStack;
import app.sdk.util.DialogUtils;
import app.sdk.util.LogUtils;
import app.sdk.util.ResourceUtils;
import sdk.platform.PlatformSdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.base.ActionBarActivity;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import java.util.Arrays;
import java.util.List;

public class UserCenterActivity extends ActionBarActivity
    implements BindFlowCallback, ErrorCallback {

  private ImageView googleButton;
  private ImageView facebookButton;
  private ImageView twitterButton;
  private ImageView yahooButton;
  private ImageView appleButton;
  private ImageView gameCenterButton;
  private ImageView passportButton;

  private TextView accountText;
  private TextView logoutButton;

  private BindManager bindManager;

  private List<String> loginTypes;

  /**
   * Loaded once in onCreate and passed to BindManager. A passport bind writes its new id, token
   * and type into this object before it is saved.
   */
  private AccountInfo account;

  private TextView cancelButton;

  private ConfigData config;

  /**
   * Set from the "bindAccountByPay" intent extra and read only in onAccountSwitched, so it can be
   * read after initPage.
   */
  private boolean bindByPay;

  /**
   * Saves the switched account, shows a toast, and sends the broadcast when the screen was opened
   * for a payment. It then closes every screen in ActivityStack.
   */
  @Override
  public void onAccountSwitched(AccountInfo accountInfo) {
    SdkConfig.getInstance().saveUserData(accountInfo);
    DialogUtils.showToast(
        this, SdkConfig.getInstance().getStringResource("bind_success"));

    if (bindByPay) {
      // 发送绑定成功广播
      Intent intent = new Intent();
      // The intent carries no extras. Only receivers registered for this action string get it.
      intent.setAction("xg.bind.success.action");
      sendBroadcast(intent);
    }
    ActivityStack.finishAll();
  }

  @Override
  public void initViews() {
    super.initViews();
    accountText = findViewById(R.id.account_text);
    cancelButton = findViewById(R.id.cancel_account_button);
    logoutButton = findViewById(R.id.logout_button);
    leftImage.setVisibility(View.GONE);
    // config must be set in onCreate before initPage, because this reads it. Without one, the
    // defaults of ConfigData hold.
    if (config == null) config = new ConfigData();
    // Logout is only ever hidden here. The cancel-account button is set explicitly either way, so
    // the layout default does not matter.
    if (config.disableLogout) logoutButton.setVisibility(View.GONE);
    if (config.enableCancelAccount) cancelButton.setVisibility(View.VISIBLE);
    else cancelButton.setVisibility(View.GONE);
    refreshButtons(SdkConfig.getInstance().loadUserData());
  }

  @Override
  public void bindListeners() {
    super.bindListeners();
    cancelButton.setOnClickListener(this);
    logoutButton.setOnClickListener(this);
  }

  /**
   * Only the right (confirm) button starts the cancellation. The account is reloaded at click
   * time, not taken from the field, so the request uses the stored userId and token.
   */
  public void confirmCancelAccount() {
    String dialogTitle =
        SdkConfig.getInstance().getStringResource("title_inactiveAccount");
    String dialogMessage =
        SdkConfig.getInstance().getStringResource("title_inactiveAccountExplain");

    String negativeText =
        SdkConfig.getInstance().getStringResource("btn_cancel");
    String positiveText =
        SdkConfig.getInstance().getStringResource("btn_confirm");

    CommonDialog dialog = new CommonDialog(this);
    dialog.setRightClickListener(
        new DialogAction() {
          @Override
          public void onClick() {
            AccountInfo account = SdkConfig.getInstance().loadUserData();
            // This activity is the ErrorCallback: success goes to onSuccess, and a failure shows
            // its message through onError.
            AccountRemoteSource.getInstance()
                .cancelAccount(
                    account.userId, account.token, UserCenterActivity.this);
          }
        });
    dialog.showDialog(dialogTitle, dialogMessage, negativeText, positiveText);
  }

  @Override
  public void onError(int errorCode, String message) {
    DialogUtils.showTips(this, message);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each registered handler receives every result, so a platform's bind flow can finish no
    // matter which handler started it.
    for (PlatformSdk handler :
        PlatformManager.getInstance().getHandlers().values()) {
      handler.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View view) {
    // super.onClick handles the action bar images first. Unlike the login screen, the right image
    // reports no cancel here.
    super.onClick(view);

    int id = view.getId();

    if (id == cancelButton.getId()) {
      confirmCancelAccount();
    } else if (id == logoutButton.getId()) {
      UserCenterManager.getInstance().logout(this);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    account = SdkConfig.getInstance().loadUserData();

    bindManager = BindManager.getInstance();
    // Must run before initPage, because the buttons built there call bindManager when clicked.
    bindManager.init(this, PlatformManager.getInstance(), this);

    config = UserCenterManager.getInstance().getConfig();
    if (config != null && config.loginType != null) {
      loginTypes = Arrays.asList(config.loginType);
    } else {
      loginTypes = Arrays.asList(ConfigData.defaultLoginType);
    }

    initPage(R.layout.oversea_user_center_view, getString(R.string.title_connect_account));

    bindByPay =  getIntent().getBooleanExtra("bindAccountByPay",false);

  }

  /**
   * Facebook, Google and Twitter go to BindManager with the stored account. Passport goes to
   * passportBind. Any other code does nothing.
   */
  public void bindByChannel(int channel) {
    switch (channel) {
      case ChannelType.FACEBOOK:
        bindManager.bindFacebook(account);
        break;
      case ChannelType.GOOGLE:
        bindManager.bindGoogle(account);
        break;
      case ChannelType.TWITTER:
        bindManager.bindTwitter(account);
        break;
      case ChannelType.OVERSEA_PASSPORT:
        PlatformManager.getInstance().passportBind(this, new UserCallback() {
          @Override
          public void onSuccess(UserResponse userData) {
            LogUtils.logDebug(logTag,"on Bind success");
            // The passport result replaces the account's id, token and type. onAccountSwitched
            // then saves it and closes every screen.
            account.userId = userData.uid;
            account.token = userData.token;
            account.accountType = userData.type;
            onAccountSwitched(account);
          }

          @Override
          public void onError(int code, String message) {
            DialogUtils.showTips(UserCenterActivity.this, message);
          }

          @Override
          public void onFailed(int code, String message) {
            DialogUtils.showTips(UserCenterActivity.this, message);
          }
        });
        break;
    }
  }

  /**
   * Slots are assigned by list position, as on the login screen. For a linked channel, the button
   * keeps its listener but gets the disabled image and setEnabled(false), so clicks no longer
   * reach bindByChannel. Example: if hasGoogle() is true, the Google button shows
   * icon_google_button_disable.
   */
  private void refreshButtons(AccountInfo accountInfo) {

    // Google
    if (loginTypes.indexOf("Google") != -1) {
      googleButton =
          findViewById(ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("Google")));
      googleButton.setBackground(getDrawable(R.drawable.google_button_selector));
      googleButton.setVisibility(View.VISIBLE);
      googleButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              bindByChannel(ChannelType.GOOGLE);
            }
          });
      if (accountInfo.hasGoogle()) {
        googleButton.setImageResource(R.drawable.icon_google_button_disable);
        googleButton.setEnabled(false);
      }
    }

    // Facebook
    if (loginTypes.indexOf("Facebook") != -1) {
      facebookButton =
          findViewById(ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("Facebook")));
      facebookButton.setBackground(getDrawable(R.drawable.facebook_button_selector));
      facebookButton.setVisibility(View.VISIBLE);
      facebookButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              bindByChannel(ChannelType.FACEBOOK);
            }
          });
      if (accountInfo.hasFacebook()) {
        facebookButton.setImageResource(R.drawable.icon_facebook_button_disable);
        facebookButton.setEnabled(false);
      }
    }

    // Twitter
    if (loginTypes.indexOf("Twitter") != -1) {
      twitterButton =
          findViewById(ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("Twitter")));
      twitterButton.setBackground(getDrawable(R.drawable.twitter_button_selector));
      twitterButton.setVisibility(View.VISIBLE);
      twitterButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              bindByChannel(ChannelType.TWITTER);
            }
          });
      if (accountInfo.hasTwitter()) {
        twitterButton.setImageResource(R.drawable.icon_twitter_button_disable);
        twitterButton.setEnabled(false);
      }
    }

    // Yahoo
    if (loginTypes.indexOf("YahooJapan") != -1) {
      yahooButton =
          findViewById(
              ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("YahooJapan")));
      yahooButton.setImageResource(R.drawable.icon_yahoo_button);
      yahooButton.setVisibility(View.VISIBLE);
      yahooButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });
    }

    // Apple ID
    if (loginTypes.indexOf("appleid") != -1) {
      appleButton =
          findViewById(ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("appleid")));
      appleButton.setImageResource(R.drawable.icon_apple_button);
      appleButton.setVisibility(View.VISIBLE);
      appleButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });
    }

    // Game Center
    if (loginTypes.indexOf("GameCenter") != -1) {
      gameCenterButton =
          findViewById(
              ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("GameCenter")));
      gameCenterButton.setImageResource(R.drawable.icon_gamecenter_button);
      gameCenterButton.setVisibility(View.VISIBLE);
      gameCenterButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });
    }

    // Passport
    if (loginTypes.indexOf("Passport") != -1) {
      passportButton =
          findViewById(
              ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("Passport")));
      passportButton.setBackground(getDrawable(R.drawable.passport_button_selector));
      passportButton.setVisibility(View.VISIBLE);
      passportButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              bindByChannel(ChannelType.OVERSEA_PASSPORT);
            }
          });
      if (accountInfo.hasPassport()) {
        passportButton.setImageResource(R.drawable.icon_passport_button_disable);
        passportButton.setEnabled(false);
      }
    }

    // Joins the localized account label and the user id with two spaces.
    accountText.setText(String.format("%s  %s", getString(R.string.text_account), accountInfo.userId));
  }

  @Override
  public void onAccountLoaded(AccountInfo accountInfo) {
    SdkConfig.getInstance().saveUserData(accountInfo);
    CallbackDispatcher.getInstance().notifyAccountChanged();
  }

  @Override
  public void onSuccess(int code, String message) {
    LogUtils.logDebug(logTag, "Cancel Account success.");
    // A cancelled account logs out and resets the user center state.
    UserCenterManager.getInstance().logoutAndReset();
  }

  @Override
  public void onCancelled() {}

  @Override
  public void onBindError(int errCode, String message) {
    // The server's message is not shown. The fixed localized bind_Failed text is used instead.
    String tips = SdkConfig.getInstance().getStringResource("bind_Failed");
    DialogUtils.showTips(this, tips);
  }
}
