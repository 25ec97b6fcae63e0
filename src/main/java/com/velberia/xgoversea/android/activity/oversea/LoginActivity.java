/*
 * Login screen. onCreate picks the login type names from the LoginManager config, or from
 * ConfigData defaults. initPage then triggers initViews, which shows one button per listed type
 * plus a guest button, and a tip naming the last login channel. Clicks go to loginByChannel.
 * Platform results come back through the AuthCallback methods onLoginSuccess and onLoginFailed,
 * and onActivityResult forwards each result to every registered platform handler. loginTypes must
 * be set before initPage, because setupLoginButtons reads it.
 */
package com.velberia.xgoversea.android.activity.oversea;

import app.callback.AuthCallback;
import app.callback.user.UserCallback;
import app.login.LoginManager;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.trace.TraceReporter;
import app.sdk.util.ActivityStack;
import app.sdk.util.LogUtils;
import app.sdk.util.ResourceUtils;
import sdk.platform.PlatformSdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class LoginActivity extends ActionBarActivity implements AuthCallback {

  /**
   * Order matters: a type's position picks its button slot. For ["Google","Facebook"], Google
   * takes view "login_button0" and Facebook takes "login_button1".
   */
  private List<String> loginTypes;

  private ImageView googleButton;
  private ImageView facebookButton;
  private ImageView twitterButton;
  private ImageView yahooButton;
  private ImageView appleButton;
  private ImageView gameCenterButton;

  private ImageView passportButton;

  private TextView guestButton;

  private TextView tipsView;

  /**
   * May be null. In that case the default login types are used and the guest button stays visible.
   */
  private ConfigData config;

  /**
   * Each listed type is looked up by name and its slot is found with ResourceUtils.getIdId. Types
   * missing from the list are skipped, so their slots keep the visibility set in the layout. If a
   * name appears twice, indexOf returns only its first position, so one slot is used.
   */
  private void setupLoginButtons() {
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
              // initViews maps the same ChannelType codes back to names.
              loginByChannel(ChannelType.GOOGLE);
            }
          });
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
              loginByChannel(ChannelType.FACEBOOK);
            }
          });
    }

    // Twitter
    if (loginTypes.indexOf("Twitter") != -1) {
      Log.i("LOGINVIEW", "have twitter login");
      twitterButton =
          findViewById(ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("Twitter")));
      twitterButton.setBackground(getDrawable(R.drawable.twitter_button_selector));
      twitterButton.setVisibility(View.VISIBLE);
      twitterButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              loginByChannel(ChannelType.TWITTER);
            }
          });
    }

    // Yahoo
    if (loginTypes.indexOf("YahooJapan") != -1) {
      yahooButton =
          findViewById(
              ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("YahooJapan")));
      yahooButton.setImageResource(ResourceUtils.getDrawableId(this, "icon_yahoo_button"));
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
      appleButton.setImageResource(ResourceUtils.getDrawableId(this, "icon_apple_button"));
      appleButton.setVisibility(View.VISIBLE);
      appleButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              loginByChannel(ChannelType.APPLE);
            }
          });
    }

    // Game Center
    if (loginTypes.indexOf("GameCenter") != -1) {
      gameCenterButton =
          findViewById(
              ResourceUtils.getIdId(this, "login_button" + loginTypes.indexOf("GameCenter")));
      gameCenterButton.setImageResource(ResourceUtils.getDrawableId(this, "icon_gamecenter_button"));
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
              // The passport channel goes through passport login in loginByChannel instead of the
              // platform dispatcher.
              loginByChannel(ChannelType.OVERSEA_PASSPORT);
            }
          });
    }

    // Guest
    guestButton = findViewById(ResourceUtils.getIdId(this, "bt_guest_login"));
    guestButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only this screen closes here, unlike onLoginSuccess, which closes every screen. The
            // trace event and the guest autoLogin follow.
            finish();

            TraceReporter.getInstance(LoginActivity.this).trackEvent("ksClickTrail");
            LoginManager.getInstance().autoLogin();
          }
        });
    // Hidden only when a config exists and turns guest off. With no config, the guest button stays
    // visible.
    if (config != null && !config.enableGuest) guestButton.setVisibility(View.GONE);
  }

  /**
   * Runs when a platform handler reports success to this AuthCallback. It stores the channel and
   * token on the shared account before any request is sent, so both follow-up calls see them.
   */
  @Override
  public void onLoginSuccess(int channel, String token, String nickName, String uid) {
    // The account's loginType holds the channel code that the last-login tip in initViews reads
    // back.
    LoginManager.getInstance().getAccount().loginType = channel;
    LoginManager.getInstance().getAccount().accessToken = token;
    // Opened by getBind ("isGetBind"), the login is looked up on the bind endpoint.
    if (getIntent().getBooleanExtra("isGetBind", false)) {
      LoginManager.getInstance().getApiClient()
          .getBind(channel, token, nickName, uid, LoginManager.getInstance());
    } else
    LoginManager.getInstance()
        .getApiClient()
        .verifyAccount(channel, token, nickName, uid, LoginManager.getInstance());
    // Every open screen is closed right away. LoginManager receives the verifyAccount result as its
    // callback.
    ActivityStack.finishAll();
  }

  @Override
  public void initViews() {
    super.initViews();

    setupLoginButtons();
    tipsView = findViewById(ResourceUtils.getIdId(this, "tv_login_tips"));
    // A loginType of 0 means there was no earlier login, so the tip is hidden. Codes not listed in
    // the switch leave typeStr empty.
    if (SdkConfig.getInstance().loadUserData().loginType != 0) {
      int type = SdkConfig.getInstance().loadUserData().loginType;
      String typeStr = "";
      // Example: a stored loginType of ChannelType.OVERSEA_PASSPORT gives the text "Seasun". The
      // guest text comes from a localized string resource.
      switch (type) {
        case ChannelType.FACEBOOK:
          typeStr = "Facebook";
          break;
        case ChannelType.GOOGLE:
          typeStr = "Google";
          break;
        case ChannelType.TWITTER:
          typeStr = "Twitter";
          break;
        case ChannelType.OVERSEA_PASSPORT:
          typeStr = "Seasun";
          break;
        case ChannelType.GUEST:
          typeStr = getString(ResourceUtils.getStringId(this, "guest_login"));
          break;
      }
      // getString fills typeStr into the last_login_type resource itself. The outer String.format
      // receives that finished text with no arguments.
      tipsView.setText(
          String.format(
              getString(ResourceUtils.getStringId(this, "last_login_type"), typeStr)));
    } else {
      tipsView.setVisibility(View.GONE);
    }

    // Must come after super.initViews, which made the left image visible. Without the left image,
    // the action bar offers only the right image, which closes every screen and reports a cancel.
    leftImage.setVisibility(View.GONE);
  }

  @Override
  public void bindListeners() {
    super.bindListeners();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Each registered handler receives every result, not only the handler that started the
    // request.
    for (PlatformSdk handler :
        PlatformManager.getInstance().getHandlers().values()) {
      handler.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View view) {
    // super.onClick runs first: the right image has already closed every screen through
    // ActivityStack by the time the cancel is reported.
    super.onClick(view);

    if (view.getId() == rightImage.getId()) {
      CallbackDispatcher.getInstance().notifyLoginCancel();
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // If the config or its loginType array is null, ConfigData.defaultLoginType is used instead.
    config = LoginManager.getInstance().getConfig();
    if (config != null && config.loginType != null) {
      loginTypes = Arrays.asList(config.loginType);
    } else {
      loginTypes = Arrays.asList(ConfigData.defaultLoginType);
    }

    // Must run after loginTypes is set, because initPage calls initViews, which builds the buttons
    // from it.
    initPage(R.layout.oversea_login_view, getString(R.string.title_Login));

    TraceReporter.getInstance(this).trackEvent("ksOpenLoginPage");
  }

  @Override
  public void onLoginFailed(int channel, int errCode, String message) {

    Log.i(logTag, "onLoginFailed , channel msg is " + message);

    // Every platform session is logged out before the failure is passed to the SDK listener.
    PlatformManager.getInstance().logoutPlatforms(this);

    CallbackDispatcher.getInstance().notifyLoginFailed(errCode, message);
  }

  public void loginByChannel(int channel) {
    // The passport channel uses passport login with its own callback. All other codes go to the platform
    // handler, with this activity as the AuthCallback.
    if (channel != ChannelType.OVERSEA_PASSPORT) {
      PlatformManager.getInstance().dispatchPlatformCall(this, channel, this);
    } else {
      // On success, passport login hands the user data straight to LoginManager.onVerifySuccess,
      // skipping the verifyAccount request. Nothing in this block closes the screen. Both error
      // paths report through onVerifyFailed, with null as the third argument.
      PlatformManager.getInstance().passportLogin(this, new UserCallback() {
        @Override
        public void onSuccess(UserResponse userData) {
          LogUtils.logDebug(logTag,"login success");
          LoginManager.getInstance().onVerifySuccess(userData, ChannelType.OVERSEA_PASSPORT);
        }

        @Override
        public void onError(int code, String message) {
          LoginManager.getInstance().onVerifyFailed(code, message, null);
        }

        @Override
        public void onFailed(int code, String message) {
          LoginManager.getInstance().onVerifyFailed(code, message, null);
        }
      });
    }
  }

}
