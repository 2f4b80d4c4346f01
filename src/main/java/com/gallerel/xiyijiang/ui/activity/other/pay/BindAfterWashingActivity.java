/*
 * Shows a QR code for an order and lets the user either bind through it or skip straight to
 * BillingOkActivity. initData reads orderId from the intent, requests the code image and builds
 * the MXCodeBindManager. The activity is registered with EventBus in initUI and unregistered in
 * onDestroy, and a BindWXBean posted in between opens the manager's dialog. Both ways forward pass
 * the same orderId on and finish this activity.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.receiver.BindWXBean;
import com.gallerel.xiyijiang.manager.MXCodeBindManager;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindAfterWashingActivity extends BaseActivity {

    private ImageView img_code;
    /**
     * Dereferenced by onEvent, so events are only handled correctly once initData has created it.
     */
    private MXCodeBindManager mxCodeBindManager;
    Button btn_open_submit;
    /**
     * Read from the "orderId" intent extra, sent with the QR request and forwarded to
     * BillingOkActivity; null if the caller set no extra.
     */
    private String orderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_after_washing;
    }

    @Override
    public void initUI() {
        setToolBarTitle("选择取衣凭证方式");
        img_code = findViewById(R.id.img_code);
        btn_open_submit = findViewById(R.id.btn_open_submit);
        // Lets onEvent receive BindWXBean posts; the matching unregister in onDestroy stops the
        // bus from calling a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        orderId = getIntent().getStringExtra("orderId");
        getAQrCode(this, orderId);
        mxCodeBindManager = new MXCodeBindManager(this);
        // Skips binding: forwards the order and finishes, so Back does not return to the QR
        // screen.
        btn_open_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindAfterWashingActivity.this, BillingOkActivity.class);
                intent.putExtra("orderId",orderId);
                startActivity(intent);
                BindAfterWashingActivity.this.finish();
            }
        });
    }


    private void getAQrCode(Context mContext, final String orderId) {
        // 150 dp in pixels, used as both the requested width and the decode bounds, so the bitmap
        // is square.
        final int size = DisplayUtils.dip2px(mContext, 150.0F);
        // Tagged with the activity so OkGo can cancel it by that tag; BitmapCallback decodes the
        // reply into a size-by-size ARGB_4444 bitmap scaled with FIT_XY.
        OkGo.<Bitmap>post("https://api.laundry-app.example/xyjacc/soa/appApi/getAQrCode")
                .tag(this)
                .params("scene", "102")
                .params("id", orderId)
                .params("width", size)
                .execute(new BitmapCallback(size, size, Bitmap.Config.ARGB_4444, ImageView.ScaleType.FIT_XY) {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        img_code.setImageBitmap(response.body());
                    }

                    @Override
                    public void onError(Response<Bitmap> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(BindAfterWashingActivity.this, R.mipmap.img_error, "二维码获取失败", httpErrorException.getInfo(), "关闭",new DialogUtils.MyDialogInterface() {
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
                });
    }

    @Subscribe
    public void onEvent(BindWXBean bindWXbean) {
        mxCodeBindManager.showWXDialog(bindWXbean.getType(), new MXCodeBindManager.OnClickFinshListener() {
            @Override
            public void next() {
                Toast.makeText(BindAfterWashingActivity.this, "成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BindAfterWashingActivity.this, BillingOkActivity.class);
                intent.putExtra("orderId",orderId);
                startActivity(intent);
                BindAfterWashingActivity.this.finish();
            }

            @Override
            public void giveup() {
                BindAfterWashingActivity.this.finish();
                Toast.makeText(BindAfterWashingActivity.this, "放弃", Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
