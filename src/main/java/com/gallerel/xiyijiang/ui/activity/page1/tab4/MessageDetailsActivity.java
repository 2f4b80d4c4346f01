/*
 * Shows one pushed message, named by the "pushMsgId" intent extra, by POSTing its id and filling
 * in the title, time and HTML body in a WebView with JavaScript turned off. The response can also
 * turn on a video area, whose thumbnail is grabbed on a worker thread and whose buttons drive one
 * MediaPlayer, and a link that opens a WeChat mini program page. Failed requests are retried
 * before an error dialog appears. A touch listener on the WebView opens tapped images in
 * BigImageActivity. The MediaPlayer is created in initUI and released in onDestroy, and
 * onNewIntent reloads the screen for a new message id.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MegInfoDetailBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener{
    private TextView msgTitleText, msgTimeText,tv_jump;
    private WebView mWebView;
    private int count = 1;
    private String pushMsgId;
    private SurfaceView surfaceView;
    private ImageView iv;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder holder;
    /**
     * Together with isPlay, these buttons control the single mediaPlayer created in initUI.
     */
    private Button btn_play, btn_pause, btn_stop;
    private LinearLayout ll_surfaceView;
    private String videoUrl,pagePath;


    @Override
    public void initUI() {
        setToolBarTitle("消息详情");
        msgTitleText = findViewById(R.id.msgTitleText);
        msgTimeText = findViewById(R.id.msgTimeText);
        mWebView = findViewById(R.id.webview);
        mWebView = findViewById(R.id.webview);
        surfaceView = findViewById(R.id.surfaceView);
        ll_surfaceView = findViewById(R.id.ll_surfaceView);
        iv = findViewById(R.id.iv);
        tv_jump = findViewById(R.id.tv_jump);

        btn_play = (Button) findViewById(R.id.btn_play);
        btn_pause = (Button) findViewById(R.id.btn_pause);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_play.setOnClickListener(this);
        btn_pause.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
        holder = surfaceView.getHolder();
        // One player is kept for the whole activity; play() resets it before each fresh start
        // instead of creating another.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(MessageDetailsActivity.this, "视频播放完成！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent and the old message
        // id would be loaded again.
        setIntent(intent);
        //打开的活动
        Log.d("OtherActivity", "OnNewIntent");
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        getMsgDetails(pushMsgId);
    }
    @Override
    public void initData() {
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        // The WebView settings are applied before getMsgDetails can load any content into it.
        initWebView();
        getMsgDetails(pushMsgId);
        loadWebImage(mWebView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_message_details;
    }

    /**
     * x1/y1 hold the ACTION_DOWN point and x2/y2 the latest ACTION_MOVE point; disableClick
     * records that a move happened since the last ACTION_UP.
     */
    private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    private boolean disableClick = false;

    /**
     * Returns null when the data source is rejected or cannot be read (a RuntimeException). The
     * retriever is released on every path. It reads from the network, so it is called off the UI
     * thread.
     */
    public static Bitmap getBitmapFormUrl(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IllegalArgumentException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void getMsgDetails(String pushMsgId) {
        // merchantId is read here, but the request below sends only pushMsgId.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        // Tagging with this activity ties the request to it in OkGo; the DialogCallback receives
        // the result.
        PostRequest<LzyResponse<MegInfoDetailBean>> megInfoDetailRequest = OkGo.<LzyResponse<MegInfoDetailBean>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/pushMsg/detail")
                .tag(this)
                .params("pushMsgId", pushMsgId);

        megInfoDetailRequest.execute(new DialogCallback<LzyResponse<MegInfoDetailBean>>(MessageDetailsActivity.this) {

            @Override
            public void onSuccess(Response<LzyResponse<MegInfoDetailBean>> response) {
                MegInfoDetailBean megInfoDetailBean = response.body().getData();
                MegInfoDetailBean.MsgDTO msg = megInfoDetailBean.getMsg();
                // The video area and its thumbnail appear only when the message has a videoUrl.
                // Otherwise the area is hidden. The thumbnail is fetched on its own thread and
                // shown once it arrives.
                if (megInfoDetailBean.getMsg().getVideoUrl() != null){
                    videoUrl = megInfoDetailBean.getMsg().getVideoUrl();
                    final String thumbUrl = videoUrl;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap videoThumb = getBitmapFormUrl(thumbUrl);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A message loaded meanwhile (onNewIntent) keeps its own thumbnail.
                                    if (thumbUrl.equals(videoUrl)) {
                                        iv.setImageBitmap(videoThumb);
                                    }
                                }
                            });
                        }
                    }).start();
                    // The video area becomes visible at once; the thumbnail fills in later.
                    ll_surfaceView.setVisibility(View.VISIBLE);
                }else {
                    ll_surfaceView.setVisibility(View.GONE);
                }




                MegInfoDetailBean.MsgDTO.JumpBean jump = megInfoDetailBean.getMsg().getJump();
                if (jump !=null){
                    String appId = jump.getAppId();
                    // pagePath is stored in a field and read when the link is clicked. The link is
                    // shown only when both appId and pagePath are non-empty, and hidden when there
                    // is no jump object.
                    pagePath = jump.getPagePath();
                    if (TextUtils.isEmpty(pagePath) || TextUtils.isEmpty(appId)){
                        tv_jump.setVisibility(View.GONE);
                    }else {
                        tv_jump.setVisibility(View.VISIBLE);
                        tv_jump.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String path;
                                // Merchant ids are read from preferences at click time and
                                // appended as query parameters, joined with '&' if the path
                                // already has a '?'. For example, "pages/a" becomes
                                // "pages/a?type=app&mId=<merchantId>&pMid=<pMid>", while
                                // "pages/a?x=1" becomes "pages/a?x=1&type=app&mId=…".
                                if (pagePath.contains("?")){
                                    path = pagePath + ("&type=app&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "")+"&pMid="+SPUtils.get(GApp.getgApp(), "pMid", ""));
                                }else {
                                    path = pagePath + ("?type=app&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "")+"&pMid="+SPUtils.get(GApp.getgApp(), "pMid", ""));

                                }


                                openMini(path,appId);
                            }
                        });
                    }
                }else {
                    tv_jump.setVisibility(View.GONE);
                }



                msgTitleText.setText(msg.getTitle());
                String htmlData = msg.getContent();
                // The raw content is wrapped in a full page with a viewport and an image-width
                // rule before it is loaded.
                String html = getHtmlData(htmlData);
                msgTimeText.setText(msg.getPlatformShowTime());
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            }

            @Override
            public void onError(Response<LzyResponse<MegInfoDetailBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // count starts at 1 and is never reset for this activity's life. The first failure
                // makes it 2 and retries, the second makes it 3 and retries, and the third makes
                // it 4, which shows the dialog, so there are three requests in all.
                count++;
                if (count < 4) {
                    getMsgDetails(pushMsgId);
                } else {
                    DialogUtils.showMessageDialog(MessageDetailsActivity.this,
                            R.mipmap.img_error,
                            "获取消息详情信息失败",
                            httpErrorException.getInfo(),
                            "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            // Confirming closes the dialog and the whole screen; cancel only
                            // closes the dialog and leaves an empty details page.
                            dialog.dismiss();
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

    private void openMini(String pagePath, String appId){

        // Builds a WeChat API handle and sends a request to launch the mini program page given by
        // appId and the prepared path.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId; // 填小程序原始id
        req.path = pagePath;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // MINIPROGRAM_TYPE_PREVIEW asks WeChat to open the preview build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        api.sendReq(req);
    }


    private void initWebView() {
        // Removes three named JavaScript interfaces and turns off JavaScript, password saving and
        // file access, so the server-provided HTML renders as static content only.
        this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.mWebView.removeJavascriptInterface("accessibility");
        this.mWebView.removeJavascriptInterface("accessibilityTraversal");
        this.mWebView.getSettings().setJavaScriptEnabled(false);
        this.mWebView.getSettings().setSupportZoom(false);
        this.mWebView.getSettings().setSavePassword(false);
        this.mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode makes the page fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
    }

    private String getHtmlData(String bodyHTML) {
        // The viewport meta tag sets the page width to the device width, and the img rule shrinks
        // wide images to fit while keeping their aspect ratio.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        // The body HTML is inserted as given, with no escaping.
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    public void loadWebImage(WebView webView) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On release, a gesture that moved counts as a tap only if it stayed under 25 px
                // on both axes. For example, a down at (100,200) and a last move at (110,215)
                // differ by 10 and 15, so it counts. A release with no move at all is always a
                // tap. Only taps on images open BigImageActivity with the image URL.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (disableClick) {
                        disableClick = false;
                        if (Math.abs(x1 - x2)<25 && Math.abs(y1 - y2)<25) {
                            WebView webView = (WebView) v;
                            WebView.HitTestResult result = webView.getHitTestResult();
                            int type = result.getType();
                            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                                //获取图片URL
                                String imgurl = result.getExtra();
                                Intent intent = new Intent(MessageDetailsActivity.this, BigImageActivity.class);
                                intent.putExtra("path", imgurl);
                                startActivity(intent);
                            }
                        }
                    } else {
                        WebView webView = (WebView) v;
                        disableClick = false;
                        WebView.HitTestResult result = webView.getHitTestResult();
                        int type = result.getType();
                        if (type == WebView.HitTestResult.IMAGE_TYPE) {
                            //获取图片URL
                            String imgurl = result.getExtra();
                            Intent intent = new Intent(MessageDetailsActivity.this, BigImageActivity.class);
                            intent.putExtra("path", imgurl);
                            startActivity(intent);
                        }
                    }
                }
                // Any move marks the gesture so the ACTION_UP branch checks distance before
                // treating it as a tap.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    disableClick = true;
                    x2 = event.getX();
                    y2 = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                // Returning false leaves every event to the WebView, so scrolling and zooming
                // still work.
                return false;
            }
        });

    }

    /**
     * true means the next press of play must reset and load videoUrl; false means the player
     * already holds the source and start() resumes it.
     */
    private boolean isPlay = true;

    /**
     * prepare() is synchronous and runs on the calling thread until the stream is ready. Any
     * failure, including a null videoUrl, is only logged and nothing plays.
     */
    public void play() {
        try {
            mediaPlayer.reset();//把各项参数恢复到初始状态
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepare(); //进行缓冲

            mediaPlayer.start(); //开始播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A playing player is stopped before release; after release the player cannot be used
        // again.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // The first press, or the first press after a stop, loads the video and hides the
                // thumbnail; later presses resume a paused player.
                if (isPlay) {
                    play();
                    iv.setVisibility(View.GONE);
                    isPlay = false;
                } else {
                    mediaPlayer.start();
                }
                break;
            case R.id.btn_pause:
                //暂停播放
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case R.id.btn_stop:
                //停止播放
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    // Resetting isPlay makes the next play press go through play(), which resets
                    // and prepares the player again, because a stopped MediaPlayer cannot start
                    // without being prepared.
                    isPlay = true;
                }
                break;
            default:
                break;
        }
    }

}
