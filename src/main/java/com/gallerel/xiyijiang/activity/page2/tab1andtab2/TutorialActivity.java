/*
 * Fetches the merchant's info and, when it has a QR image path, downloads that image into qrImage.
 * initData calls loadShopInfo; its a handler calls loadQrImage with the full image URL, while its
 * b handler shows an error dialog whose close button finishes the activity.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.c.b;
import com.a.a.h.e;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.utils.DensityUtils;

/**
 * @function 作用：查看二维码
 **/

public class TutorialActivity extends BaseActivity {

    private ImageView qrImage;

    @Override
    public void initView() {
        setTitleText("会员卡支付密码问题");
        qrImage = (ImageView) findViewById(R.id.img_rq);

    }

    @Override
    public void initData() {
        loadShopInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    // 获取店铺信息
    private void loadShopInfo() {
        com.a.a.a_2.<LzyResponse<ShopBean>>b("https://api.laundry.example/acc/soa/appApi/getMerchantInfoById")
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<ShopBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<ShopBean>> response) {
                        ShopBean shopBean = response.c().getData();
                        // Nothing is loaded when the path is null or empty, so qrImage keeps
                        // whatever the layout gives it; otherwise the path is appended to a fixed
                        // image host.
                        if (shopBean.getQrImg() != null && !shopBean.getQrImg().equals("")) {
                            String qrImgUrl = "https://oss.laundry.example/" + shopBean.getQrImg();
                            loadQrImage(qrImgUrl);
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<ShopBean>> response) {
                        com.dialog.lemondialog.a_2.c("店铺信息获取失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d button, b_2 which) {
                                        // The close button passes dialog.a a listener whose a()
                                        // finishes this activity, so the screen does not stay open
                                        // without its image after this path runs.
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                TutorialActivity.this.finish();
                                            }
                                        });
                                    }
                                })}).a(TutorialActivity.this);
                    }
                });
    }

    // 加载二维码图片
    private void loadQrImage(String qrURL) {
        // The 200dp size is converted to pixels and used for both width and height; it goes to the
        // b callback's constructor together with ARGB_4444 and FIT_XY, and the resulting bitmap is
        // set on qrImage.
        int size = DensityUtils.dp2px(this, 200.0F);
        com.a.a.a_2.<Bitmap>a(qrURL)
                .tag(this)
                .execute(new b(size, size, Bitmap.Config.ARGB_4444, ImageView.ScaleType.FIT_XY) {
                    @Override
                    public void a(e<Bitmap> response) {
                        qrImage.setImageBitmap(response.c());
                    }

                    @Override
                    public void b(e<Bitmap> response) {
                    }
                });
    }
}
