package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.WashingMarkBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.dialog.BatchWashResultDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener , EasyPermissions.PermissionCallbacks {

    private SwipeRefreshLayout refreshLayout;
    private OrdersBean ordersBean;
    private int usedClothesPay;
    private String orderId;
    private String orderNo;
    private int queryType;
    private int queryUrl;
    private int eventbusType;
    private boolean isPayAbnorma;
    private int payShow;
    private MemberBean memberBean;
    private RefreshListView mListView;
    private LinearLayout foot_ll;
    private LinearLayout foot_ll_coupon;
    private RelativeLayout foot_rl_activity;
    private RelativeLayout foot_rl_card;
    private RelativeLayout foot_rl_discount;
    private int scrolledX = 0;
    private List<ClothesBean> waitDingMaList = new ArrayList<>();
    private HashMap<String, String> washingMarkMap = new HashMap<>();
    private String tag = "";
    private boolean factory30Flag = false;
    
    private BatchWashResultDialog batchWashResultDialog;

    @Override
    public void initData() {
        // Launch options are read first, then reset below. Any later read of this Intent, for
        // example after a refresh, falls back to the defaults: queryType 0, queryUrl 1, startPage
        // "", eventbusType -1.
        tag = getIntent().getStringExtra("startPage");
        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        queryType = getIntent().getIntExtra("queryType", 0);
        queryUrl = getIntent().getIntExtra("queryUrl", 1);
        eventbusType = getIntent().getIntExtra("eventbusType", -1);
        isPayAbnorma = getIntent().getBooleanExtra("isPayAbnorma", false);

        // 重置启动参数
        getIntent().putExtra("queryType", 0);
        getIntent().putExtra("queryUrl", 1);
        getIntent().putExtra("startPage", "");
        getIntent().putExtra("eventbusType", -1);

        // payShow and washMark are read after the reset and are not cleared, so they persist for
        // the life of the Intent.
        payShow = getIntent().getIntExtra("payShow", 0);
        washMark = getIntent().getStringExtra("washMark");

        // Shows the spinner before the first load. The request's onFinish turns it off.
        refreshLayout.setRefreshing(true);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    try {
                        // Stores the index of the first visible row, not a pixel offset, and only
                        // once scrolling settles.
                        scrolledX = view.getFirstVisiblePosition();
                        OkLogger.i("scroll X", String.valueOf(scrolledX));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The shop value prompt appears only when the launcher asked for it and the stored
        // shopValue is still 0, which is also the default when the key is absent.
        if (getIntent().getBooleanExtra("showShopValue", false)
                && ((Integer) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0)) == 0) {
            DialogUtils.showShopValueDialog(this);
        }

        onRefresh();
    }

    /**
     * 批量扫码获取水洗唛
     */
    private void showBatchWashResultDialog(String washCode) {
        int washNum;
        try {
            // The scanned code must be a decimal int. Non-digits or values beyond int range show
            // the error dialog and assign nothing. Leading zeros are lost: "00123" becomes 123.
            washNum = Integer.parseInt(washCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();

            DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                    R.mipmap.img_error,
                    "水洗唛格式错误",
                    washCode,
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
            return;
        }

        List<String> batchClothIdList = new ArrayList<>();
        List<String> batchWashNumList = new ArrayList<>();

        // Hands out consecutive numbers, one per unscanned cloth, starting at the scanned one. A
        // number ending in 000 or 9999 is still assigned, then allocation stops. Example: start
        // 998 with 5 clothes gives 998, 999, 1000 and covers only the first 3.
        for (ClothesBean clothesBean : waitDingMaList) {
            String washNumString = String.valueOf(washNum);

            batchClothIdList.add(clothesBean.getId().get$oid());
            batchWashNumList.add(washNumString);

            // 号码以000或9999结尾时停止分配
            if (washNumString.endsWith("000") || washNumString.endsWith("9999")) {
                break;
            }

            washNum++;
        }

        String batchTitle;
        String batchNumInfo;
        String batchResultInfo;

        int batchClothSize = batchClothIdList.size();
        // Equal sizes mean every waiting cloth got a number. Otherwise the dialog says only the
        // first batchClothSize clothes are covered. get(0) here needs waitDingMaList to hold at
        // least one cloth.
        if (batchClothSize == waitDingMaList.size()) {
            batchTitle = "订单将使用以下水洗唛条码";

            batchNumInfo = batchWashNumList.get(0) + "-" + batchWashNumList.get(batchWashNumList.size() - 1) + "(" + batchWashNumList.size() + "条)";
            batchResultInfo = "订单里共" + batchClothSize + "件未扫码衣物：对应" + batchWashNumList.size() + "件";

        } else {
            batchTitle = "根据您的第一条水洗唛，系统识别到以下水洗唛对应订单里的衣物";

            if (batchClothSize == 1) {
                batchNumInfo = batchWashNumList.get(0) + "(" + batchClothSize + "条)";
            } else {
                batchNumInfo = batchWashNumList.get(0) + "-" + batchWashNumList.get(batchClothSize - 1) + "(" + batchClothSize + "条)";
            }

            batchResultInfo = "订单里共" + waitDingMaList.size() + "件未扫码衣物：对应前" + batchClothSize + "件";
        }

       if (batchWashResultDialog == null) {
           batchWashResultDialog = new BatchWashResultDialog(OrderDeterMineActivity.this,R.style.myDialogTheme);
       }

       // The dialog is reused, so the listener is replaced on each call and always submits the
       // lists built in this call.
       batchWashResultDialog.setOnBatchResultClickListener(() -> {
           String[] batchClothIdArray = batchClothIdList.toArray(new String[batchClothIdList.size()]);
           String[] batchWashNumArray = batchWashNumList.toArray(new String[batchWashNumList.size()]);

           // Produces comma-separated values without brackets or spaces. Example: [a1, b2] becomes
           // "a1,b2", and the number list is in the same order as the ids.
           String clothIdsString = Arrays.toString(batchClothIdArray).replace("[","").replace("]","").replace(" ","");
           String batchWashNumString = Arrays.toString(batchWashNumArray).replace("[","").replace("]","").replace(" ","");

           updateWashingMark(clothIdsString,batchWashNumString);
       });

       batchWashResultDialog.show();
       batchWashResultDialog.setBatchResultInfo(batchTitle,batchNumInfo,batchResultInfo);
    }

    /**
     * 订单详情——分配水洗唛
     */
    private void gotoOrderDeterWashMark(int position) {

        Class codeclass = ScanCodeActivity.class;
        String device_model = Build.MODEL;
        // The scan screen is chosen by an exact, case-sensitive match on Build.MODEL. Every other
        // device uses ScanCodeActivity.
        if (device_model.equals("SQ51")) {
            codeclass = SQ51Activity.class;
        } else if (device_model.equals("P2lite")) {
            codeclass = SumMiActivity.class;
        }

        Intent intent = new Intent(OrderDeterMineActivity.this, codeclass);
        intent.putExtra("title","分配水洗唛");
        intent.putExtra("position",position);
        // Request code 1 and the position extra identify which cloth the scanned mark belongs to
        // when the result comes back.
        startActivityForResult(intent,1);
    }


    private void getBatchWashingMark(ClothesBean clothesBean,int position){
        String clothesIdsString;
        // position -1 means batch mode: every cloth in waitDingMaList is queried. Any other value
        // queries only clothesBean.
        if (position != -1) {
            //单个打印,传 直接clothesId
            clothesIdsString = clothesBean.getId().get$oid();
        } else {
            //批量,循环取出所有，用做服务器查询
            List<String> clothesIdsList = new ArrayList<>();

            for (ClothesBean clothesBeanTemp : waitDingMaList) {
                clothesIdsList.add(clothesBeanTemp.getId().get$oid());
            }

            // Unlike the batch update string, spaces are kept here. Example: [a1, b2] becomes "a1,
            // b2".
            clothesIdsString = clothesIdsList.toString().replace("[","").replace("]","");
        }

        OkGo.<LzyResponse<WashingMarkBean>>post(Urls.URL_batchWashingMark)
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .params("orderId",orderId)
                .params("clothesIds", clothesIdsString)
                .tag(this)
                .execute(new JsonCallback<LzyResponse<WashingMarkBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<WashingMarkBean>> response) {
                        try {
                            WashingMarkBean washingMarkBean = response.body().getData();
                            List<WashingMarkBean.WashingMark> washingMarkList = washingMarkBean.getWashingMarks();
                            // Cleared first so marks from an earlier request are not printed for
                            // this one.
                            washingMarkMap.clear();
                            for (WashingMarkBean.WashingMark washingMark : washingMarkList) {
                                washingMarkMap.put(washingMark.getClothesId().get$oid(),washingMark.getWashingMark());
                            }

                            // Printing chooses the single path whenever clothesBean is non-null,
                            // whatever the position. Batch callers must pass null to print all
                            // marked clothes.
                            printerWashingMark(clothesBean,position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<WashingMarkBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                                R.mipmap.img_error,
                                "获取水洗唛码失败，请重试！",
                                httpErrorException.getInfo(),
                                "关闭",
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        // Confirming this error closes the whole page; cancel only
                                        // closes the dialog.
                                        finish();

                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    private void printerWashingMark(ClothesBean printClothesBean,int position) {
        try {
            if (printClothesBean != null) {
                printClothesBean(printClothesBean, position);
            } else {
                // Batch printing walks the full order list, not waitDingMaList. Only clothes that
                // got a non-empty mark in washingMarkMap are printed, using their index in the
                // sorted list as the label position.
                for (int i = 0; i < ordersBean.getClothes().size(); i++) {
                    ClothesBean clothesBeanTemp = ordersBean.getClothes().get(i);
                    String washingMarkString = washingMarkMap.get(clothesBeanTemp.getId().get$oid());
                    if (!TextUtils.isEmpty(washingMarkString)) {
                        printClothesBean(clothesBeanTemp, i);
                    }
                }
            }

            // Reloads the order after printing, so the list shows the newly assigned marks. An
            // exception above skips the reload.
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void printClothesBean(ClothesBean clothesBean, int position) {
        try {
            StringBuilder stringBuilderPrint1 = new StringBuilder();
            stringBuilderPrint1.append("顾客：");
            stringBuilderPrint1.append(TextUtils.isEmpty(ordersBean.getContact()) ? "-" : ordersBean.getContact());
            stringBuilderPrint1.append("/ ");
            stringBuilderPrint1.append(TextUtils.isEmpty(ordersBean.getPhone()) ? "-" : ordersBean.getPhone());
            stringBuilderPrint1.append("  收期：");
            stringBuilderPrint1.append(ordersBean.getCReceivedTime() != null ? ToolsUtils.getDataYMD(ordersBean.getCReceivedTime().get$date()) : "-");
            stringBuilderPrint1.append("/ ");
            stringBuilderPrint1.append(ordersBean.isUrgent() ? "加急" : "-");

            StringBuilder stringBuilderPrint2 = new StringBuilder();
            stringBuilderPrint2.append("单品：");
            stringBuilderPrint2.append(clothesBean.getName());

            stringBuilderPrint2.append("/ " + ordersBean.getOrderNo());
            stringBuilderPrint2.append("（");
            // The label shows a 1-based index out of the order's total. Example: position 2 in a
            // 5-cloth order prints "（3/5件）".
            stringBuilderPrint2.append(position + 1);
            stringBuilderPrint2.append("/");
            stringBuilderPrint2.append(ordersBean.getClothes().size());
            stringBuilderPrint2.append("件）");
            stringBuilderPrint2.append(" ");
            stringBuilderPrint2.append((clothesBean.getColor() == null ? " -" : clothesBean.getColor()));


            StringBuilder stringBuilderPrint3 = new StringBuilder();
            stringBuilderPrint3.append("瑕疵：");
            stringBuilderPrint3.append((clothesBean.getFlaw() == null ? "-" : clothesBean.getFlaw().toString().replace("[", "").replace("]", "")));
            stringBuilderPrint3.append("  注：");
            stringBuilderPrint3.append(TextUtils.isEmpty(clothesBean.getNote()) ? "-" : clothesBean.getNote());

            String stringPrint4 = "";
            // The address line is only filled for deliverType 1; otherwise an empty fourth line is
            // passed.
            if (ordersBean.getDeliverType() == 1) {
                stringPrint4 = "地址：" + (TextUtils.isEmpty(ordersBean.getAddress()) ? "-" : ordersBean.getAddress());
            }

            String shopName = ordersBean.getShopName();
            // Shop names of 9 or more characters are swapped for the original short name, but only
            // when one exists.
            if (shopName.length() >= 9 && !TextUtils.isEmpty(ordersBean.getOriginalShortName())) {
                shopName = ordersBean.getOriginalShortName();
            }

            btnPrintXml(getApplicationContext(), String.valueOf(washingMarkMap.get(clothesBean.getId().get$oid())), shopName
                    , stringBuilderPrint1.toString()
                    , stringBuilderPrint2.toString()
                    , stringBuilderPrint3.toString()
                    , stringPrint4);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * http请求
     * 获取订单详情
     */
    private void loadOrderDetails() {
        PostRequest<LzyResponse<OrdersBean>> request;

        if (queryUrl == 0) {
            // queryUrl 0 selects getOrderById; any other value, including the default 1, selects
            // getOrderDetailsById.
            request = (PostRequest<LzyResponse<OrdersBean>>) OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderById").tag(this);
        } else {
            request = (PostRequest<LzyResponse<OrdersBean>>) OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderDetailsById").tag(this);
        }

        request.params("type", queryType);
        request.params("orderId", orderId)
                .params("orderNo", orderNo)
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        ordersBean = response.body().getData();

                        usedClothesPay = ordersBean.getUsedClothesPay();
                        // orderId is replaced with the server's id, so later requests such as
                        // getBatchWashingMark use it even when the page was opened by orderNo
                        // alone.
                        orderId =  ordersBean.get_id().get$oid();

                        invalidateOptionsMenu();

                        // 衣物排序
                        List<ClothesBean> clothes = ordersBean.getClothes();
                        // Orders clothes by ascending status. Collections.sort is stable, so
                        // clothes with equal status keep the server's order.
                        Collections.sort(clothes, new Comparator<ClothesBean>() {
                            @Override
                            public int compare(ClothesBean o1, ClothesBean o2) {
                                if (o2.getStatus() > o1.getStatus()) {
                                    return -1;
                                } else if (o2.getStatus() < o1.getStatus()) {
                                    return 1;
                                }

                                return 0;
                            }
                        });

                        // Moves the cloth whose washing mark equals the scanned washMark to the
                        // top. If none matches, key stays 0 and the first cloth is re-inserted at
                        // index 0, so the order is unchanged. A list of one cloth is skipped
                        // because it is already on top.
                        if (washMark != null && washMark.length() > 0 ) {
                            if (clothes != null && clothes.size() > 1) {
                                int key = 0;
                                for ( int i = 0; i < clothes.size(); i ++ ) {
                                    final ClothesBean clothesBean = clothes.get(i);
                                    if ( washMark.equals(clothesBean.getWashingMark()) ) {
                                        key = i;
                                        break;
                                    }
                                }
                                ClothesBean rClothesBean = clothes.remove(key);
                                clothes.add(0,rClothesBean);
                            }
                        }


                        // Reset on every load, so the flag only reflects the latest response: true
                        // when any cloth has status 30.
                        factory30Flag = false;
                        if (clothes != null && clothes.size() > 0) {
                            for (int i = 0; i < clothes.size(); i++) {
                                ClothesBean clothesBean = clothes.get(i);
                                if (clothesBean.getStatus() == 30) {
                                    factory30Flag = true;
                                    break;
                                }
                            }
                        }

                        updateUi();

                        // The footer container is hidden only when all four of its rows are GONE
                        // after updateUi().
                        if(foot_rl_activity.getVisibility() == View.GONE && foot_rl_card.getVisibility() == View.GONE &&foot_ll_coupon.getVisibility() == View.GONE &&foot_rl_discount.getVisibility() == View.GONE){
                            foot_ll.setVisibility(View.GONE);
                        }

                        // The member is resolved once per activity, because the lookup is skipped
                        // while memberBean is non-null. A local miss loads user data remotely, and
                        // a negative local balance triggers a balance query. On those two paths
                        // the adapter is not attached here.
                        if (memberBean == null && ordersBean.getUserId() != null) {
                            // 查询本地有没有此Uid;
                            memberBean = GApp.memberDbHelper.getMemberByUserId(ordersBean.getUserId().get$oid());
                            if (memberBean == null) {
                                if (ordersBean.getUserId() != null) {
                                    loadUserData(ordersBean.getUserId().get$oid(), 0);
                                } else {
                                    mListView.setAdapter(commonAdapter);
                                }
                            }else {
                                if (memberBean.getBalance() < 0) {
                                    findUserBalance(ordersBean.getUserId().get$oid());
                                }else {
                                    mListView.setAdapter(commonAdapter);
                                }
                            }
                        }else {
                            mListView.setAdapter(commonAdapter);
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                                R.mipmap.img_error,
                                "订单详情获取失败",
                                httpErrorException.getInfo(),
                                "关闭",
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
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
                        // Runs after both onSuccess and onError, so the spinner started in
                        // initData always stops.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }


    private CommonAdapter commonAdapter;
    private String washMark;

}
