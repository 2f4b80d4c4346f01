/*
 * Looks up clothes from the last four digits of a wash mark typed on a custom keyboard, as an
 * alternative to camera scanning. KeyboardHelper feeds a SecurityCodeView, whose completion
 * callbacks keep inputComplete current, and confirming only sends the query once all four digits
 * are in. The server's clothes list goes straight to openByStatus when it has one item, through a
 * picker dialog when it has several, and to a no-match dialog when it is empty or missing.
 * openByStatus picks the next screen from the title, using the same title and shop-type rules as
 * the camera scan screen. Tapping the scan area closes this screen.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.a.a.h.e;
import com.dialog.lemondialog.a_2;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.activity.page1.tab1and2.GoodsDetailsActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.utils.KeyboardHelper;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.widget.MyKeyBoardView;
import com.gallerel.xiyijiang.widget.SecurityCodeView;
import com.gallerel.xiyijiang.widget.dialog.ClothesPickerDialog;

import java.util.List;

/**
 * 输入水洗唛后四位查询衣物
 */
public class ScanWashedMarkActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout scanLayout;
    private MyKeyBoardView keyBoardView;
    private SecurityCodeView securityCodeView;
    private KeyboardHelper keyboardHelper;
    /**
     * True from onInputComplete until the next onInputIncomplete; it gates the confirm key.
     */
    private boolean inputComplete;
    private String title;
    private int position;
    /**
     * The order from the last successful query; transfer and member routes read it, while the
     * order id and wash mark for the other routes come from the chosen clothes item.
     */
    private OrdersBean orderBean;
    @Override
    public void initData() {
        // Views are looked up here, so the bindings made in initView need this method to have run
        // first.
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        keyBoardView = (MyKeyBoardView) findViewById(R.id.keyboard_view);
        securityCodeView = (SecurityCodeView) findViewById(R.id.scv_edittext);
        keyboardHelper = new KeyboardHelper(this);
    }

    @Override
    public void initView() {
        title = getIntent().getStringExtra("title");
        // Defaults to 0 when the launcher did not pass a position.
        position = getIntent().getIntExtra("position", 0);
        setTitleText(title);
        scanLayout.setOnClickListener(this);

        keyboardHelper.bindEditText(securityCodeView.editText);
        keyboardHelper.setCompleteListener(new KeyboardHelper.KeyboardCompleteListener() {
            @Override
            public void onConfirm() {
                // Confirming with fewer than four digits shows a toast instead of querying.
                if (inputComplete) {
                    queryWashedMark(securityCodeView.getEditContent());
                } else {
                    Toast.makeText(ScanWashedMarkActivity.this, "请输入完整的4位数字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        keyboardHelper.setClearListener(new KeyboardHelper.KeyboardClearListener() {
            @Override
            public void onClear() {
                // The clear key empties the code view, which reports the incomplete state back
                // through the listener below.
                securityCodeView.clearContent();
            }
        });
        securityCodeView.setInputCompleteListener(new SecurityCodeView.SecurityCodeListener() {
            @Override
            public void onInputComplete() {
                // The external listener is optional and is told before the local flag is updated.
                if (listener != null) {
                    listener.onComplete();
                }
                inputComplete = true;
            }

            @Override
            public void onInputIncomplete(boolean paste) {
                if (listener != null) {
                    listener.onIncomplete();
                }
                inputComplete = false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_wash_mark;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan:
                finish();
                break;
        }
    }

    /**
     * Lets other code observe when the four-digit input becomes complete or incomplete; set
     * through setListener and null-checked before use.
     */
    public interface InputListener {
        void onComplete();

        void onIncomplete();
    }

    public InputListener listener;

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return this;
    }

    private void queryWashedMark(final String washMark) {
        // Sends the four digits as washMark and shows a progress text while the request runs.
        com.a.a.a_2.<LzyResponse<OrdersBean>>b(ApiUrls.QUERY_WASH_MARK)
                .tag(this)
                .params("washMark", washMark)
                .execute(new ResponseCallback<LzyResponse<OrdersBean>>(this, "水洗唛查衣中..") {
                    @Override
                    public void onSuccess(e<LzyResponse<OrdersBean>> response) {
                        orderBean = response.c().getData();
                        List<ClothesBean> clothesList = orderBean.getClothes();
                        // A null or empty list shows a dialog naming the digits; one item routes
                        // directly; several items let the user pick which piece of clothing is
                        // meant.
                        if (clothesList != null && clothesList.size() > 0) {
                            if (clothesList.size() == 1) {
                                ClothesBean clothesBean = clothesList.get(0);
                                openByStatus(clothesBean);
                            } else {
                                ClothesPickerDialog dialog = new ClothesPickerDialog(ScanWashedMarkActivity.this, R.style.myDialogTheme, clothesList, new ClothesPickerDialog.ClothesSelectListener() {
                                    @Override
                                    public void onSelect(ClothesBean bean) {
                                        openByStatus(bean);
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            a_2.c("水洗唛后四位" + washMark + "无对应订单", "")
                                    .a(new b_2[]{new b_2("关闭",
                                            new com.dialog.lemondialog.b.a() {
                                                @Override
                                                public void a(g dialog, d which, b_2 extra) {
                                                    dialog.a(null);
                                                }
                                            })})
                                    .a(ScanWashedMarkActivity.this);
                        }
                    }

                    @Override
                    public void onError(e<LzyResponse<OrdersBean>> response) {
                        // Shows the server message under a fixed failure title; the button
                        // callback only acts on the dialog, since there is no camera to restart
                        // here.
                        a_2.c("水洗唛查衣失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭",
                                        new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d which, b_2 extra) {
                                                dialog.a(null);
                                            }
                                        })})
                                .a(ScanWashedMarkActivity.this);
                    }
                });
    }

    private void openByStatus(ClothesBean clothesBean) {
        // Routing mirrors the scan screen's queryOrder, but the order id and wash mark come from
        // the selected clothes item instead of the scanned text.
        if (title.equals("扫码挂牌")) {
            Intent intent = new Intent(ScanWashedMarkActivity.this, AllotSignActivity.class);
            intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
            intent.putExtra("washingMark", clothesBean.getWashingMark());
            startActivity(intent);
        } else if (title.startsWith("衣物转出") || title.endsWith("衣物转进")) {
            // Same status table as the scan screen: for example transfer out at a shop of type 1
            // gives 8, and unmatched combinations stay 0.
            int status = 0;
            ShopBean shopBean = ShopUtils.getShopBean(ScanWashedMarkActivity.this);
            if (title.equals("衣物转出") && shopBean.getShopType() == 2) {
                status = 5;
            } else if (title.equals("衣物转进") && shopBean.getShopType() == 2) {
                status = 9;
            } else if (title.equals("衣物转进") && shopBean.getShopType() == 1) {
                status = 6;
            } else if (title.equals("衣物转出") && shopBean.getShopType() == 1) {
                status = 8;
            }
            Intent intent = new Intent(ScanWashedMarkActivity.this, GoodsDetailsActivity.class);
            // The whole order is passed, together with the wash mark of the chosen item only.
            intent.putExtra("OrdersBean", orderBean);
            intent.putExtra("status", status);
            intent.putExtra("washingMark", clothesBean.getWashingMark());
            startActivity(intent);
        } else if (title.endsWith("会员管理")) {
            Intent intent = new Intent(ScanWashedMarkActivity.this, MemberDetailActivity.class);
            intent.putExtra("userId", orderBean.getUserId().get$oid());
            intent.putExtra("position", -1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ScanWashedMarkActivity.this, OrderDeterMineActivity.class);
            intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
            intent.putExtra("washMark", clothesBean.getWashingMark());
            startActivity(intent);
        }
    }
}
