/*
 * Shows a member live-code image from the "imgMemberLiveCodeUrl" extra and then polls the server
 * for the member most recently pushed to this merchant. Polling starts only after the image loads.
 * An empty result or an error schedules another fetch 3000 ms later, up to 10 times, after which a
 * manual-refresh link is shown. Once a member is found, getUserInfo posts the member's ids, then
 * opens MemberDetailActivity with them and closes this screen. The destroyed flag and the
 * cancelled timer stop polling once the activity is destroyed.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class MemberLiveCodeActivity extends BaseActivity {
    /**
     * The single Timer that runs every delayed retry; it is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Counts scheduled retries and is never reset. After the limit, a manual refresh makes one
     * fetch, and if that fetch is empty the hint is shown again with no new retry scheduled.
     */
    private int count = 0;
    private TextView liveCodeText;
    /**
     * Starts at 0, so the first click is always far enough from it to pass the throttle.
     */
    private long lastClickTime;
    /**
     * Checked by the fetch callbacks so that responses arriving after destruction do nothing.
     */
    private boolean destroyed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_livecode;
    }

    @Override
    public void initUI() {
        setToolBarTitle("会员活码");
        ImageView imgMemberLiveCode = findViewById(R.id.imgMemberLiveCode);
        String imgMemberLiveCodeUrl = getIntent().getStringExtra("imgMemberLiveCodeUrl");
        // fetch() first downloads the image into Picasso's cache. Only on success is it shown and
        // polling started; on error a warning icon is shown and no polling begins.
        Picasso.with(getApplicationContext()).load(imgMemberLiveCodeUrl).fetch(new Callback() {
            @Override
            public void onSuccess() {
                //加载成功后
                Picasso.with(getApplicationContext()).load(imgMemberLiveCodeUrl).into(imgMemberLiveCode);
                getFetchMember();
            }

            @Override
            public void onError() {
                imgMemberLiveCode.setImageDrawable(getResources().getDrawable(R.mipmap.warning));
            }
        });

        liveCodeText = findViewById(R.id.liveCodeText);
        // spStart and spEnd bound only the appended phrase, so bold text and the click target
        // cover just that part.
        SpannableStringBuilder ssb = new SpannableStringBuilder("顾客扫码后页面会自动刷新，如长时间未刷新");
        int spStart = ssb.length();
        ssb.append("可点此手动刷新");
        int spEnd = ssb.length();
        ssb.setSpan(new StyleSpan(Typeface.BOLD), spStart, spEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A click within 3000 ms of the previous click is ignored. Because isFastClick
                // updates the time on every call, taps at 0, 2000, 4000 and 7000 ms give pass,
                // ignore, ignore, pass.
                if (isFastClick(3000)) {
                    return;
                }
                ToastUtils.showShort("已刷新，等待顾客确认中");
                getFetchMember();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED); //设置文字颜色
                // Red text with no underline marks the link.
                ds.setUnderlineText(false);
            }
        }, spStart, spEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        liveCodeText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash when the link is pressed.
        liveCodeText.setHighlightColor(Color.TRANSPARENT);
        liveCodeText.setText(ssb);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the timer is cancelled, so in-flight callbacks return early.
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The merchant id is appended to the path, and an empty string is used if none is stored.
     */
    private void getFetchMember() {
        //查询最近推送的会员信息
        OkGo.<LzyResponse<UserListMemberBean.ListDTO>>get("https://gw.example/xyj-merchant/xyjacc/soa/merchant/loose/code/fetch/member/" +
                SPUtils.get(MemberLiveCodeActivity.this, "merchantId", ""))
                .execute(new JsonCallback<LzyResponse<UserListMemberBean.ListDTO>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<UserListMemberBean.ListDTO>> response) {
                        if (destroyed) {
                            return;
                        }
                        // Null data means no member has been pushed yet, and it is handled like an
                        // error.
                        UserListMemberBean.ListDTO ListDTO = response.body().data;
                        if (ListDTO == null) {
                            retryOrShowHint();
                        } else {
                            getUserInfo(ListDTO.getUserId(), ListDTO.getMerchantId());
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<UserListMemberBean.ListDTO>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        OkLogger.e("获取最新绑定用户信息失败：" + httpErrorException.getInfo());
                        if (destroyed) {
                            return;
                        }
                        // An error counts toward the retry limit and is retried like an empty
                        // result.
                        retryOrShowHint();
                    }
                });
    }

    /** Asks again in 3000 ms while fewer than 10 retries were made, else shows the manual-refresh hint. */
    private void retryOrShowHint() {
        // count goes 0→1 on the first retry and reaches 10 on the tenth; the eleventh empty result
        // shows the hint. That gives at most 10 delayed re-fetches, about 30 seconds of polling.
        if (count < 10) {
            count++;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getFetchMember();
                }
            }, 3000);
        } else {
            liveCodeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The response body is not read. On success only the ids passed in are forwarded to
     * MemberDetailActivity, and the request is tagged with this activity.
     */
    private void getUserInfo(String userId, String memberMerchantId) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("originalMid", memberMerchantId);
        OkGo.<LzyResponse<MemberBean>>post("https://api.example/xyjacc/soa/appApi/findUserByParam").tag(this).params(httpParams)
                .execute(new DialogCallback<LzyResponse<MemberBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        Intent intent = new Intent(MemberLiveCodeActivity.this, MemberDetailActivity.class);
                        intent.putExtra("showShopValue", true);
                        intent.putExtra("userId", userId);
                        intent.putExtra("merchantId", memberMerchantId);
                        startActivity(intent);
                        // Finishing here means back navigation from the detail screen skips this
                        // page.
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // The dialog's confirm action also closes this screen, while cancel only
                        // dismisses the dialog.
                        DialogUtils.showMessageDialog(MemberLiveCodeActivity.this, R.mipmap.img_error,
                                "用户信息获取失败", httpErrorException.getInfo(), "关闭",
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    /**
     * Returns true when less than delayTime ms have passed since the previous call, and records
     * the current time on every call.
     */
    private boolean isFastClick(int delayTime) {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= delayTime) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }
}
