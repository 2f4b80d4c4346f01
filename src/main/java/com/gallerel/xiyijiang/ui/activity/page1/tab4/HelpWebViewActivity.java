/*
 * Shows a web help page whose title and URL come from the launching intent's extras, or from the
 * field defaults when there are no extras. A WebViewClient records the URL of each finished page
 * in currentPageUrl. A toolbar menu icon opens an EditPopWin that either copies that URL to the
 * clipboard or opens it in an external browser. The toolbar arrow, the hardware back key and
 * onBackPressed all step back through the WebView history before closing the screen. onDestroy
 * detaches and destroys the WebView and then clears the field.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.widget.popwin.EditPopWin;
import com.lzy.okgo.utils.OkLogger;

public class HelpWebViewActivity extends BaseActivity {

    /**
     * Assigned in initData and set to null in onDestroy; the back handlers and the toolbar
     * listener dereference it when they run.
     */
    WebView helpWebView;

    /**
     * Used only when the intent has no extras bundle; when a bundle exists, a missing key falls
     * back to the second argument of getString instead.
     */
    String webViewUrl = "https://help.example/";
    String webViewTitle = "帮助中心";

    private ProgressBar progressBar;
    private EditPopWin editAllotSignPopWin;
    /**
     * Null until the first onPageFinished; the copy action passes it as it is, while the browser
     * action falls back to webViewUrl.
     */
    private String currentPageUrl;
    private LinearLayout root_layout;

    @Override
    public void initUI() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webViewTitle = bundle.getString("webViewTitle", "帮助中心");
            webViewUrl = bundle.getString("webViewUrl", "http://www.example/");
        }
        setToolBarTitle(webViewTitle);
        // Walks the WebView history before closing, e.g. after following two links, two taps go
        // back to the start page and a third finishes the activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断WebView是否可以回退
                if (helpWebView.canGoBack()) {
                    helpWebView.goBack(); // WebView回退到上一页面
                } else {
                    finish(); // 如果不能回退，关闭当前Activity或进行其他操作
                }
            }
        });
        // Serves as the anchor view when the popup is shown from the menu.
        root_layout = findViewById(R.id.root_layout);
    }

    @Override
    public void initData() {
        helpWebView = findViewById(R.id.helpWebView);
        progressBar = findViewById(R.id.progress);
        // Records the URL actually shown, including after redirects or link clicks, so the popup
        // acts on the page the user is viewing and not on the starting URL.
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                currentPageUrl = webView.getUrl();
            }
        });
        helpWebView.loadUrl(webViewUrl);
        helpWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true); // 启用Application Caches缓存
        // 设置渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 检测网络连接
        if (isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //android 5.0以上默认不支持Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        helpWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // At 100 the bar is hidden; any other value shows it again, so the bar reappears
                // each time a new page starts loading.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }
        });
        // The listener treats state 1 as copy and any other state as open-in-browser; the popup is
        // dismissed before either action runs.
        editAllotSignPopWin = new EditPopWin(this, "复制页面链接", "使用浏览器打开", new EditPopWin.OnMyClickListener() {
            @Override
            public void onClick(int state) {
                editAllotSignPopWin.dismiss();
                if (state == 1) {
                    //使用剪切板复制
                    ClipData mClipData = ClipData.newPlainText("XYJClipData", currentPageUrl);
                    // 将ClipData内容放到系统剪贴板里。
                    ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (mClipboardManager != null) {
                        mClipboardManager.setPrimaryClip(mClipData);
                        OkLogger.i("剪切板复制内容成功");
                    }
                } else {
                    //用浏览器打开
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Before any page has finished loading, the starting URL is opened instead.
                    Uri content_url = Uri.parse(currentPageUrl != null ? currentPageUrl : webViewUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns true only when the context is non-null, an active network exists and it reports
     * itself available; a null context or no active network gives false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while there is history to go back to; otherwise default
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpWebView.canGoBack()) {
            helpWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() and the field is nulled, so the
        // null check skips this block if onDestroy runs again.
        if (helpWebView != null) {
            ((ViewGroup) helpWebView.getParent()).removeView(helpWebView);
            helpWebView.destroy();
            helpWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar arrow: go back in the history if possible, else close.
        if (helpWebView.canGoBack()) {
            helpWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void addMenu(Menu menu) {
        //更多
        MenuItem moreMenuItem = menu.add("").setIcon(R.mipmap.ic_tab_more);
        // The icon always sits in the toolbar.
        moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Shows the popup at the bottom centre of the root layout; returning false leaves
                // the click unconsumed, so normal menu handling continues.
                editAllotSignPopWin.showAtLocation(root_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return false;
            }
        });
    }
}
