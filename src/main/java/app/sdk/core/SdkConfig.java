/*
 * Holds SDK-wide settings in one lazily created instance: credentials and device id from init, the
 * server URL from manifest meta-data, login settings from setConfig, and the locale from
 * setLanguage. The account (uid, token, login type, access token, account type) and flags such as
 * the twitter secret and isFirstBind are stored in app-private SharedPreferences named after the
 * package. Every method that reads storage, resources or the package name goes through the context
 * that init stores, so init must run first. buildAuthUrl combines authHost, clientId and
 * redirectScheme into the login address.
 */
package app.sdk.core;

import app.sdk.util.DeviceIdUtils;
import app.sdk.util.LogUtils;

import account.AccountInfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velberia.xgoversea.android.network.RetrofitManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * SDK配置管理类
 */
public class SdkConfig {

	/**
	 * Stays "" until setConfig; buildAuthUrl puts it at the front of the address.
	 */
	private String authHost = "";
	private String appId;
	private String appKey;
	private String deviceId;
	private String productId;
	private String gameKey;
	private String clientId;
	/**
	 * No method in this class changes it, so buildAuthUrl always sends this value as redirect_uri.
	 */
	private String redirectScheme = "sampleapp://authcallback";
	private String extraInfo = "";
	private String appSecret;
	/**
	 * Used until init replaces it with the manifest value, or until setServerUrl.
	 */
	private String serverUrl = "http://sdk.example:18601";
	/**
	 * Null until setLanguage; getLocalizedResources applies whatever is stored here.
	 */
	private Locale locale;
	private Context context;
	private final String sdkVersion = "2.0.1";

	private static SdkConfig instance;

	private SdkConfig() {
	}

	public static SdkConfig getInstance() {
		if (null == instance) {
			synchronized (SdkConfig.class) {
				if (null == instance) {
					instance = new SdkConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * If readServerUrl throws, appId, appKey, appSecret and deviceId are already set, but context
	 * keeps its old value because it is assigned last.
	 */
	public void init(Activity activity, String appId, String appKey, String appSecret) throws Exception {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.deviceId = DeviceIdUtils.getDeviceId(activity);
		this.serverUrl = readServerUrl(activity);
		this.context = activity;
	}
	
	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
	
	public void setTwitterSecret(String twittersecret) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString("twitterSecret", twittersecret).commit();
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getAppSecret() {
		return this.appSecret;
	}
	
	public String getProductId() {
		return productId;
	}

	public String getGameKey() {
		return gameKey;
	}

	public String getClientId() {
		return clientId;
	}

	public String getRedirectScheme() {
		return redirectScheme;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getAuthHost() {
		return authHost;
	}

	/**
	 * Changes the context's shared Resources configuration in place, so every later lookup through
	 * those Resources uses the stored locale, not only this call.
	 */
	public Resources getLocalizedResources() {
		Resources res = this.context.getResources();
		Configuration configuration = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		configuration.locale = this.locale;
		res.updateConfiguration(configuration, dm);
		return res;
	}

	public String getToken() {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		return sp.getString("token", "");
	}
	
	public String getTwitterSecret() {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		return sp.getString("twitterSecret", "");
	}

	public String getDeviceInfo() {
		return DeviceIdUtils.getAndroidId(this.context);
	}
	
	public String getUid() {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		return sp.getString("uid", "");
	}

	public String getServerUrl() {
		return this.serverUrl;
	}
	
	public String getSdkVersion() {
		return this.sdkVersion;
	}

	/**
	 * Both the stored token and the stored uid must be non-empty; comparing with "" ignoring case
	 * is just an emptiness test.
	 */
	public boolean isLoggedIn() {
		AccountInfo d = loadUserData();
		return !d.token.equalsIgnoreCase("") && !d.userId.equalsIgnoreCase("");
	}

	/**
	 * Defaults to true while the flag has never been written.
	 */
	public boolean isFirstBind() {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		return sp.getBoolean("isFirstBind", true);
	}

	public String getStringResource(String key) {

		Resources res = getLocalizedResources();

		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		int i = res.getIdentifier(key, "string", this.context.getPackageName());
		return getLocalizedResources().getString(i);
	}

	/**
	 * Matching ignores case, so "ZH-CN" also gives Locale.CHINESE, which has a language but no
	 * country. A null or unlisted code keeps the current system locale. The resources are updated
	 * at once.
	 */
	public void setLanguage(String language) {
		Resources res = this.context.getResources();
		Configuration config = res.getConfiguration();
		Locale sysLocale = config.locale;
		Locale locale = sysLocale;
		LogUtils.logDebug("Language", sysLocale.getLanguage());
		LogUtils.logDebug("Language", sysLocale.getCountry());
		if ("zh-CN".equalsIgnoreCase(language)) {
			LogUtils.logDebug("Language", "SIMPLIFIED_CHINESE");
			locale = Locale.CHINESE;
		} else if ("zh-rTw".equalsIgnoreCase(language)) {
			locale = Locale.TAIWAN;
		} else if ("ja".equalsIgnoreCase(language)) {
			locale = Locale.JAPANESE;
		} else if ("th".equalsIgnoreCase(language)) {
			locale = new Locale("th", "TH");
		}else if ("en".equalsIgnoreCase(language)){
			locale = Locale.ENGLISH;
		}
		this.locale = locale;
		getLocalizedResources();
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
		// The Retrofit service is reset so that later requests are built against the new URL.
		RetrofitManager.getInstance().resetServiceApi();
	}
	
	public Context getContext() {
		return this.context;
	}

	public void setConfig(String productId, String gameKey, String clientId, String authHost, String extraInfo) {
		this.productId = productId;
		this.gameKey = gameKey;
		this.clientId = clientId;
		this.authHost = authHost;
		this.extraInfo = extraInfo;
	}
	
	public void setFirstBind(Boolean bind) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		 sp.edit().putBoolean("isFirstBind", bind).commit();
	}

	private String readServerUrl(Activity activity) throws Exception {
		PackageManager mPackageManager = activity.getPackageManager();
		ApplicationInfo mApplicationInfo = mPackageManager.getApplicationInfo(activity.getPackageName(),
				PackageManager.GET_META_DATA);
		// The meta-data value is JSON text, and only its "sdkserver" field is used; optString
		// gives "" when that field is absent.
		String sdk_serverUrl = mApplicationInfo.metaData.getString("com.velberia.xgoversea.sdk_env");
		return new JSONObject(sdk_serverUrl).optString("sdkserver");
	}
	
	/**
	 * Fields come back from their keys, userId from "uid". When
	 * "accountType" is absent, accountType falls back to loginType as text, e.g.
	 * loginType 3 gives "3".
	 */
	public AccountInfo loadUserData() {
		AccountInfo d = new AccountInfo();
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		d.userId = sp.getString("uid", "");
		d.token = sp.getString("token", "");
		d.loginType = sp.getInt("loginType", 0);
		d.accessToken = sp.getString("accessToken","");
		d.accountType = sp.getString("accountType", "" + d.loginType);
		return d;
	}
	
	public void saveUserData(AccountInfo data) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString("uid", data.userId);
		editor.putString("token", data.token);
		editor.putString("accessToken", data.accessToken);
		// loginType is written only when userId is non-null.
		if (null != data.userId) {
			editor.putInt("loginType", data.loginType);
		}
		// Under SharedPreferences, putting a null string removes the key. A null accountType
		// therefore makes loadUserData fall back to the loginType text, and null uid or token read
		// back as "".
		editor.putString("accountType", data.accountType);
		editor.commit();// 提交修改
	}

	/**
	 * Values are appended as given. %20 is an encoded space, so response_type reads "id_token
	 * token". max_age is in seconds under OpenID Connect: 7200 is two hours. Before setConfig,
	 * authHost is "", so the result starts with "/marvelous". The nonce is sent as the state too,
	 * which the redirect must carry back.
	 */
	public String buildAuthUrl(String nonce) {
        String url = "";
        url = this.getAuthHost() + "/marvelous/authorization?";
        url = url + "response_type=id_token%20token";
        url = url + "&scope=openid";
        // Before setConfig, clientId is null and string concatenation appends the text "null".
        url = url + "&client_id=" + this.getClientId();
        url = url + "&state=" + nonce;
        url = url + "&redirect_uri=" + this.getRedirectScheme();
        url = url + "&nonce=" + nonce;
        url = url + "&max_age=7200";

        return url;
    }
}
