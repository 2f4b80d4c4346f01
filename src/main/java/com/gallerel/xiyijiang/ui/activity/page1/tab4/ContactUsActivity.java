/*
 * Shows a contact page with two sales contacts and a copyable email address. On setup it fetches
 * the sales record for the merchantId stored in SPUtils, fills the two cards and reveals the
 * bottom area, retrying failed loads. Tapping a contact either shows a QR dialog, whose image can
 * be saved to the gallery once storage permission is held, or asks the server for a
 * customer-service link and opens it in WeChat. The sales field is shared state: the click
 * handlers read it and only act once a load has succeeded, while pendingBitmap carries an image
 * across the permission round-trip.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ExclusiveSaleBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MarketSaleBean;
import com.gallerel.xiyijiang.bean.SalesBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ImageUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.widget.dialog.ContactUsQRCodeDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

/**
 *     功能：联系我们的界面
 */

public class ContactUsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    CardView exclusiveSaleCard;
    ImageView exclusiveSaleImage;
    TextView exclusiveSaleName;
    TextView exclusiveSaleContact;
    CardView marketSaleCard;
    ImageView marketSaleImage;
    TextView marketSaleName;
    TextView marketSaleContact;
    TextView hintText;
    TextView copyText;
    TextView emailText;
    LinearLayout bottomLayout;

    /**
     * Last fetched record; null until loadSales succeeds, so both contact listeners check it
     * before use.
     */
    private SalesBean sales;

    /**
     * Image waiting for storage permission; set only when the permission is missing, then saved by
     * onPermissionsGranted.
     */
    private Bitmap pendingBitmap;
    /**
     * Checked before saving and requested with request code 1, the code onPermissionsGranted and
     * onPermissionsDenied test for.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Counts load attempts: starts at 1 and each error adds one, so errors taking it to 2 and 3
     * retry and the one reaching 4 shows the dialog, giving at most three requests.
     */
    private int retryCount = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    public void initUI() {
        // initData sets listeners on these views and the load callback writes into them, so they
        // must be looked up first.
        exclusiveSaleCard = (CardView) findViewById(R.id.cardview_one);
        exclusiveSaleImage = (ImageView) findViewById(R.id.img_exclusiveSaleHaed);
        exclusiveSaleName = (TextView) findViewById(R.id.tv_exclusiveSaleName);
        exclusiveSaleContact = (TextView) findViewById(R.id.tv_lxExclusiveSale);
        marketSaleCard = (CardView) findViewById(R.id.cardview_two);
        marketSaleImage = (ImageView) findViewById(R.id.img_marketSaleHaed);
        marketSaleName = (TextView) findViewById(R.id.tv_marketSaleName);
        marketSaleContact = (TextView) findViewById(R.id.tv_lxMarketSale);
        hintText = (TextView) findViewById(R.id.tv_hint2);
        copyText = (TextView) findViewById(R.id.tv_fuzhi);
        emailText = (TextView) findViewById(R.id.tv_email);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    }

    String qrCode="";

    @Override
    public void initData() {
        setToolBarTitle("联系我们");

        // The request is asynchronous, so the listeners below can fire while sales is still null;
        // each one guards for that.
        loadSales();

        //独家销售
        exclusiveSaleContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the load finishes, or with no QR configured, gives the toast
                // instead of a request.
                ExclusiveSaleBean exclusiveSale = sales == null ? null : sales.getExclusiveSale();
                if (exclusiveSale == null || TextUtils.isEmpty(exclusiveSale.getQr())) {
                    ToastUtils.show("未配置联系客服");
                } else {
                    // Type 1 marks the exclusive contact in the getState request; the market
                    // contact uses 2.
                    openCustomerService(sales.getExclusiveSale().getQr(),1);
                }
            }
        });

        //市场销售
        marketSaleContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketSaleBean marketSale = sales == null ? null : sales.getMarketSale();
                if (marketSale == null) {
                    return;
                }
                // Only a level-1 market contact with a WeChat QR image gets the dialog; any other
                // level, or an empty image, goes to the customer-service path.
                if (marketSale.getLevelNum() == 1 && !TextUtils.isEmpty(marketSale.getWxQrCode())) {
                    ContactUsQRCodeDialog.BuildDialog(ContactUsActivity.this, R.style.MyDialogStyle)
                            .setImageUrl(marketSale.getWxQrCode())
                            .setConfirmBtnOnClick(new ContactUsQRCodeDialog.OnDialogClickConfirm() {
                                @Override
                                public void onConfirmClick(Bitmap bitmap) {
                                    // Saves at once when the permission is held; otherwise it
                                    // keeps the bitmap and asks, and the save finishes in
                                    // onPermissionsGranted.
                                    if (EasyPermissions.hasPermissions(ContactUsActivity.this, permissions)) {
                                        saveBitmap(bitmap);
                                    } else {
                                        pendingBitmap = bitmap;
                                        EasyPermissions.requestPermissions(ContactUsActivity.this, "需要申请权限", 1, permissions);
                                    }
                                }
                            })
                            .show();
                } else {
                    openCustomerService(sales.getMarketSale().getQr(),2);
                }
            }
        });

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever text the email view currently shows.
                copyText(emailText);
            }
        });
    }

    private void openCustomerService(String qr,int type) {
        // Falls back to an empty string when no merchantId is stored, and that value is sent as
        // is.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        // The path is rewritten so the call goes to the open-api service instead of the merchant
        // one.
        com.lzy.okgo.request.PostRequest<LzyResponse<String>> request = com.lzy.okgo.OkGo.<LzyResponse<String>>post("https://gw.shop.example/xyj-merchant/xyjacc/soa/api/open/customerService/getState"
                        .replace("xyj-merchant", "xyj-open-api"))
                .params("merchid", merchantId)
                .params("qr", qr)
                .params("type", type);
        request.execute(new DialogCallback<LzyResponse<String>>(this){
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                // The returned data is used as the customer-service link handed to openWeChatChat.
                String data = response.body().data;
                // The WeChat check runs after the server reply, so the request is made even
                // without WeChat and the user then only sees the toast.
                if (!AppUtils.isWeChatAppInstalled(ContactUsActivity.this)) {
                    ToastUtils.show("无法进行微信跳转，请安装微信APP");
                } else {
                    openWeChatChat(data);
                }
            }
        });
    }

    /*
    复制邮箱到剪切板
     */
    public void copyText(TextView tv) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Trimmed so spaces around the displayed address are not copied.
        cmb.setText(tv.getText().toString().trim());
        ToastUtils.show("已复制到剪切板", 1);
    }


    private void openWeChatChat(String url) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // An installed WeChat whose support level is below the customer-service chat level gets no
        // request, and the user sees no message.
        if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {   // 判断当前版本是否支持拉起客服会话
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            // 企业ID
            req.corpId = "YOUR_WECHAT_CORP_ID";
            // 客服URL
            req.url = url;
            // 向微信发送请求
            api.sendReq(req);
        }
    }

    /**
     * 市场销售和独家销售
     */

    private void loadSales() {
        String merchantId = (String) SPUtils.get(this, "merchantId", "");

        // The lookup is keyed by the stored merchantId, sent under the name id.
        com.lzy.okgo.request.PostRequest<LzyResponse<SalesBean>> request = com.lzy.okgo.OkGo.<LzyResponse<SalesBean>>post("https://gw.shop.example/xyj-merchant/xyjacc/soa/merchant/findMerchantSale")
                .params("id", merchantId);

        request.execute(new DialogCallback<LzyResponse<SalesBean>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<SalesBean>> response) {
                // A successful response can still carry null data; that case shows the failure
                // dialog and leaves the cards and bottom area as they were.
                sales = response.body().data;
                if (sales == null) {
                    DialogUtils.showMessageDialog(ContactUsActivity.this, R.mipmap.img_error, "数据获取失败", "", "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                //独家销售
                ExclusiveSaleBean exclusiveSale = sales.getExclusiveSale();
                // Each card is shown only when its contact exists; an empty photo or name keeps
                // the layout's defaults.
                if (exclusiveSale != null) {
                    String photo = exclusiveSale.getPhoto();
                    String name = exclusiveSale.getName();
                    if (!TextUtils.isEmpty(photo)) {
                        // Picasso loads the avatar asynchronously and CircleTransform crops it
                        // before it reaches the ImageView.
                        Picasso.with(ContactUsActivity.this)
                                .load(photo)
                                .transform(new CircleTransform())
                                .into(exclusiveSaleImage);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        exclusiveSaleName.setText(name);
                    }
                    exclusiveSaleCard.setVisibility(View.VISIBLE);
                } else {
                    exclusiveSaleCard.setVisibility(View.GONE);
                }

                sales.getSale();

                //市场销售
                MarketSaleBean marketSale = sales.getMarketSale();
                if (marketSale != null) {
                    String photo = marketSale.getPhoto();
                    String name = marketSale.getName();
                    if (!TextUtils.isEmpty(photo)) {
                        Picasso.with(ContactUsActivity.this)
                                .load(photo)
                                .transform(new CircleTransform())
                                .into(marketSaleImage);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        marketSaleName.setText(name);
                    }
                    marketSaleCard.setVisibility(View.VISIBLE);
                    // The hint sentence is built around the market contact's name.
                    hintText.setText("门店经营的困惑，比如怎么做活动，怎么做家政等副业，"+ name+"也许可以帮到你，他指导过300多家门店。");
                } else {
                    marketSaleCard.setVisibility(View.GONE);
                }

                //展示组件
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<LzyResponse<SalesBean>> response) {
                super.onError(response);
                HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                // Trace: first failure raises 1 to 2 and retries, the second raises it to 3 and
                // retries, the third reaches 4 and shows the error text from HttpExceptionUtils.
                retryCount++;
                if (retryCount < 4) {
                    // 重试
                    loadSales();
                } else {
                    DialogUtils.showMessageDialog(ContactUsActivity.this, R.mipmap.img_error, "", error.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
                //展示组件
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void saveBitmap(Bitmap bitmap) {
        // ImageUtils reports the outcome as a boolean, and each outcome gets its own toast.
        if (ImageUtils.saveImageToGallery(this, bitmap)) {
            ToastUtils.show("保存成功！");
        } else {
            ToastUtils.show("保存失败！");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.e("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // EasyPermissions calls back onPermissionsGranted or onPermissionsDenied with the same
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //请求权限成功
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.e("onPermissionsGranted:" + requestCode + ":" + perms.size());

        // Code 1 is the storage request from the QR dialog; with no pending image there is nothing
        // to save.
        if (requestCode == 1) {
            if (pendingBitmap != null) {
                saveBitmap(pendingBitmap);
            }
        }
    }

    //获取失败
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 1) {
            // Denying the storage request only shows a toast; the pending image stays in the
            // field.
            Toast.makeText(this, "请授予权限", Toast.LENGTH_SHORT).show();
        } else {
            OkLogger.e("onPermissionsDenied:" + requestCode + ":" + perms.size());
        }

    }
}
