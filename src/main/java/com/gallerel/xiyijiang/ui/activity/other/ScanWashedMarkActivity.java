/*
 * Looks up an order from the four digits typed on a custom keypad, then opens the screen that
 * matches the page title. The keypad's OK key sends the digits to the server only after the input
 * view reports that every digit is filled. A single matching garment is routed at once; several
 * are first offered in a pick list, and none gives an error dialog. After every reply the four
 * digits are cleared. When the label-shelving screen reports back, this screen may close with
 * RESULT_OK, and print events named after this class are sent to btnPrintXml.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintEvent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.GoodsDetailsActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.KeyboardUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.MyKeyBoardView;
import com.gallerel.xiyijiang.widget.SecurityCodeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 水洗唛扫描界面
 */

public class ScanWashedMarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Digit input view; its inner editText is driven by mKeyboardUtil rather than the system
     * keyboard, and its content is the washMark sent to the server.
     */
    private SecurityCodeView scv_edittext;
    private String mTitle;
    private MyKeyBoardView keyboard_view;
    private int mPosition;
    private LinearLayout ll_scan;
    private KeyboardUtil mKeyboardUtil;
    /**
     * Order from the last successful lookup; the transfer branch of skipActivity puts this whole
     * object into its intent, not just the chosen garment.
     */
    private OrdersBean ordersBean;
    /**
     * Filled with the chosen garment's name only when the label-shelving branch is taken.
     */
    private String selecClothName;

    /**
     * Optional observer told when the digits become complete or when one is deleted; it stays null
     * unless setOnKeyListener is called.
     */
    public OnKeyListener onKeyListener;

    public interface OnKeyListener {
        public void onKeyListener();

        public void onKeyNoListener();
    }

    @Override
    public void initUI() {
        ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
        keyboard_view = (MyKeyBoardView) findViewById(R.id.keyboard_view);
        scv_edittext = (SecurityCodeView) findViewById(R.id.scv_edittext);
        mKeyboardUtil = new KeyboardUtil(this);
    }

    @Override
    public void initData() {
        // The title drives all routing in skipActivity, which calls mTitle.equals, so callers must
        // supply this extra.
        mTitle = getIntent().getStringExtra("title");
        mPosition = getIntent().getIntExtra("position", 0);
        setToolBarTitle(mTitle);
        // When the saved scanningMethod preference is true the ll_scan bar is hidden; otherwise
        // tapping it closes this screen through onClick.
        boolean scanningMethod = (Boolean) SPUtils.get(getActivity(), "scanningMethod", false);
        if (scanningMethod) {
            ll_scan.setVisibility(View.GONE);

        } else {
            ll_scan.setVisibility(View.VISIBLE);
        }
        ll_scan.setOnClickListener(this);
        mKeyboardUtil.attachTo(scv_edittext.editText);
        mKeyboardUtil.setOnOkClick(new KeyboardUtil.OnOkClick() {
            @Override
            public void onOkClick() {
                // flag guards the request so a partial entry is never queried; with fewer digits
                // only a toast asks for all four.
                if (flag) {
                    getOrderByWashMark(scv_edittext.getEditContent());
                } else {
                    Toast.makeText(ScanWashedMarkActivity.this, "请输入完整的4位数字", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void OnNumberClick() {

            }
        });
        mKeyboardUtil.setOnCancelClick(new KeyboardUtil.onCancelClick() {
            @Override
            public void onCancellClick() {
                // The keypad's cancel key removes one digit, which in turn fires deleteContent and
                // clears flag.
                scv_edittext.onKeyDelete();
            }
        });

        scv_edittext.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The observer is called before flag changes, so it must not depend on flag's new
                // value.
                if (onKeyListener != null) {
                    onKeyListener.onKeyListener();
                }
                flag = true;
            }

            @Override
            public void deleteContent(boolean isDelete) {
                if (onKeyListener != null) {
                    onKeyListener.onKeyNoListener();
                }
                flag = false;
            }
        });


    }

    /**
     * True only after inputComplete and until the next deleteContent; it starts false, so OK does
     * nothing useful before a full entry.
     */
    private boolean flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_wash_mark;
    }

    @Override
    public void onClick(View view) {
        // Only ll_scan is handled here; any other view id passed in is ignored.
        switch (view.getId()) {
            case R.id.ll_scan:
                finish();
                break;
        }
    }


    public void setOnKeyListener(OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public Activity getActivity() {
        return this;
    }

    private void getOrderByWashMark(String washMark) {

        // Posts the typed digits as washMark together with a fixed status of 2; tagging with this
        // activity lets OkGo requests be cancelled by this tag.
        PostRequest<LzyResponse<OrdersBean>> postRequest = OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_getClothesByWashMark)
                .tag(this)
                .params("washMark", washMark)
                .params("status", 2);
        postRequest.execute(new DialogCallback<LzyResponse<OrdersBean>>(this, "水洗唛查衣中..") {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                // Stored in the field before branching because skipActivity's transfer path reads
                // ordersBean later, including after the pick dialog closes.
                ordersBean = response.body().getData();
                final List<ClothesBean> clothes = ordersBean.getClothes();
                // A null or empty clothes list falls to the error dialog; one item skips the
                // dialog; two or more build a pick list.
                if (null != clothes && clothes.size() > 0) {
                    if (clothes.size() == 1) {
                        skipActivity(clothes.get(0));
                    } else {
                        // datas is indexed like clothes, so the id returned by the dialog can be
                        // used directly as an index into clothes.
                        String[] datas = new String[clothes.size()];
                        for (int i = 0; i < clothes.size(); i++) {
                            ClothesBean wash = clothes.get(i);
                            String washingMark = wash.getWashingMark();
                            if (null != washingMark) {
                                int length = washingMark.length();
                                if (length == 9) {
                                    // Only nine-character marks are formatted; for example
                                    // "123456789" becomes " 12345 6 789". Marks that are null or
                                    // of another length leave their slot null.
                                    washingMark = " " + washingMark.substring(0, 5) + " " + washingMark.substring(5, 6) + " " + washingMark.substring(6, 9);
                                    datas[i] = washingMark;
                                }
                            }

                        }
                        DialogUtils.showDataListDialog(ScanWashedMarkActivity.this, datas, "水洗唛", "请选择", new DialogUtils.MyDialogIdInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog, int id) {
                                dialog.dismiss();
                                skipActivity(clothes.get(id));
                            }
                        });
                    }


                } else {
                    // The message quotes the four digits that were sent, so the user sees which
                    // entry found nothing.
                    DialogUtils.showMessageDialog(ScanWashedMarkActivity.this,
                            R.mipmap.img_error,
                            "水洗唛后四位" + washMark + "无对应订单",
                            "",
                            "关闭",
                            new DialogUtils.MyDialogInterface() {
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


            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                // The failure response is turned into an HttpErrorException, whose info text
                // becomes the dialog's detail line.
                HttpErrorException httpError = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ScanWashedMarkActivity.this,
                        R.mipmap.img_error,
                        "水洗唛查衣失败",
                        httpError.getInfo(),
                        "关闭",
                        new DialogUtils.MyDialogInterface() {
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

            @Override
            public void onFinish() {
                super.onFinish();

                // Four deletes empty the four-digit entry after success or failure alike, so the
                // next lookup starts blank and flag is reset through deleteContent.
                scv_edittext.onKeyDelete();
                scv_edittext.onKeyDelete();
                scv_edittext.onKeyDelete();
                scv_edittext.onKeyDelete();
            }
        });
    }

    /**
     * 根据标题跳转到这件衣服对应的页面
     */

    private void skipActivity(ClothesBean clothesBean) {
        // The label-shelving title opens AllotSignActivity with request code 9, which
        // onActivityResult checks for. Titles beginning with the transfer-out text or ending with
        // the transfer-in text open GoodsDetailsActivity. Every other title opens
        // OrderDeterMineActivity.
        if (mTitle.equals("贴牌上架")) {
            selecClothName = clothesBean.getName();
            Intent intent = new Intent(this, AllotSignActivity.class);
            intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
            intent.putExtra("washingMark", clothesBean.getWashingMark());
            intent.putExtra("className","ScanWashedMarkActivity");
            startActivityForResult(intent, 9);
        } else if (mTitle.startsWith("衣物转出") || mTitle.endsWith("衣物转进")) {
            // status is picked from the exact title and the shop type, for example transfer-in
            // with shop type 1 gives 6. A title that only starts or ends with the text, or any
            // other shop type, leaves status at 0.
            int status = 0;
            ShopBean shopBean = AppUtils.getShopBean(this);
            if (mTitle.equals("衣物转出") && shopBean.getShopType() == 2) {
                status = 5;
            } else if (mTitle.equals("衣物转进") && shopBean.getShopType() == 2) {
                status = 9;
            } else if (mTitle.equals("衣物转进") && shopBean.getShopType() == 1) {
                status = 6;
            } else if (mTitle.equals("衣物转出") && shopBean.getShopType() == 1) {
                status = 8;
            }
            Intent intent = new Intent(this, GoodsDetailsActivity.class);
            intent.putExtra("ordersBean", ordersBean);
            intent.putExtra("status", status);
            intent.putExtra("washingMark",clothesBean.getWashingMark());
            startActivity(intent);

        } else {
            // Default route: opens the order by its id and passes the raw mark, with showShopValue
            // set to true.
            Intent intent = new Intent(this, OrderDeterMineActivity.class);
            intent.putExtra("showShopValue", true);
            intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
            intent.putExtra("washMark", clothesBean.getWashingMark());
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the label-shelving screen asks to jump to the main page, this screen passes
        // RESULT_OK up and closes too.
        if (9 == requestCode && RESULT_OK == resultCode) {
            Bundle extras = data.getExtras();
            boolean jumpMain = extras.getBoolean("jumpMain", false);
            if (jumpMain) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Subscribe
    public void onEvent(PrintEvent printEvent) {
        if (printEvent != null && printEvent.getBytes() != null && printEvent.getName().equals("ScanWashedMarkActivity")) {
            btnPrintXml(printEvent.getBytes(), 20231);
        }
    }
}
