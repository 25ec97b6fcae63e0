/*
 * Runs the Apple sign-in authorization page in a WebView and returns its result to the calling
 * activity. onCreate finds views through resource-name lookups, wires the back and close buttons,
 * configures the WebView, installs AppleWebViewClient and then loads the login URL. That URL is
 * built from two string resources; the redirect URL it contains is what AppleWebViewClient later
 * watches for. When navigation reaches that address, the code and id_token query values are put
 * into the result Intent with RESULT_OK and the activity finishes.
 */
package com.velberia.xgoversea.android.activity;

import app.sdk.core.SdkConfig;
import app.sdk.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 苹果登录页面.
 */
public class AppleSignInActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Set only in loadLoginPage; it is still null while setupWebView runs.
     */
    private String loginUrl;
    private String clientId;
    /**
     * Read from a string resource in loadLoginPage and used by AppleWebViewClient as the prefix
     * that marks the callback.
     */
    private String redirectUrl;
    private ImageView backButton;
    private ImageView closeButton;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Layout and view ids are resolved by name at run time, so the named resources must exist
        // in the host app's resources.
        setContentView(ResourceUtils.getLayoutId(this,"oversea_activity_apple_sign_in"));

        webView = findViewById(ResourceUtils.getIdId(this,"wv_apple_login"));

        TextView title = findViewById(ResourceUtils.getIdId(this,"ks_actionbar_title"));
        title.setText(SdkConfig.getInstance().getStringResource("migrate_bind"));

        backButton = findViewById(ResourceUtils.getIdId(this,"ks_actionbar_left_img"));
        backButton.setVisibility(View.VISIBLE);
        closeButton = findViewById(ResourceUtils.getIdId(this,"actionbar_right"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through the WebView history first and closes the activity only once
                // no earlier page remains.
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Settings are applied and the client installed before loading, so the first request
        // already uses them and its redirects pass through AppleWebViewClient.
        setupWebView();
        webView.setWebViewClient(new AppleWebViewClient());
        loadLoginPage();
    }

    /**
     * Configures JavaScript, DOM storage, zoom, font size and scrolling for the login WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        WebSettings webSettings = this.webView.getSettings();
        // The login url is only built in loadLoginPage(), which runs after this method
        if (this.loginUrl != null && this.loginUrl.startsWith("file://")) {
            webSettings.setJavaScriptEnabled(false);
        } else {
            webSettings.setJavaScriptEnabled(true);
        }

        webSettings.setLoadsImagesAutomatically(true);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Only LOW and HIGH change the zoom; every other density, e.g. 320 dpi, keeps MEDIUM here.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            default:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
        }

        webSettings.setDefaultZoom(zoomDensity);

        // 120 or 160 dpi gives 20; any other density, e.g. 240, gives 16.
        int fontSize = 16;
        if (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM) {
            fontSize = 20;
        }

        webSettings.setDefaultFontSize(fontSize);

        // Enable DOM storage
        webSettings.setDomStorageEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.OFF);

        webSettings.setDefaultTextEncodingName("utf-8");

        this.webView.setLongClickable(true);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setDrawingCacheEnabled(true);

        this.webView.requestFocus();
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setHorizontalScrollBarEnabled(false);

        // Removes interfaces under these names so page script cannot reach them;
        // removeJavascriptInterface exists from API 11 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Runs after setDefaultZoom above, so its choice wins: at 320 dpi the switch sets MEDIUM,
        // then this call sets FAR.
        applyZoomSettings(webView, webSettings);
    }

    private void loadLoginPage() {
        // A zero id means the resource is not defined; the exception is thrown from onCreate, so a
        // missing value makes the activity fail to start.
        if (ResourceUtils.getStringId(context,"apple_login_client_id") == 0 || ResourceUtils.getStringId(context,"apple_login_redirect_url") == 0){
            throw new IllegalArgumentException("apple_login_client_id or apple_login_redirect_url isn't configured");
        }
        clientId = getString(ResourceUtils.getStringId(context,"apple_login_client_id"));
        redirectUrl = getString(ResourceUtils.getStringId(context,"apple_login_redirect_url"));
        // Both values are inserted as they stand, so client_id and redirect_uri carry exactly the
        // resource strings.
        this.loginUrl = String.format("https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=code id_token",
                clientId,redirectUrl);
        Log.i("APPLE_LOGIN","apple_login_url:" + this.loginUrl);
        this.webView.loadUrl(this.loginUrl);
    }

    /**
     * Picks the default zoom from the window's display density and, below API 14, an initial scale
     * from screen width.
     */
    private void applyZoomSettings(WebView view, WebSettings settings) {
        // Adjust the default zoom level
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (density == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // API 14 and above: fixed text zoom; older versions scale by screen width
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);

            // Set the inital scale
            int width = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

            // Only below API 14: e.g. a width of 480 skips the 650 and 520 steps and gets scale
            // 140, while 720 gets 190.
            if (width > 650) {
                view.setInitialScale(190);
            } else if (width > 520) {
                view.setInitialScale(160);
            } else if (width > 450) {
                view.setInitialScale(140);
            } else if (width > 300) {
                view.setInitialScale(120);
            } else {
                view.setInitialScale(100);
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The WebView is detached from its parent before destroy, and the field is cleared so
        // later code sees it is gone; any failure during teardown is ignored.
        if (this.webView != null) {
            try {
                ViewParent parent = this.webView.getParent();
                if (parent != null) {
                    ((ViewGroup)parent).removeView(this.webView);
                }

                this.webView.destroy();
                this.webView = null;
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 该类用来提供苹果登录页面加载控制.
     */
    class AppleWebViewClient extends WebViewClient {

        /**
         * Every URL is handled here and true is always returned, so the WebView never opens a link
         * outside this activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 回跳对应的地址url
            if (url != null && url.startsWith(redirectUrl)) {
                Log.i("APPLE_LOGIN","apple_callback_url:" + redirectUrl);
                // 解析接口需要的token
                url = url.replace("#code=","?code=");
                Uri resultUrl = Uri.parse(url);
                String idToken = resultUrl.getQueryParameter("id_token");
                String code = resultUrl.getQueryParameter("code");
                Log.i("APPLE_LOGIN","id_token:" + (idToken != null ? "***" : null));
                Log.i("APPLE_LOGIN","code:" + (code != null ? "***" : null));

                Intent intent = new Intent();
                intent.putExtra("code",code);
                intent.putExtra("id_token",idToken);

                // A missing parameter is stored as a null extra, so the caller should check code
                // and id_token before using them.
                setResult(Activity.RESULT_OK,intent);
                finish();
                return true;
            }

            // Any other URL is loaded in this same WebView.
            view.loadUrl(url);
            return true;
        }
    }

}
