/*
 * A dialog-styled notice that a customer's washed clothes are ready, filled from the
 * TakeGarmentBean extra, which must be present. Both buttons start TakeGarmentService and close
 * the page through super.finish(), because this class's own finish() does nothing. Only the
 * immediate-pickup button cancels the status-bar notification and opens the order confirmation
 * screen.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Activity;
import android.app.NotificationManager;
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
import com.gallerel.xiyijiang.utils.DisplayUtils;

public class TakeClotheNoticeActivity extends Activity implements View.OnClickListener {
    private TextView tv_later, tv_immediately;
    private String mOrderId;
    private int mNotificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_clothe_notice);
        Window win = getWindow();
        // Leaves 16 dp on each side, fills the width, wraps the height and centres the window.
        win.getDecorView().setPadding(DisplayUtils.dip2px(this, 16), 0, DisplayUtils.dip2px(this, 16), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
        lp.gravity = Gravity.CENTER;// 设置对齐方式
        win.setAttributes(lp);
        tv_later = (TextView) findViewById(R.id.tv_later);
        tv_immediately = (TextView) findViewById(R.id.tv_immediately);
        TextView tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
        TextView tv_notice2 = (TextView) findViewById(R.id.tv_notice2);
        TextView tv_notice3 = (TextView) findViewById(R.id.tv_notice3);
        tv_later.setOnClickListener(this);
        tv_immediately.setOnClickListener(this);
        TakeGarmentBean takeGarmentBean = (TakeGarmentBean) getIntent().getSerializableExtra("TakeGarmentBean");

        StringBuffer stringBuffer = new StringBuffer();
        String name = takeGarmentBean.getName();
        String phone = takeGarmentBean.getPhone();
        IdBean orderId = takeGarmentBean.getOrderId();
        mNotificationId = takeGarmentBean.getNotificationId();
        // Without an orderId the order id stays null and is passed to the next screen as null.
        if (orderId != null) {
            mOrderId = orderId.get$oid();
        }
        // A name N and phone P give "顾客：N（P）". When both are empty, only "顾客：" is shown.
        if (name != null && name.length() > 0) {
            stringBuffer.append(name);
        }
        if (phone != null && phone.length() > 0) {
            stringBuffer.append("（" + phone + "）");
        }
        tv_notice1.setText("顾客：" + stringBuffer.toString());
        tv_notice2.setText("订单：" + takeGarmentBean.getOrderNo());
        tv_notice3.setText("衣物：已洗好" + takeGarmentBean.getCount() + "件");
    }

    @Override
    public void onClick(View view) {
        // The service is started on both button paths.
        Intent intentVoiceService = new Intent(this, TakeGarmentService.class);
        switch (view.getId()) {
            case R.id.tv_immediately:// 立即取件
                removeNotification();
                Intent intent = new Intent(this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", mOrderId);
                startActivity(intent);
                startService(intentVoiceService);
                // super.finish() is required here, because the overridden finish() would not close
                // the page.
                super.finish();
                break;
            case R.id.tv_later:// 稍后处理
                startService(intentVoiceService);
                super.finish();
                break;
        }
    }

    // 只能通过按钮关闭页面
    @Override
    public void finish() {
    }

    public void removeNotification() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id from the bean selects which notification is cancelled.
        mNotifyManager.cancel(mNotificationId);
    }
}
