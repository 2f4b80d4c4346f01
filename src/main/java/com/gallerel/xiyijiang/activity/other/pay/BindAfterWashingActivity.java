/*
 * Shows a QR code for an order and then moves on to the billing confirmation screen. It moves on
 * either when the submit button is tapped or when a BindWXBean event arrives and the pay helper
 * reports success. initView registers the activity on the default EventBus and onDestroy
 * unregisters it, so events reach onEvent between those two calls. initData reads the order id
 * that the QR request, the button and the event handler all share.
 */
package com.gallerel.xiyijiang.activity.other.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.a.a.a_2;
import com.a.a.c.b;
import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.lemondialog.DialogBuilder;
import com.dialog.lemondialog.DialogButton;
import com.dialog.lemondialog.DialogController;
import com.dialog.lemondialog.DialogView;
import com.dialog.lemondialog.listener.ButtonListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.receiver.BindWXBean;
import com.gallerel.xiyijiang.helper.PayHelper;
import com.gallerel.xiyijiang.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindAfterWashingActivity extends BaseActivity {

    private ImageView qrCodeImage;

    Button openSubmitButton;

    /**
     * Order id from the launching intent. It is sent in the QR request and forwarded as the
     * orderId extra to the billing screen on both exit paths.
     */
    private String orderId;

    /**
     * Created in initData. onEvent calls it, so it is null until initData has run.
     */
    private PayHelper payHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_after_washing;
    }

    @Override
    public void initView() {
        setTitleText("选择取衣凭证方式");
        qrCodeImage = (ImageView) findViewById(R.id.img_code);
        openSubmitButton = (Button) findViewById(R.id.btn_open_submit);
        // Pairs with the unregister in onDestroy. Without that unregister, the bus would keep a
        // reference to the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        orderId = getIntent().getStringExtra("orderId");

        loadQrCode(this, orderId);

        payHelper = new PayHelper(this);

        // Skips the event path: goes straight to the billing screen with the same order id and
        // finishes this one, so going back does not return here.
        openSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BindAfterWashingActivity.this, BillingOkActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Requests a QR image for the order with scene 102, the id and a width of 150 dp converted to
     * pixels. The same pixel size is given to the bitmap callback as both width and height, with
     * ARGB_4444 and FIT_XY. The a override puts the returned bitmap into the image view. The b
     * override shows an error dialog with the message from response.d() and one button that only
     * dismisses it.
     */
    private void loadQrCode(Context context, String orderId) {
        int size = DensityUtils.dp2px(context, 150);
        c postRequest = (c) ((c) ((c) ((c) a_2.b("https://api.shop.example/shopacc/soa/appApi/getAQrCode").tag(this))
                .params("scene", "102", new boolean[0])).params("id", orderId, new boolean[0]))
                .params("width", size, new boolean[0]);

        postRequest
                .execute(new b(size, size, Bitmap.Config.ARGB_4444, ImageView.ScaleType.FIT_XY) {

                    @Override
                    public void a(e<Bitmap> response) {
                        qrCodeImage.setImageBitmap(response.c());
                    }

                    @Override
                    public void b(e<Bitmap> response) {
                        DialogBuilder.createError("二维码获取失败", response.d().getMessage())
                                .setButtons(new DialogButton[]{new DialogButton("关闭", new ButtonListener() {
                                    @Override
                                    public void onClick(DialogController controller, DialogView view, DialogButton button) {
                                        controller.dismiss(null);
                                    }
                                })})
                                .show(context);
                    }
                });
    }

    /**
     * Handler for posted BindWXBean events; the bean's type is passed to PayHelper.handle.
     * onSuccess shows a toast, opens the billing screen with the order id and finishes. onCancel
     * finishes and then shows its toast.
     */
    @Subscribe
    public void onEvent(BindWXBean bean) {
        payHelper.handle(bean.getType(), new PayHelper.PayCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(BindAfterWashingActivity.this, "成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BindAfterWashingActivity.this, BillingOkActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                finish();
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
