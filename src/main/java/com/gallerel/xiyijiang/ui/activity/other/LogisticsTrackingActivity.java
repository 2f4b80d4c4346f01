/*
 * Lists the courier orders attached to one order and lets the user act on each. initData reads the
 * "orderId" intent extra, and orderList posts it as JSON. On success the shared wlListBeans list
 * is refilled and commonAdapter is redrawn, so the adapter must exist before any list response
 * arrives. Each row's buttons call waybillInfo, imgList or orderCancel with that row's _id, or
 * copy its waybill number, and a successful cancel reloads the list with the stored orderId. Every
 * request sends a one-key JSON body, is tagged with this activity and reports failure through the
 * same error dialog.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.ImageListBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WLListBean;
import com.gallerel.xiyijiang.bean.WLListDetialBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.gallerel.xiyijiang.widget.OrderMoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogWuLiuPitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 物流跟踪
 */
public class LogisticsTrackingActivity extends BaseActivity implements
        OrderMoreListView.OnMoreListViewListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    private OrderEmptyLayout mListView;
    /**
     * Backing list handed to the adapter in initUI. orderList fills this same instance in place
     * instead of assigning a new list, so the adapter keeps seeing current data.
     */
    private List<WLListBean> wlListBeans = new ArrayList<>();
    private CommonAdapter<WLListBean> commonAdapter;
    /**
     * Image viewer built once in initUI and reused by every successful imgList call.
     */
    private DialogWuLiuPitView mDialogWuLiuPitView;
    /**
     * Set from the intent in initData and kept so that orderCancel can reload the same list after
     * a successful cancel.
     */
    private String orderId;
    private boolean isRefresh = false;

    /**
     * Created on the first fee-hint tap and reused for all rows after that; its title and text are
     * replaced on each tap.
     */
    private CustomInfoDialog customInfoDialog;

    @Override
    public void initUI() {
        setToolBarTitle("物流跟踪");
        mDialogWuLiuPitView = new DialogWuLiuPitView(this, true);
        mListView = (OrderEmptyLayout) findViewById(R.id.lv_order);
        // convertPosition runs each time a row is bound. Every listener is set again with that
        // row's final item, so taps act on the item currently shown in a recycled view.
        commonAdapter = new CommonAdapter<WLListBean>(this, wlListBeans, R.layout.item_logistics_tracking) {
            @Override
            public void convertPosition(ViewHolder helper, final WLListBean item, int position) {
                helper.setOnClickListener(R.id.btn_look, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                helper.setOnClickListener(R.id.btn_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail request uses the logistics item's own _id, not the order id
                        // used by the list request.
                        waybillInfo(item.get_id());
                    }
                });
                helper.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation text warns that cancelling returns the item to the
                        // awaiting-confirmation state. Only the 确定 button leads to a request.
                        DialogUtils.showTitlContentMessageDialog(LogisticsTrackingActivity.this,
                                "提示",
                                "取消后将恢复为待确认状态，确定要取消物流订单吗？",
                                "取消",
                                "确定",
                                true, new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        // The confirmation dialog is dismissed before the request
                                        // starts, so it is already gone when orderCancel's
                                        // callback shows its toast or error dialog.
                                        dialog.dismiss();
                                        orderCancel(item.get_id());
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
                helper.setOnClickListener(R.id.tv_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the waybill number shown in this row, the same value bound to
                        // tv_number below.
                        copy(item.getWaybillNo());
                    }
                });
                helper.setOnClickListener(R.id.btn_look, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgList(item.get_id());
                    }
                });
                //设置营业员数据
                helper.setText(R.id.sendname, item.getPickupName());
                helper.setText(R.id.sendad, item.getPickupCity());
                //设置客户数据
                helper.setText(R.id.callname, item.getCustomerContract());
                helper.setText(R.id.callad, item.getCustomerCity());
                //运单号
                helper.setText(R.id.tv_number, item.getWaybillNo());
                //取件送件
                if (item.getWayType() == 1) {
                    // wayType 1 gets the pickup icon and 2 the delivery icon. Any other value
                    // leaves the image view as it was.
                    helper.setImageResource(R.id.img_qujianOrSongjian, R.mipmap.icon_qujian);
                } else if (item.getWayType() == 2) {
                    helper.setImageResource(R.id.img_qujianOrSongjian, R.mipmap.icon_songjian);
                }
                //状态
                switch (item.getStatus()) {
                    // Codes 0 to 4 follow a shipment forward: created, awaiting pickup, picked up,
                    // in transit, signed for. Codes 21, 22 and 23 are order failed, refused and
                    // cancelled. A code outside these matches no case and sets no status text.
                    case 0:
                        helper.setText(R.id.tv_status, "数据创建初始状态");
                        break;
                    case 1:
                        helper.setText(R.id.tv_status, "下单成功等待揽件");
                        break;
                    case 2:
                        helper.setText(R.id.tv_status, "揽件成功");
                        break;
                    case 3:
                        helper.setText(R.id.tv_status, "转运中");
                        break;
                    case 4:
                        helper.setText(R.id.tv_status, "已签收");
                        break;
                    case 21:
                        helper.setText(R.id.tv_status, "下单失败");
                        break;
                    case 22:
                        helper.setText(R.id.tv_status, "拒绝签收");
                        break;
                    case 23:
                        helper.setText(R.id.tv_status, "已取消");
                        break;

                }
                // The cancel button is hidden only for cancelled (23) and signed (4). Every other
                // code, including 21 and 22, keeps it visible.
                if (item.getStatus() == 23 || item.getStatus() == 4) {
                    helper.setVisibility(R.id.btn_cancel, View.GONE);
                } else {
                    helper.setVisibility(R.id.btn_cancel, View.VISIBLE);
                }
                //创建时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A new formatter is built for each bound row. It prints createTime as
                // year-month-day hour:minute:second.
                helper.setText(R.id.tv_time, sdf.format(item.getCreateTime()));
                //取件开始时间
                helper.setText(R.id.tv_yytime, item.getPickupStartTime());
                //运费
                if (item.getPrice() == null) {
                    // A null price shows a no-freight-yet label instead of an amount.
                    helper.setText(R.id.tv_money, "暂无运费");
                } else {
                    try {
                        // The amount returned by AmountUtils.changeF2YAndZero gets a 元 suffix. If
                        // that call throws, the catch shows the raw price with the same suffix, so
                        // the row still renders.
                        helper.setText(R.id.tv_money, AmountUtils.changeF2YAndZero(item.getPrice()) + "元");
                    } catch (Exception e) {
                        helper.setText(R.id.tv_money, item.getPrice() + "元");
                        e.printStackTrace();
                    }
                }
                //寄件地址与收件地址
                helper.setText(R.id.tv_address, item.getPickupName() + " " + item.getPickupTel() + " " + item.getPickupAddress());
                // Both address lines join contact name, phone and address with single spaces. The
                // sender line uses the pickup fields and the receiver line uses the customer
                // fields.
                helper.setText(R.id.tv_int_address, item.getCustomerContract() + " " + item.getCustomerTel() + " " + item.getBackAddress());
                /**
                 * 设置说明提示
                 */
                helper.setOnClickListener(R.id.whatLogisticsFee, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Built lazily with the activity and myDialogTheme. The same instance then
                        // serves every row.
                        if (customInfoDialog == null) {
                            customInfoDialog = new CustomInfoDialog(LogisticsTrackingActivity.this, R.style.myDialogTheme);
                        }
                        // show() is called before setTitleAndContent, so the text is written into
                        // a dialog that is already showing.
                        customInfoDialog.show();
                        // The discount comes first from the item's expressDiscount, then from the
                        // shop's getXyj_jd_discount, then from a fixed 8折 text. The stored number
                        // is divided by 10 before 折 is appended. For example, 85 becomes 8.5 and
                        // the hint reads 8.5折. 80 divides exactly to 8, so it prints as 8 with no
                        // decimal, because both BigDecimal operands have scale 0.
                        if (item.getExpressDiscount() > 0) {
                            customInfoDialog.setTitleAndContent("温馨提示","运费以物流最后称重包装后确定，市场价" + BigDecimal.valueOf(Long.valueOf(item.getExpressDiscount())).divide(new BigDecimal(10)).toString() + "折计算，最终以商户后台月账单为准");
                        }else {
                            // Shop data is read through AppUtils only when the item carries no
                            // positive discount of its own.
                            final ShopBean shopBean = AppUtils.getShopBean(LogisticsTrackingActivity.this);
                            if (shopBean.getXyj_jd_discount() > 0) {
                                customInfoDialog.setTitleAndContent("温馨提示", "运费以物流最后称重包装后确定，市场价"+BigDecimal.valueOf(Long.valueOf(shopBean.getXyj_jd_discount())).divide(new BigDecimal(10)).toString() + "折计算，最终以商户后台月账单为准");
                            } else {
                                customInfoDialog.setTitleAndContent("温馨提示","运费以物流最后称重包装后确定，市场价8折计算，最终以商户后台月账单为准");
                            }
                        }
                    }
                });

            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > wlListBeans.size() - 1) {
                    return;
                }
            }
        });
    }

    @Override
    public void initData() {
        // The id received here is the only source for orderId. Both the first load and every
        // reload after a cancel use it.
        orderId = getIntent().getStringExtra("orderId");
        orderList(orderId);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_logistics_tracking;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMoreList() {
    }

    /**
     * The parameter holds one logistics item's _id, sent as "id", not the order id used by the
     * list request.
     */
    private void imgList(String logisticsId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", logisticsId);
        JSONObject jsonObject = new JSONObject(params);
        // The body is the one-entry JSON object built above. tag(this) marks the request so OkGo
        // can find or cancel it by this activity.
        OkGo.<LzyResponse<ImageListBean>>post("https://gw.merchant-gateway.example/xyj-merchant/xyjacc/soa/express/app/imgList")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<ImageListBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ImageListBean>> response) {
                        // The image URLs come from the data bean's img list. An empty list ends
                        // with a "no images" toast, and the viewer is not opened.
                        List<String> clothesImg = response.body().getData().getImg();
                        if (clothesImg.size() == 0) {
                            ToastUtils.showShort("暂无图片");
                            return;
                        }
                        mDialogWuLiuPitView.show(clothesImg);
                    }

                    @Override
                    public void onError(Response<LzyResponse<ImageListBean>> response) {
                        // HttpExceptionUtils turns the failed response into the message shown. The
                        // dialog has a single close button, and both callbacks only dismiss it.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(LogisticsTrackingActivity.this, R.mipmap.img_error, "物流跟踪获取失败",
                                httpErrorException.getInfo(), "关闭",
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
                });
    }

    /**
     * Cancels one logistics item by its _id, sent as "id". On success the whole list is fetched
     * again instead of the row being edited locally, so the new status and the hidden cancel
     * button come from the server.
     */
    private void orderCancel(String logisticsId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", logisticsId);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse<String>>post("https://gw.merchant-gateway.example/xyj-merchant/xyjacc/soa/express/app/order/cancel")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        ToastUtils.showShort("取消物流成功");
                        isRefresh = true;
                        // This callback has no order id of its own, so it reads the orderId field
                        // set in initData.
                        orderList(orderId);
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // A failed cancel shows the same error dialog as the other requests, and
                        // the list is not reloaded.
                        DialogUtils.showMessageDialog(LogisticsTrackingActivity.this, R.mipmap.img_error, "物流跟踪获取失败",
                                httpErrorException.getInfo(), "关闭",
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
                });
    }

    /**
     * Fetches the tracking steps for one logistics item by its _id and shows them in a list dialog
     * from DialogUtils.
     */
    private void waybillInfo(String logisticsId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", logisticsId);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse2<WLListDetialBean>>post("https://gw.merchant-gateway.example/xyj-merchant/xyjacc/soa/express/app/order/waybillInfo")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<WLListDetialBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<WLListDetialBean>> response) {
                        // With LzyResponse2, getData yields a list of detail beans. The
                        // LzyResponse used by imgList yields a single bean instead.
                        List<WLListDetialBean> detialBeans = response.body().getData();

                        // A null or empty step list shows a toast saying the tracking details
                        // could not be fetched, and no dialog opens.
                        if (detialBeans == null || detialBeans.size() == 0) {
                            ToastUtils.showShort("物流跟踪详情获取失败");
                            return;
                        }
                        // Both dialog callbacks are empty, so this screen takes no action on
                        // either button.
                        DialogUtils.showWuLiuDataListDialog(LogisticsTrackingActivity.this, detialBeans, new DialogUtils.MyDialogIdInterface() {
                            @Override
                            public void cancel(Dialog dialog) {

                            }

                            @Override
                            public void determine(Dialog dialog, int id) {

                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse2<WLListDetialBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Network or server failure of the detail request uses the shared error
                        // dialog with its message.
                        DialogUtils.showMessageDialog(LogisticsTrackingActivity.this, R.mipmap.img_error, "物流跟踪获取失败",
                                httpErrorException.getInfo(), "关闭",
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
                });
    }


    /**
     * 物流订单列表
     *
     * @param orderId
     */
    private void orderList(String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse2<WLListBean>>post("https://gw.merchant-gateway.example/xyj-merchant/xyjacc/soa/express/app/order/list")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<WLListBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<WLListBean>> response) {
                        // clear() and addAll() act on the list the adapter holds, so each
                        // successful load replaces the earlier rows instead of appending to them.
                        // notifyDataSetChanged then redraws from that list.
                        wlListBeans.clear();
                        wlListBeans.addAll(response.body().getData());
                        commonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse2<WLListBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // A failed load or reload leaves the rows from the last successful load on
                        // screen.
                        DialogUtils.showMessageDialog(LogisticsTrackingActivity.this, R.mipmap.img_error, "物流跟踪获取失败",
                                httpErrorException.getInfo(), "关闭",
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
                });
    }

    public void copy(String waybillNo) {
        // The system clipboard service is read on each call rather than cached.
        ClipboardManager cmb = (ClipboardManager) getSystemService(LogisticsTrackingActivity.CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the number is placed on the clipboard.
        cmb.setText(waybillNo.trim());
        ToastUtils.showLong("物流单号已复制", 1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void finish() {
        // RESULT_OK is set before super.finish(), so the caller receives it every time the
        // activity closes through finish(), including the default back press.
        setResult(RESULT_OK);
        super.finish();
    }

}
