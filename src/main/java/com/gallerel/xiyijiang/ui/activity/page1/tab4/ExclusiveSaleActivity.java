/*
 * On start it posts the stored merchant id to fetch the merchant's sales data and caches that data
 * as JSON. It keeps the exclusive salesperson in a field that drives the name, photo and contact
 * button. The contact button needs that field with a non-empty qr value, which is sent with the
 * merchant id in a second request. The link returned is passed to the WeChat SDK as a
 * customer-service chat request, if WeChat is installed and reports a high enough API level.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ExclusiveSaleBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.SalesBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 专属客服 (from 设置). Shows the merchant's exclusive salesperson and opens the WeChat
 * customer-service chat with them.
 */
public class ExclusiveSaleActivity extends BaseActivity {

    private ImageView iv_sale_photo;
    private TextView tv_sale_name;
    private Button btn_contact_sale;
    /**
     * Null until the sales request succeeds with a configured salesperson; the contact button
     * checks it before use.
     */
    private ExclusiveSaleBean exclusiveSale;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exclusive_sale;
    }

    @Override
    public void initUI() {
        setToolBarTitle("专属客服");
        iv_sale_photo = findViewById(R.id.iv_sale_photo);
        tv_sale_name = findViewById(R.id.tv_sale_name);
        btn_contact_sale = findViewById(R.id.btn_contact_sale);
    }

    @Override
    public void initData() {
        btn_contact_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the data arrives, or when no qr is configured, only shows a toast.
                if (exclusiveSale == null || TextUtils.isEmpty(exclusiveSale.getQr())) {
                    ToastUtils.showShort("未配置联系客服");
                    return;
                }
                getState(exclusiveSale.getQr());
            }
        });
        getMercantSale();
    }

    // 获取专属销售
    private void getMercantSale() {
        // Sends the merchantId preference, which is empty if it was never stored.
        OkGo.<LzyResponse<SalesBean>>post(Urls.findMerchantSale)
                .tag(this)
                .params("id", (String) SPUtils.get(this, "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<SalesBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<SalesBean>> response) {
                        SalesBean salesBean = response.body().getData();
                        // Cached as JSON under "salesBean", as SettingActivity2 does.
                        SPUtils.put(ExclusiveSaleActivity.this, "salesBean", new Gson().toJson(salesBean));
                        // Null response data and a missing exclusive salesperson both end in the
                        // not-configured branch.
                        exclusiveSale = salesBean == null ? null : salesBean.getExclusiveSale();
                        if (exclusiveSale == null) {
                            tv_sale_name.setText("未配置专属客服");
                            // With the button hidden and the field null, no chat can be requested.
                            btn_contact_sale.setVisibility(View.GONE);
                            return;
                        }
                        tv_sale_name.setText(exclusiveSale.getName());
                        btn_contact_sale.setVisibility(View.VISIBLE);
                        // An empty photo leaves the image view as the layout sets it; otherwise
                        // Picasso loads it cropped to a circle by CircleTransform.
                        if (!TextUtils.isEmpty(exclusiveSale.getPhoto())) {
                            Picasso.with(ExclusiveSaleActivity.this).load(exclusiveSale.getPhoto())
                                    .transform(new CircleTransform()).into(iv_sale_photo);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<SalesBean>> response) {
                        // super.onError runs first, then a retry hint is shown, and the screen
                        // stays open.
                        super.onError(response);
                        ToastUtils.showShort("获取客服信息失败，请重试！");
                    }
                });
    }

    /**
     * 获取微信客服链接并打开微信客服
     */
    private void getState(String qr) {
        // Reaches the same endpoint on another service by replacing "xyj-merchant" with
        // "xyj-open-api" in the configured URL.
        String url = Urls.getState.replace("xyj-merchant", "xyj-open-api");
        // Sends type 1 together with the merchant id and the salesperson's qr value.
        OkGo.<LzyResponse<String>>post(url)
                .tag(this)
                .params("merchid", (String) SPUtils.get(this, "merchantId", ""))
                .params("qr", qr)
                .params("type", 1)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // Checked only after the link arrives, so the request is made even when
                        // WeChat is missing.
                        if (!AppUtils.isWeChatAppInstalled(ExclusiveSaleActivity.this)) {
                            ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                            return;
                        }
                        IWXAPI api = WXAPIFactory.createWXAPI(ExclusiveSaleActivity.this, "YOUR_WECHAT_APP_ID");
                        // When the installed WeChat reports a lower API level than
                        // SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT, nothing is sent and no message is
                        // shown.
                        if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                            req.corpId = "YOUR_WECOM_CORP_ID"; //企业ID
                            // The chat URL given to WeChat is the response's data string.
                            req.url = response.body().getData();
                            api.sendReq(req);
                        }
                    }
                });
    }
}
