/*
 * Shows a centred, full-width notice dialog saying that an order is requesting photos, built from
 * the TakeGarmentBean passed in the intent. Its own finish() does nothing, so the dialog stays
 * open until one of its two buttons is tapped. Either button starts TakeGarmentService and then
 * closes through super.finish(). "Immediately" first opens the camera screen with the order id,
 * task id and order number.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Activity;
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
import com.gallerel.xiyijiang.ui.activity.common.CameraXOrderActivity;
import com.gallerel.xiyijiang.utils.DisplayUtils;

public class TakingPicturesNoticeActivity extends Activity implements View.OnClickListener {

    private TextView tv_immediately;
    private TextView tv_later;
    private String mOrderId;
    private String taskId;
    private TakeGarmentBean takeGarmentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_pictures_notice);

        Window win = this.getWindow();
        // Puts 16dp of horizontal padding on the decor view, so the MATCH_PARENT width below still
        // leaves a margin on each side of the dialog.
        win.getDecorView().setPadding(DisplayUtils.dip2px(this, 16), 0, DisplayUtils.dip2px(this, 16), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);

        tv_later = (TextView) findViewById(R.id.tv_later);
        tv_immediately = (TextView) findViewById(R.id.tv_immediately);
        TextView tv_notice1 = (TextView) findViewById(R.id.tv_notice1);

        tv_later.setOnClickListener(this);
        tv_immediately.setOnClickListener(this);

        // The bean must be in the intent under this key; every later read in this method goes
        // through it.
        takeGarmentBean = (TakeGarmentBean) getIntent().getSerializableExtra("TakeGarmentBean");

        IdBean orderId = takeGarmentBean.getOrderId();

        // An order may come without an order id; mOrderId then stays null and is passed on as a
        // null extra.
        if (orderId != null) {
            mOrderId = takeGarmentBean.getOrderId().get$oid();
        }
        taskId = takeGarmentBean.getTaskId().get$oid();

        tv_notice1.setText(takeGarmentBean.getOrderNo() + "号订单正在发起拍照请求");

    }

    // Closing is only allowed through the buttons, which call super.finish()
    @Override
    public void finish() {
    }

    @Override
    public void onClick(View view) {
        // Built once for both branches, because each button starts the same service before
        // closing.
        Intent intentVoiceService = new Intent(this, TakeGarmentService.class);
        switch (view.getId()) {
            case R.id.tv_immediately:
                Intent intent = new Intent(TakingPicturesNoticeActivity.this, CameraXOrderActivity.class);
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("taskId", taskId);
                intent.putExtra("orderNo", takeGarmentBean.getOrderNo());
                startActivity(intent);
                startService(intentVoiceService);
                // super.finish() is called because this class's own finish() is empty and would
                // leave the dialog open.
                super.finish();
                break;
            case R.id.tv_later:
                startService(intentVoiceService);
                super.finish();
                break;
        }
    }
}
