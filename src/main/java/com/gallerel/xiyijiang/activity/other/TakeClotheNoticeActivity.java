/*
 * Shows a centred, dialog-style notice that a customer's laundry is ready, built from the
 * TakeGarmentBean extra, and lets staff either put it off or open the order. onCreate sizes the
 * window, fills three lines of text and keeps the order id and notification id for onClick. Both
 * buttons start TakeGarmentService and close the screen through super.finish(), because the
 * overridden finish() does nothing. The immediate button also cancels the notification and opens
 * the order screen.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.TakeGarmentBean;
import com.gallerel.xiyijiang.service.TakeGarmentService;
import com.gallerel.xiyijiang.utils.DensityUtils;

public class TakeClotheNoticeActivity extends Activity implements View.OnClickListener {

    private TextView laterButton;
    private TextView immediateButton;

    private String orderOid;
    private int notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_clothe_notice);

        Window window = getWindow();
        // The 16 dp horizontal padding on the decor view, combined with MATCH_PARENT width, keeps
        // the window inset from both screen edges.
        window.getDecorView().setPadding(DensityUtils.dp2px(this, 16.0F),
                0, DensityUtils.dp2px(this, 16.0F), 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        laterButton = (TextView) findViewById(R.id.tv_later);
        immediateButton = (TextView) findViewById(R.id.tv_immediately);
        TextView contents1 = (TextView) findViewById(R.id.tv_notice1);
        TextView contents2 = (TextView) findViewById(R.id.tv_notice2);
        TextView contents3 = (TextView) findViewById(R.id.tv_notice3);

        laterButton.setOnClickListener(this);
        immediateButton.setOnClickListener(this);

        Intent data = getIntent();

        // The extra must be present, because its getters are called below without a null check.
        TakeGarmentBean takeGarmentBean = (TakeGarmentBean) data.getSerializableExtra("TakeGarmentBean");

        StringBuffer buffer = new StringBuffer();
        String name = takeGarmentBean.getName();
        String phone = takeGarmentBean.getPhone();

        IdBean oidBean = takeGarmentBean.getOrderId();
        notificationId = takeGarmentBean.getNotificationId();
        // Without an order id bean, orderOid stays null and the order screen is started with a
        // null 'orderId'.
        if (oidBean != null) {
            orderOid = oidBean.get$oid();
        }

        // Name and phone are each optional; e.g. name N and phone P give '顾客：N（P）', and when both
        // are empty only the label remains.
        if (name != null && name.length() > 0) {
            buffer.append(name);
        }
        if (phone != null && phone.length() > 0) {
            buffer.append("（" + phone + "）");
        }
        contents1.setText("顾客：" + buffer.toString());
        contents2.setText("订单：" + takeGarmentBean.getOrderNo());
        contents3.setText("衣物：已洗好" + takeGarmentBean.getCount() + "件");
    }

    @Override
    public void onClick(View view) {
        Intent serviceIntent = new Intent(TakeClotheNoticeActivity.this, TakeGarmentService.class);
        switch (view.getId()) {
            case R.id.tv_later:
                startService(serviceIntent);
                super.finish();
                break;
            case R.id.tv_immediately:
                //取消通知栏
                cancelNotification();
                Intent intent = new Intent(TakeClotheNoticeActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("orderId", orderOid);
                startActivity(intent);
                // The service is started on both paths; on this one it is started after the order
                // screen.
                startService(serviceIntent);
                //关闭窗口
                super.finish();
                break;
        }
    }

    // 忽略普通的关闭请求，只有按钮通过 super.finish() 关闭窗口
    @Override
    public void finish() {

    }

    /**
     * Cancels the notification whose id came from the bean; the cancel only takes effect if this
     * matches the id the notification was posted with.
     */
    public void cancelNotification() {
        // 从系统服务中获得通知管理器
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消之前显示的通知
        mNotificationManager.cancel(notificationId);
    }
}
