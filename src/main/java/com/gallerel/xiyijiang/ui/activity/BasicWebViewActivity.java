/*
 * Shows a web page in a WebView, with the toolbar title taken from the intent. When a pushMsgId
 * extra is present, the page first fetches that push message's detail and loads the message
 * content as the URL. A failed fetch is retried until three attempts have failed, and then a
 * dialog is shown. Without a pushMsgId, the "url" extra loads directly. Links open inside the same
 * WebView, a progress bar follows loading, and Back walks the web history before closing the
 * screen.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MegInfoDetailBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

public class BasicWebViewActivity extends BaseActivity{
    private WebView webView;
    private ProgressBar progress;
    private String url;
    private String pushMsgId;
    private String title;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_basic_webview;
    }

    /**
     * Views are looked up in initData instead, together with the WebView settings.
     */
    @Override
    public void initUI() {

    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        OkLogger.i("url==="+url);
        webView = findViewById(R.id.webView);
        progress = findViewById(R.id.progress);
        WebSettings mWebSettings = webView.getSettings();
        //设置可以支持缩放
        mWebSettings.setSupportZoom(true);
        // With a wide viewport and overview mode, the page lays out at its own viewport width and
        // starts zoomed out to fit the screen.
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        // DOM storage and JavaScript are enabled so pages that use localStorage or scripts work
        // inside this view.
        mWebSettings.setDomStorageEnabled(true);
        // 设置默认使用的字体编码
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        setToolBarTitle(title);
        // A pushMsgId takes precedence, and the page URL then comes from the message content
        // instead of the url extra.
        if (!TextUtils.isEmpty(pushMsgId)){
            getMsgDetails(pushMsgId);
        }else{
            webView.loadUrl(url);
        }

    }
    /**
     * Counts request attempts and starts at 1 for the first request; it is never reset, so it
     * spans all retries of this screen.
     */
    private int count = 1;

    public void getMsgDetails(String pushMsgId) {
        // The merchant id comes from SPUtils and defaults to "" when nothing is saved.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<MegInfoDetailBean>> postRequest = OkGo.<LzyResponse<MegInfoDetailBean>>post("https://gw.laundry.example/merchant/acc/soa/pushMsg/detail").tag(this);
        postRequest.params("merchantId", merchantId).params("pushMsgId",pushMsgId).execute(new DialogCallback<LzyResponse<MegInfoDetailBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MegInfoDetailBean>> response) {
                MegInfoDetailBean megInfoDetailBean = response.body().getData();
                MegInfoDetailBean.MsgDTO msg = megInfoDetailBean.getMsg();
                // The message content is used as the page address and is stored back into url
                // before loading.
                url = msg.getContent();
                webView.loadUrl(url);
            }

            @Override
            public void onError(Response<LzyResponse<MegInfoDetailBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Trace: the first error makes count 2 and retries, the second makes it 3 and
                // retries, and the third makes it 4 and shows the dialog, giving three attempts in
                // total.
                count++;
                if (count<4) {
                    getMsgDetails(pushMsgId);
                }else{
                    DialogUtils.showMessageDialog(BasicWebViewActivity.this, R.mipmap.img_error, "获取消息详情信息失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            // Confirming also closes the page, since there is nothing to show;
                            // cancel only dismisses the dialog and leaves the blank WebView.
                            finish();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    //监听网页加载信息
    WebViewClient webViewClient = new WebViewClient(){
        //点击页面新的链接时，让它在当前webview中显示，不要跳到系统的浏览器中
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    //监听网页进度
    WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // The bar is hidden once loading reaches 100; any lower value shows it again, so it
            // reappears when a new link starts loading.
            if (newProgress == 100){
                progress.setVisibility(View.GONE);
            }else {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){//如果网页可以返回上一页就可以返回上一页，否则退出本界面
            webView.goBack();
        }else {
            finish();
        }
    }
}
