/*
 * Shows one web page in a WebView. The URL comes from the IntentKeys.webUrlExtra extra, and
 * JavaScript, DOM storage, database and app cache are enabled. The title bar follows the page
 * title, and the back key walks web history before leaving. Geolocation requests go through a
 * confirm dialog, and popup windows reuse the same view. WebView timers follow the activity's
 * pause and resume, and the WebView is torn down in onDestroy.
 */
package com.example.eiffelyk.yijianlian.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

public class YJLHtml5Activity extends YJLBaseActivity {
    private WebView webView;
    private YJLTitleBar titleBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run the base setup, including the status bar, before this
        // layout is set.
        setContentView(R.layout.activity_yjl_web);
        String url = getIntent().getStringExtra(IntentKeys.webUrlExtra);
        Log.e("YJLTag","url=="+url);
        webView = findViewById(R.id.act_yjl_web_webview);
        titleBar = findViewById(R.id.act_yjl_web_title_view);
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        configureStorageSettings(settings);
        configureWindowSettings(settings);
        // The client fields are set in field initializers, so they already exist here; their
        // callbacks use titleBar, which was assigned above.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);

    }

    private void configureWindowSettings(WebSettings settings) {
        // Multiple windows are off while JavaScript may still open windows, so any window.open
        // ends up in onCreateWindow.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void configureStorageSettings(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // App cache files go under the app's own cache directory.
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
    }


    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onReceivedTitle also sets the title, so whichever callback fires last decides the
            // text.
            String pageName = view.getTitle();
            if (pageName != null) {
                titleBar.setTitleText(pageName);

            }


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading in the same view keeps every link inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    };
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // While finishing, the request is denied at once with retain false, so no dialog is
            // shown on a dying window.
            if (isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
            dialog.setDialogTitle(origin + " 请求获取您的位置信息");
            // Both answers pass false for retain, so the page is asked again on its next request.
            dialog.setCancelAction(getResources().getString(R.string.no), () -> callback.invoke(origin, false, false));
            dialog.setSubmitAction("允许", () -> callback.invoke(origin, true, false));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The current view is handed back as the new window, so a popup replaces the page
            // shown here.
            WebView webView = view;
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title != null) {
                titleBar.setTitleText(title);
            }

        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Teardown order: clear history, blank the page, stop loading, detach both clients,
            // then destroy and drop the reference.
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first; only with no history left does the default
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers for all WebViews in the process; onResume restarts
        // them.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
}
