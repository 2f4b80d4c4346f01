/*
 * Shows the shop's official-account QR code on the help screen for the member-card payment
 * password. initData requests the shop info. When it succeeds and the qrImg path is not empty, the
 * path is appended to the image host and loadQR downloads the image as a square bitmap into
 * mImgRq. If the shop info cannot be loaded, an error dialog lets the user close the screen.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

/**
 *
 * 功  能：会员卡支付密码问题
 *
 */
public class TutorialActivity extends BaseActivity {

    private ImageView mImgRq;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void initUI() {
        setToolBarTitle("会员卡支付密码问题");

        mImgRq = (ImageView) findViewById(R.id.img_rq);
    }

    @Override
    public void initData() {
        getAQrCode();
    }

    /**
     * 获取店铺的公众号二维码
     */
    private void getAQrCode() {
        // Sends no parameters; the tag ties the request to this activity so it can be looked up or
        // cancelled by tag.
        OkGo.<LzyResponse<ShopBean>>post("https://api.washshop.example/xyjacc/soa/appApi/getMerchantInfoById")
                .tag(this)
                .execute(new DialogCallback<LzyResponse<ShopBean>>(TutorialActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                        ShopBean shopBean = response.body().getData();
                        // A null or empty path skips the download, leaving the image view showing
                        // whatever its layout sets.
                        if(shopBean.getQrImg() != null && !shopBean.getQrImg().equals("")) {
                            loadQR("https://img.washshop.example/" + shopBean.getQrImg());
                        }
                    }
                    @Override
                    public void onError(Response<LzyResponse<ShopBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(TutorialActivity.this, R.mipmap.img_error, "店铺信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // Confirming also finishes the screen, since there is nothing to
                                // show without shop info; cancelling only closes the dialog.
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
     * 加载二维码
     */
    private void loadQR(String imgUrl) {
        // The target size is 200 dp converted to pixels, so the QR code stays the same physical
        // size on every screen density.
        int qrW = DisplayUtils.dip2px(this, 200);
        OkGo.<Bitmap>get(imgUrl)
                .tag(this)
                .execute(new BitmapCallback(qrW, qrW, Bitmap.Config.ARGB_4444, ImageView.ScaleType.FIT_XY) {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        // The decoded bitmap from the response body replaces the image view's
                        // content.
                        mImgRq.setImageBitmap(response.body());
                    }

                    @Override
                    public void onError(Response<Bitmap> response) {
                    }
                });
    }
}
