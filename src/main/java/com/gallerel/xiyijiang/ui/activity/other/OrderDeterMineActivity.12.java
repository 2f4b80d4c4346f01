package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderLogListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.SendNoticeBean;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.ServiceBean_Code;
import com.gallerel.xiyijiang.bean.SubCodeClothesBean;
import com.gallerel.xiyijiang.bean.WorkerBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    
    private String orderId;
    private OrdersBean ordersBean;
    private TextView foot_tv15_key;
    private TextView foot_tv15_value;

    private String tag = "";


    private PopupWindow  otherCodePop;

    /**
     * 365 days in milliseconds is 31,536,000,000, which is above Integer.MAX_VALUE
     * (2,147,483,647). The l suffixes keep the product in long arithmetic so it does not overflow.
     * Leap days are not counted.
     */
    long year = 1000l * 3600l * 24l * 365l;

    /**
     * With type 1 the dialog asks for an attachment name and creates a custom sub-item. Any other
     * type shows the item's name, billing info and status history. That path also updates the
     * activity's foot_tv15 footer views, not just the dialog.
     */
    private void hintEdit(final int type, final ClothesBean item) {
        View view = View.inflate(this, R.layout.dialog_other_code, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialogTheme);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        if (type == 1) {
            tvName.setText("衣物附件名称");
            LinearLayout ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
            final EditText et_other_code = (EditText) view.findViewById(R.id.et_other_code);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
            ll_edit.setVisibility(View.VISIBLE);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strName = et_other_code.getText().toString();
                    // TextUtils.isEmpty does not trim, so a name of only spaces is accepted. An
                    // empty name keeps the dialog open and clears the field.
                    if (TextUtils.isEmpty(strName)) {
                        Toast.makeText(OrderDeterMineActivity.this, "名称不能为空,请重新输入", Toast.LENGTH_SHORT).show();
                        et_other_code.requestFocus();
                        et_other_code.setText("");
                    } else {
                        // The dialog closes as soon as the request starts. Progress and errors are
                        // reported by the DialogCallback.
                        loadMerchantZdyService(strName, item);
                        alertDialog.dismiss();
                    }
                }
            });
            // Asks for the soft keyboard to open together with the dialog, so the name field can
            // be typed in right away.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//设置键盘弹出和dialog同时出现
        } else {
            if (item.getName() != null) {
                tvName.setText(item.getName());
            }
            Button btn_close = (Button) view.findViewById(R.id.btn_close);
            TextView tv_billingTime = (TextView) view.findViewById(R.id.tv_billingTime);

            // If no billing worker is set, workerInfo stays empty and the billing time line ends
            // with "()".
            WorkerBean billingWorker = ordersBean.getBillingWorker();
            String workerInfo = "";
            if (billingWorker != null) {
                foot_tv15_key.setVisibility(View.VISIBLE);
                foot_tv15_value.setVisibility(View.VISIBLE);
                workerInfo = billingWorker.getWorkerName();
                if (!TextUtils.isEmpty(billingWorker.getWorkerPhone())) {
                    workerInfo = workerInfo + "-" + billingWorker.getWorkerPhone();
                }
                foot_tv15_value.setText(workerInfo);
            }
            // The received time wins over the pre-received time. If neither is set, tv_billingTime
            // keeps its layout visibility.
            if (ordersBean.getCReceivedTime() != null) {
                tv_billingTime.setVisibility(View.VISIBLE);
                tv_billingTime.setText("开单时间：" + ToolsUtils.getData(ordersBean.getCReceivedTime().get$date()) + "(" + workerInfo + ")");
            } else if (ordersBean.getPreCReceivedTime() != null) {
                tv_billingTime.setVisibility(View.VISIBLE);
                tv_billingTime.setText("待开单时间：" + ToolsUtils.getData(ordersBean.getPreCReceivedTime().get$date()) + "(" + workerInfo + ")");
            }
            AutoListView list_time = (AutoListView) view.findViewById(R.id.list_time);
            list_time.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            getClotheStatusLogList(item.getId().get$oid(), list_time);
        }

        alertDialog.show();
    }

    private void getClotheStatusLogList(String clothesId, final AutoListView list_time) {
        // The merchant id is read from stored preferences on each call, not cached in a field.
        final String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<OrderLogListBean>> postRequest = OkGo.<LzyResponse<OrderLogListBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/getClotheStatusLogList").tag(this);
        postRequest.params("merchantId", merchantId, new boolean[0]);
        postRequest.params("orderId", orderId, new boolean[0]);
        postRequest.params("clothesId", clothesId, new boolean[0]);
        // isFile is sent only when it equals 1. Otherwise the parameter is left out entirely.
        if (ordersBean.getIsFile() == 1) {
            postRequest.params("isFile", 1, new boolean[0]);
        }
        postRequest.execute(new JsonCallback<LzyResponse<OrderLogListBean>>() {

            @Override
            public void onSuccess(Response<LzyResponse<OrderLogListBean>> response) {
                LzyResponse<OrderLogListBean> orderLogListBean = response.body();
                List<WorkerBean> workerBeanList = orderLogListBean.getData().getLogList();

                List<WorkerBean> displayWorkerBeanListTemp = new ArrayList<>();

                displayWorkerBeanListTemp.clear();
                for (WorkerBean workerBean : workerBeanList) {

                    //去掉无标记状态
                    if (!TextUtils.isEmpty(WorkerBean.getLabelByStatus(workerBean.getStatus()))) {
                        displayWorkerBeanListTemp.add(workerBean);
                    }
                }

                /**
                 * 排序，按时间显示
                 */
                Collections.sort(displayWorkerBeanListTemp, new Comparator<WorkerBean>() {
                    @Override
                    public int compare(WorkerBean o1, WorkerBean o2) {
                        if (o2.getUpdateTime().get$date() > o1.getUpdateTime().get$date()) {
                            return -1;
                        } else if (o2.getUpdateTime().get$date() < o1.getUpdateTime().get$date()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                HashSet<Integer> hashSet = new HashSet<Integer>();
                hashSet.clear();
                List<WorkerBean> displayWorkerBeanList = new ArrayList<>();
                displayWorkerBeanList.clear();
                // The list is already sorted by ascending update time, so the first entry kept for
                // each status is its earliest one. Moving the dedupe before the sort would let the
                // server's order decide which entry survives.
                for (WorkerBean workerBean : displayWorkerBeanListTemp) {

                    //去掉重复状态

                    if (hashSet.contains(workerBean.getStatus())) {

                        //nop
                    } else {
                        hashSet.add(workerBean.getStatus());
                        displayWorkerBeanList.add(workerBean);
                    }
                }
                // Sorting again keeps the displayed list in ascending time order after the dedupe.
                Collections.sort(displayWorkerBeanList, new Comparator<WorkerBean>() {
                    @Override
                    public int compare(WorkerBean o1, WorkerBean o2) {
                        if (o2.getUpdateTime().get$date() > o1.getUpdateTime().get$date()) {
                            return -1;
                        } else if (o2.getUpdateTime().get$date() < o1.getUpdateTime().get$date()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                CommonAdapter<WorkerBean> commonWorkerListAdapter = new CommonAdapter<WorkerBean>(OrderDeterMineActivity.this, displayWorkerBeanList, R.layout.item_time_tv) {
                    @Override
                    public void convert(ViewHolder helper, WorkerBean item) {
                        super.convert(helper, item);
                        String label = WorkerBean.getLabelByStatus(item.getStatus());
                        // Each row shows the status label, the update time, and the worker's name
                        // and phone in parentheses.
                        helper.setText(R.id.tv_time, label + ToolsUtils.getData(item.getUpdateTime().get$date()) + " (" + item.getWorkerName() + "-" + item.getWorkerPhone() + ")");
                    }
                };
                list_time.setAdapter(commonWorkerListAdapter);
            }

            @Override
            public void onError(Response<LzyResponse<OrderLogListBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void loadMerchantZdyService(final String name, final ClothesBean itemS) {
        GetRequest<LzyResponse<ServiceBean_Code>> getRequest = OkGo.<LzyResponse<ServiceBean_Code>>get(Urls.URL_getMerchantZdyService).tag(this);
        getRequest.execute(new DialogCallback<LzyResponse<ServiceBean_Code>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<ServiceBean_Code>> response) {
                LzyResponse<ServiceBean_Code> lzyResponse = response.body();
                ServiceBean_Code serviceBean_code = lzyResponse.getData();
                // If the response has no data, the method returns without a message, and no
                // sub-code is sent.
                if(serviceBean_code == null){
                    return;
                }
                ServiceBean service = serviceBean_code.getService();

                SubCodeClothesBean bean = new SubCodeClothesBean();
                // Only the first dry-clean price of the custom service is copied into the
                // sub-item. The service must have at least one price.
                DryCleanPriceBean price = service.getDryCleanPrice().get(0);
                List<SubCodeClothesBean.DryCleanPriceBean> priceList = new ArrayList<>();
                SubCodeClothesBean.DryCleanPriceBean dryCleanBean = bean.new DryCleanPriceBean();
                dryCleanBean.setDcpId(price.getId());
                dryCleanBean.setDcName(price.getName());
                dryCleanBean.setPrice(price.getPrice());
                dryCleanBean.setType(price.getType());
                priceList.add(dryCleanBean);
                bean.setName(name);
                bean.setDryCleanBean(priceList);
                bean.setcId(service.get_id());
                // The parent id links the new sub-item to the clothing item the dialog was opened
                // for.
                bean.setpId(itemS.getId());
                SubCodeClothesBean subCodeClothesBean = bean;
                Gson gson = new Gson();
                String subClothes = gson.toJson(subCodeClothesBean);
                setSubCode(subClothes);
            }

            @Override
            public void onError(Response<LzyResponse<ServiceBean_Code>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取服务失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void setSubCode(String subClothes) {
        PostRequest<LzyResponse<ServiceBean>> postRequest = OkGo.<LzyResponse<ServiceBean>>post(Urls.URL_setSubCode).tag(this);
        postRequest.params("orderId",orderId,new boolean[0]);
        postRequest.params("subClothes",subClothes,new boolean[0]);
        postRequest.execute(new DialogCallback<LzyResponse<ServiceBean>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<ServiceBean>> response) {

                // Reloads the order so the new sub-item appears before the popup closes.
                onRefresh();
                // Dismissing the popup also runs the listener set in showPopupWindow, which sets
                // the window alpha back to 1.
                otherCodePop.dismiss();
            }

            @Override
            public void onError(Response<LzyResponse<ServiceBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取服务失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Dims the activity window to 40% alpha while the popup is shown. The dismiss listener
     * restores full alpha.
     */
    private void showPopupWindow(PopupWindow p) {
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_order_determine, null);
        p.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();      //产生背景变暗效果
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void sendOverTimeOrderMsg() {
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<SendNoticeBean>> post = OkGo.<LzyResponse<SendNoticeBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/sendOverTimeOrderMsgNew").tag(this);
        post.params("merchantId", merchantId, new boolean[0]);
        post.params("orderId", orderId, new boolean[0]);
        post.execute(new DialogCallback<LzyResponse<SendNoticeBean>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<SendNoticeBean>> response) {
                // Any exception while building the notice is only logged. In that case no dialog
                // is shown and onRefresh is not called.
                try {
                    LzyResponse<SendNoticeBean> lzyResponse = response.body();
                    SendNoticeBean sendNoticeBean = lzyResponse.data;
                    StringBuffer noticeInfo = new StringBuffer("本次通知：\n\n");
                    noticeInfo.append("当前订单需");
                    // isBindWx 0 means an SMS notice, and any other value means a WeChat notice.
                    // The deducted message count follows in either case.
                    if (sendNoticeBean.getIsBindWx() == 0) {
                        noticeInfo.append("短信通知，扣费");
                    } else {
                        noticeInfo.append("微信通知，扣费");
                    }
                    noticeInfo.append(sendNoticeBean.getNeedDeductSms());
                    noticeInfo.append("条");
                    String title, content;

                    // A result of 0 means the notice went out. Any other value is reported as a
                    // failure caused by insufficient account balance.
                    if (sendNoticeBean.getResult() == 0) {
                        title = "通知成功";
                        content = "已按上述规则，完成了本次逾期通知";
                    } else {
                        title = "通知失败";
                        content = "因通知账户余额不足，通知失败";
                    }
                    NotifyDialog.BuildDialog(OrderDeterMineActivity.this, R.style.MyDialogStyle)
                            .setTitle(title)
                            .setContent1(content)
                            .setRightTextOrOnClick("我知道了", null);
                    // Refreshes after the result dialog is built, so the order's notice state is
                    // reloaded whether the notice succeeded or failed.
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<LzyResponse<SendNoticeBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "发送通知失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    public boolean isPictureRecovery() {
        boolean isPrecovery = false;
        long currentTime = System.currentTimeMillis();
        long createTime = ordersBean.getCreateTime().get$date();
        int fixing = ordersBean.getFixing();
        // && binds tighter than ||, so fixing == 1 alone returns true. Otherwise the order must be
        // more than a year old and have no fix image time.
        if ((currentTime - createTime) > year && ordersBean.getFixImgTime() == null || fixing == 1) {
            isPrecovery = true;
        }
        return isPrecovery;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


}
