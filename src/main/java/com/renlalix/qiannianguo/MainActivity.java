/*
 * Hosts a single WebView that loads a game page with JavaScript on, shows its JS alert, confirm
 * and prompt calls in UiComfrimDialog, and turns the screen according to the page URL. onCreate
 * fills the landscape URL list, creates the WebView inside linWeb, then configures it and either
 * loads the start page or restores saved history. The webViewClient callbacks share the isErrorOcc
 * flag to switch between the progress bar, the web view and the txtRefreach retry text. The back
 * key first walks web history, and only a second press within two seconds reaches the default
 * handling.
 */
package com.renlalix.qiannianguo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    private Context context;
    private TextView txtRefreach;
    private WebView webView;
    private LinearLayout linWeb;
    /**
     * Set by onReceivedError and cleared by onPageFinished. While it is true, onPageStarted keeps
     * the web view hidden so a failed page stays out of sight during a retry.
     */
    private boolean isErrorOcc = false;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ProgressBar pb;
    /**
     * When true, showWaitView ignores every call and the progress bar keeps its current state.
     */
    private boolean isForceNoWait = false;
    /**
     * URLs that must be shown in landscape. switchScreenOration compares them by exact string
     * equality, so the same page with a query string or an extra slash is treated as portrait.
     */
    private List<String> listOration = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // The list must be filled before loading starts, because every onPageStarted reads it
        // through switchScreenOration. findView must also run first, since it creates the webView
        // that uploadWhichData configures.
        addOrationList();
        findView();
        uploadWhichData(webView, "http://game.example/index.php/mo/", savedInstanceState);
    }

    private void addOrationList() {
        listOration.add("http://game.example/index.php/mo/Index/youxijiemian.html");
    }

    private void findView() {
        linWeb = findViewById(R.id.linWeb);
        // The view is created in code and added to linWeb, so onDestroy has to detach and destroy
        // it itself.
        webView = new WebView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linWeb.addView(webView, params);
        txtRefreach = findViewById(R.id.txtRefreach);
        txtRefreach.setOnClickListener(this);
        pb = findViewById(R.id.pb);
        // The progress bar stays hidden until the first onPageStarted.
        showWaitView(false);
    }

    private void showWaitView(boolean isShow) {
        if (isForceNoWait) {
            return;
        }
        if (isShow) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnMy = true;
        // While the page has history, back only navigates within it and resets the exit count.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            backTime = 0;
        } else {
            // Example: a press at 0 s sets backTime to 1, shows the toast and schedules the reset.
            // A press at 1.5 s goes to super.onKeyDown. A press at 3 s shows the toast again,
            // because the handler reset backTime at 2 s. Keys other than back always go to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && backTime < 1) {
                handler.sendEmptyMessageDelayed(1, 2000L);
                backTime++;
                showToast("再按一次，退出程序");
            } else {
                returnMy = super.onKeyDown(keyCode, event);
            }
        }
        return returnMy;
    }

    // 2秒后重置返回键计数
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                backTime = 0;
            }
        }
    };
    private int backTime = 0;

    /**
     * Shows the JS dialog text in UiComfrimDialog and resolves the JsResult. The right button
     * confirms, the left button cancels, and each then closes the dialog.
     */
    protected void showJSUI(WebView view, String url, String message, final JsResult result, boolean hasCancelButton) {
        final UiComfrimDialog dialog = new UiComfrimDialog(context);
        // Back and outside touches are blocked so the dialog can only close through a button, and
        // the JsResult is therefore always resolved.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("");
        dialog.setMsg(message);
        String cancel = "";
        // When hasCancelButton is false, cancel stays empty, and setControl then hides the left
        // button and the divider.
        if (hasCancelButton) {
            cancel = "取消";
        }
        dialog.setControl(cancel, "确定");
        dialog.setOnAlertClick(new UiComfrimDialog.OnAlertClick() {

            @Override
            public void onItemClick(int position, int tag) {
                switch (position) {
                    case UiComfrimDialog.RIGHT_CLICK:
                        result.confirm();
                        break;
                    case UiComfrimDialog.LEFT_CLICK:
                        result.cancel();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void uploadWhichData(final WebView targetView, String url, Bundle savedInstanceState) {
        WebSettings webSettings = targetView.getSettings();
        // 设置启用JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain client is set here and replaced by webViewClient at the end of this method,
        // after loading has already been started.
        targetView.setWebViewClient(new WebViewClient());
        targetView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                showJSUI(view, url, message, result, true);
                // Returning true tells WebView that the app shows the dialog and resolves result
                // itself.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                showJSUI(view, url, message, result, true);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // A prompt gets only the OK button. defaultValue is not used, and the dialog shows
                // just the message.
                showJSUI(view, url, message, result, false);
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {


                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
        CookieManager.getInstance().setAcceptCookie(true);
        // Pages are always fetched from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // On recreation with saved state, the history stored by onSaveInstanceState is restored
        // instead of loading the start url again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            Log.i("DYL", "restore state");
        } else {
            targetView.loadUrl(url);
        }
        targetView.setWebViewClient(new webViewClient());
    }

    private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("DYL", url + "  == " + CommonUtil.isScreenOration(context) + "  " + listOration.contains(url));
            // Every link is loaded in this same view, and returning true keeps the WebView from
            // handling the navigation itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            Log.d("DYL", "shouldInterceptRequest");
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("DYL", "onLoadResource");
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("DYL", "onPageStarted");
            super.onPageStarted(view, url, favicon);
            // Each page start hides the retry text and shows the progress bar.
            txtRefreach.setVisibility(View.GONE);
            showWaitView(true);
            if (!isErrorOcc) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
            // This runs on every page start, so the requested orientation follows the URL that is
            // being loaded.
            switchScreenOration(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            showWaitView(false);
            // Clearing the flag lets the next page start show the web view again.
            isErrorOcc = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Hides the web view and shows txtRefreach, whose click handler in onClick reloads the
            // page.
            isErrorOcc = true;
            txtRefreach.setVisibility(View.VISIBLE);
            showWaitView(false);
            webView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtRefreach) {
            // The page is reloaded only when NetStateUtil reports a connection. Otherwise a toast
            // is shown and the error view stays.
            if (NetStateUtil.isNetworkConnected(context)) {
                webView.reload();
            } else {
                showToast("无网络连接");
            }
        }
    }

    public void switchScreenOration(String url) {
        // Example: a listed URL while in portrait requests landscape, and an unlisted URL while in
        // landscape requests portrait. In every other case the orientation is left as it is.
        if (listOration.contains(url) && !CommonUtil.isScreenOration(context)) {
            Log.d("DYL", "横屏显示");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (!listOration.contains(url) && CommonUtil.isScreenOration(context)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.d("DYL", "横屏显示");
        } else {
            Log.d("DYL", "保持不动");
        }

    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView back and forward list into the bundle that uploadWhichData restores.
        webView.saveState(outState);
        Log.e("DYL", "save state...");
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and stopped before destroy. After the fields are
        // nulled, no later code in this activity may touch webView.
        linWeb.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        linWeb = null;
        super.onDestroy();
    }


}
