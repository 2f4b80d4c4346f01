/*
 * Shows a partner-recommendation web page and lets the signed-in user register as a referrer.
 * initData reads the page address and invitation fields from the launching intent, and the login
 * phone from SPUtils, then loads the page into a WebView whose progress drives a progress bar.
 * Tapping the confirm view posts the fields to the invitation endpoint. On success it shows a
 * toast and opens a WeChat mini program; on failure it shows an error dialog. Back presses step
 * through the WebView history before the activity closes, and onDestroy detaches and destroys the
 * WebView.
 */
package com.gallerel.xiyijiang.ui.activity.page1;

import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PartnersActivity extends BaseActivity {
    /**
     * Page address from the "url" extra, loaded once into the WebView in initData.
     */
    private String url;
    private WebView webView;

    private TextView confirmView;
    /**
     * name, ownerName and marketSaleId come from intent extras and phone from the stored login
     * phone; submitInvitation sends all four unchanged as form parameters.
     */
    private String name;
    private String ownerName;
    private String marketSaleId;
    private String phone;

    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_partners;
    }

    @Override
    public void initUI() {
        setToolBarTitle("合作推荐");
        confirmView = (TextView) findViewById(R.id.tv_sure);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Uses the views looked up in initUI, so initUI must run first. The click listener reads the
     * fields when it is tapped, not when it is created.
     */
    @Override
    public void initData() {
        phone = SPUtils.get(this, "LoginPhone", "").toString();
        name = getIntent().getStringExtra("name");
        ownerName = getIntent().getStringExtra("ownerName");
        marketSaleId = getIntent().getStringExtra("marketSaleId");
        url = getIntent().getStringExtra("url");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInvitation(phone, name, ownerName, marketSaleId);
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        //硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = webView.getSettings();
        //设置支持缩放
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every load go to the network, so the page always shows the server's
        // current content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //打开js支持
        settings.setJavaScriptEnabled(true);
        //允许http和https混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A value of 100 hides the bar; any other value shows it at that level. For
                // example, 40 shows the bar at 40 and a later 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Posts the invitation as form fields, tagged with this activity. The callback runs on
     * completion: success leads to launchMiniProgram, and an error is turned into a dialog.
     */
    public void submitInvitation(final String phone, String name, String ownerName, String marketSaleId) {
        OkGo.<LzyResponse<Void>>post("https://gw.laundry.example/sw/acc/soa/invitation/invitationAppJoin")
                .params("phone", phone)
                .params("name", name)
                .params("ownerName", ownerName)
                .params("marketSaleId", marketSaleId)
                .tag(this)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        ToastUtils.show("成为推荐人成功");
                        // The mini program is opened only after the server accepts the invitation.
                        launchMiniProgram();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // The error text comes from the HttpErrorException built from the failed
                        // response. Both dialog buttons only dismiss it, so the user stays on the
                        // page and can tap confirm again.
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(PartnersActivity.this, R.mipmap.img_error, "成为推荐人失败",
                                exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog alert) {
                                        alert.dismiss();
                                    }

                                    @Override
                                    public void cancel(Dialog alert) {
                                        alert.dismiss();
                                    }
                                });
                    }
                });

    }

    private void launchMiniProgram() {
        // Builds a request for the release build of the mini program, opened at its login page,
        // and sendReq hands it to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/login/login";                  // 拉起小程序的页面路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版

        api.sendReq(req);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise it goes to the default
        // handling, which ends in onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); //返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is removed from its parent before destroy() so it is detached from the
            // view tree first. The null check skips this work if it has already been cleared.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Same rule as onKeyDown: go back in page history when possible, otherwise finish the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
