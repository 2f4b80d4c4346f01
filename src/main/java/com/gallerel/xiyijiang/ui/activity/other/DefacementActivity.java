/*
 * Shows a paged, searchable list of orders with clothes at status 4, and lets staff redo each
 * item's wash label or hang a tag on it. loadOrder posts the current pageIndex and searchContext,
 * turns each order into a header row (type 0) followed by clothing rows (type 1) in
 * defacementnList, and updataUI moves to the next page. The adapter draws both row kinds. A
 * clothing row either reprints its label through loadOrderDetails and then printClothesBean, or
 * opens a scanner whose result returns to onActivityResult and is saved by updateWashingMark. The
 * search watcher, refresh, load-more and the network callbacks all share the row list, the page
 * counter and the isSearch flag.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.CReceivedTimeBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.DefacementBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintEvent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.placeholder.RoundTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DefacementActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Flat row list behind the adapter: each order header (type 0) is followed by its clothing
     * rows (type 1), so an index here is also the adapter position.
     */
    private List<DefacementBean> defacementnList;
    private CommonAdapter<DefacementBean> mCommonAdapter;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    private TextView defacement_tv_content;
    /**
     * Page number that the next loadOrder request asks for; it is set back to 1 by onRefresh and
     * by a successful tag-assignment result.
     */
    private int pageIndex;
    /**
     * True while a list request started from the search box is running; more typing then only
     * updates searchContext and does not start another request.
     */
    private boolean isSearch;
    private ClearEditText edit_search;
    /**
     * Current clothing-name filter; when non-empty it is sent as serviceName and is also matched
     * against item names when the rows are built.
     */
    private String searchContext;
    private DialogNameView dialogView;
    /**
     * Row index that the scan screen returns; updateWashingMark reads the order id from this row,
     * so it must be set before that call.
     */
    private int mPosition;
    private String selecClothName;
    private String mDefacementLabel;
    private String mDefacementQuestion;
    /**
     * Maps a parent clothing id to the name of the item whose pid points at it; it is rebuilt from
     * each fetched order and read for the attachment field when printing.
     */
    private HashMap<String, String> childWashMap = new HashMap<>();
    /**
     * Order details from the latest getBaseOrderById response; printClothesBean reads the
     * order-level fields from it, so it must be loaded first.
     */
    private OrdersBean ordersBean;

    /**
     * Starts paging at the first page.
     */
    public DefacementActivity() {
        pageIndex = 1;
    }

    @Override
    public void initUI() {
        setToolBarTitle("水洗唛损毁");
        // Hidden at start; nothing in this class shows it again.
        defacement_tv_content = findViewById(R.id.defacement_tv_content);
        defacement_tv_content.setVisibility(View.GONE);
        mListView = findViewById(R.id.defacement_lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        edit_search = findViewById(R.id.edit_search);
        dialogView = new DialogNameView(this);

        defacementnList = new ArrayList<>();
        // Paired with the unregister in onDestroy; without it onEvent never receives PrintEvent.
        EventBus.getDefault().register(this);

        edit_search.setHint("请输入衣物名称");
        edit_search.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String data) {
                OkGo.getInstance().cancelTag(this);

                // The newest text is stored even when the early return below skips the request, so
                // the next load that runs uses it.
                searchContext = data;
                if (isSearch) {
                    OkLogger.i("-->正在加载--》");
                    return;
                }
                OkLogger.i("-->可进入--》");
                // updataUI or onError clears this flag when the load ends.
                isSearch = true;

                // A search restarts from page 1, so on success the old rows are cleared rather
                // than appended to.
                onRefresh();
            }
        }));

    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(DefacementActivity.this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
        mCommonAdapter = new CommonAdapter<DefacementBean>(DefacementActivity.this, defacementnList, R.layout.defacement_item) {
            @Override
            public void convertPosition(ViewHolder helper, DefacementBean item, int position) {

                LinearLayout ll_contain = (LinearLayout) helper.getView(R.id.ll_contain);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_contain.getLayoutParams();
                // Padding and margins are reset on every bind because rows are recycled, and a
                // reused view would otherwise keep the previous row's spacing.
                ll_contain.setPadding(DisplayUtils.dip2px(DefacementActivity.this, 15), DisplayUtils.dip2px(DefacementActivity.this, 5), DisplayUtils.dip2px(DefacementActivity.this, 15), DisplayUtils.dip2px(DefacementActivity.this, 5));
                layoutParams.setMargins(0, 0, 0, 0);

                if (item.getType() == 0) {
                    // Every header except the first gets a 10dp top gap that separates it from the
                    // previous order.
                    if (position != 0) {
                        layoutParams.setMargins(0, DisplayUtils.dip2px(DefacementActivity.this, 10), 0, 0);
                    }
                    helper.setVisibility(R.id.rl_head, View.VISIBLE);
                    helper.setVisibility(R.id.rl_content, View.GONE);
                    StringBuffer stringBuffer = new StringBuffer();

                    String userName = item.getUserName();
                    if (userName != null && userName.length() > 0) {
                        // Names longer than six characters are cut to five plus an ellipsis: a
                        // seven-character name shows its first five characters and "...", while a
                        // six-character name is shown whole.
                        if (userName.length() > 6) {
                            stringBuffer.append(userName.substring(0, 5) + "...");
                        } else {
                            stringBuffer.append(userName);
                        }
                    }
                    String orderNo = item.getOrderNo();
                    if (!TextUtils.isEmpty(orderNo)) {
                        stringBuffer.append(" (订单: " + item.getOrderNo() + ")");
                    }
                    helper.setText(R.id.defacement_item_tv_name, stringBuffer.toString());

                    CReceivedTimeBean receiverTime = item.getcReceivedTime();
                    String time = "";
                    // Without a received time, the label shows only the prefix with an empty date.
                    if (receiverTime != null)
                        time = ToolsUtils.getDataMD(receiverTime.get$date());

                    helper.setText(R.id.defacement_item_tv_order, "日期: " + time);

                } else {
                    helper.setVisibility(R.id.rl_head, View.GONE);
                    helper.setVisibility(R.id.rl_content, View.VISIBLE);
                    childListView(helper, item, position);
                    // A clothing row that ends its order (the next row is a header) gets a 5dp
                    // bottom margin; the last row of the whole list gets none.
                    if (position < defacementnList.size() - 1) {
                        if (defacementnList.get(position + 1).getType() == 0) {
                            layoutParams.setMargins(0, 0, 0, DisplayUtils.dip2px(DefacementActivity.this, 5));
                        }
                    }
                }
                // The params are set again so that the margin changes made above take effect on
                // the recycled view.
                ll_contain.setLayoutParams(layoutParams);
            }
        };
        mListView.setAdapter(mCommonAdapter);
        mDefacementLabel = getResources().getString(R.string.defacement_str1);
        mDefacementQuestion = getResources().getString(R.string.defacement_str2);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions at or past the end of the data list are ignored, so
                // get(position) stays in range.
                if (position >= defacementnList.size()) {
                    return;
                }
                Intent intent = new Intent(DefacementActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", defacementnList.get(position).getOrderId());
                // Request code 26: onActivityResult refreshes the list from page 1 when this
                // screen returns RESULT_OK.
                startActivityForResult(intent, 26);
            }
        });
    }

    /**
     * Binds one clothing row: its text fields, the split wash mark, the thumbnail and three action
     * buttons whose click handlers capture this row's bean and position.
     */
    private void childListView(ViewHolder helper, DefacementBean item, int position) {
        final ClothesBean clothesBean = item.getClothesBean();
        helper.setText(R.id.tv_cname, clothesBean.getName());
        helper.setVisibility(R.id.ll_washcode, View.VISIBLE);
        String washingMark = clothesBean.getWashingMark();
        // Only a nine-character mark is shown, split into characters 0–4, 5 and 6–8; a null mark
        // or any other length hides the whole mark area.
        if (washingMark != null && washingMark.length() == 9) {
            helper.setText(R.id.tv_washcode1, washingMark.substring(0, 5));
            helper.setText(R.id.tv_washcode2, washingMark.substring(5, 6));
            helper.setText(R.id.tv_washcode3, washingMark.substring(6, 9));
        } else {
            helper.setVisibility(R.id.ll_washcode, View.GONE);
        }
        String dryCleanName = clothesBean.getDryCleanName();
        if (dryCleanName != null && dryCleanName.length() > 0) {
            helper.setVisibility(R.id.tv_dryCleanName, View.VISIBLE);
            helper.setText(R.id.tv_dryCleanName, "服务: " + dryCleanName);
        } else {
            helper.setVisibility(R.id.tv_dryCleanName, View.GONE);
        }
        //颜色
        List<FlawImgBwan> frontImg = clothesBean.getFrontImg();
        // Color comes from the first front image only; an empty color shows the unknown text, and
        // having no front images hides the field.
        if (frontImg != null && frontImg.size() > 0) {
            helper.setVisibility(R.id.tv_color_name, View.VISIBLE);
            String color = frontImg.get(0).getC();
            if (color != null && color.length() > 0) {
                helper.setText(R.id.tv_color_name, "颜色: " + color);
            } else {
                helper.setText(R.id.tv_color_name, "颜色: " + "未知");
            }
        } else {
            helper.setVisibility(R.id.tv_color_name, View.GONE);
        }
        FlowLayout flow_washname = (FlowLayout) helper.getView(R.id.flow_washname);
        List<String> washEffect = clothesBean.getWashEffect();
        // Old chips are removed first, because the recycled FlowLayout would otherwise keep the
        // previous row's items.
        flow_washname.removeAllViews();
        if (washEffect == null || washEffect.size() == 0) {
            helper.setVisibility(R.id.ll_goods_washname, View.GONE);
        } else {
            helper.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
            for (String effectItem : washEffect) {
                View view = View.inflate(DefacementActivity.this, R.layout.flow_wash_name, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
                LinearLayout ll_wash = (LinearLayout) view.findViewById(R.id.ll_wash);
                // Chips are read-only on this screen: the delete icon is hidden and the click
                // listener is cleared.
                img_delete.setVisibility(View.GONE);

                tv_name.setText(effectItem);
                flow_washname.addView(view);

                ll_wash.setOnClickListener(null);
            }
        }

        helper.setVisibility(R.id.tv_tag, View.VISIBLE);
        LabelView tv_tag = (LabelView) helper.getView(R.id.tv_tag);

        // Status 4 gets a fixed label; every other status uses the name from
        // OrderType.getStutsMode, with two leading spaces.
        if (clothesBean.getStatus() == 4) {
            tv_tag.setText(" 已钉码");
        } else {
            tv_tag.setText("  " + OrderType.getStutsMode(clothesBean.getStatus()).name);
        }

        ImageView iv_imgscroll = (ImageView) helper.getView(R.id.iv_imgscroll);
        List<FlawImgBwan> nameAllImg = clothesBean.getNameAllImg();
        // The thumbnail and its red dot are hidden when there are no name images; otherwise the
        // dot shows only if the first image has a note or audio.
        if (nameAllImg == null || nameAllImg.size() == 0) {
            helper.setVisibility(R.id.iv_imgscroll, View.GONE);
            helper.setVisibility(R.id.view_red_point, View.GONE);
        } else {
            helper.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
        }
        if (nameAllImg != null && nameAllImg.size() > 0) {
            FlawImgBwan imgNameBean = nameAllImg.get(0);
            String noto = imgNameBean.getNote();
            List<AudioBaseBean> audio = imgNameBean.getAudio();
            if (noto != null && noto.length() > 0) {
                helper.setVisibility(R.id.view_red_point, View.VISIBLE);
            } else if (audio != null && audio.size() > 0) {
                helper.setVisibility(R.id.view_red_point, View.VISIBLE);
            } else {
                helper.setVisibility(R.id.view_red_point, View.GONE);
            }

            String url = "";
            // The small image is preferred; the full image path is used only when the small one is
            // empty.
            if (StringUtils.isEmpty(imgNameBean.getSmallImg())) {
                url = "https://images.laundry.example/" + imgNameBean.getImg();
            } else {
                //加载小图。
                url = "https://images.laundry.example/" + imgNameBean.getSmallImg();
            }
            // Loaded as a 64dp square with rounded corners in RGB_565 to reduce memory use, and
            // tagged with its URL.
            Picasso.with(this)
                    .load(url)
                    .resize(DisplayUtils.dip2px(this, 64), DisplayUtils.dip2px(this, 64))
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_load_error)
                    .transform(new RoundTransform(10))
                    .config(Bitmap.Config.RGB_565)
                    .tag(url)
                    .into(iv_imgscroll);
        }

        iv_imgscroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer for this item at image index 0; getCreateTime must be
                // non-null here.
                dialogView.show(clothesBean, 0, clothesBean.getOrderNo(), clothesBean.getCreateTime().get$date());
            }
        });

        helper.setVisibility(R.id.tv_goods_camera, View.GONE);

        final TextView btn_again_code = (TextView) helper.getView(R.id.btn_again_code);
        btn_again_code.setVisibility(View.VISIBLE);
        // The button text follows the stored Bluetooth label-printer switch at bind time; the
        // click handler reads the switch again, so a change made after binding takes effect on
        // click.
        if ((boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)) {
            btn_again_code.setText("重新打码");
        } else {
            btn_again_code.setText("重新扫码");
        }

        btn_again_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)) {
                    Printer printer = shuiXiMaiBlePrinter;
                    // A null port manager means no printer is connected: the connect prompt is
                    // shown with code 20233 and nothing is printed.
                    if (Printer.getPortManager() == null) {
                        showBluetoothPrinterUnConnect(20233);
                        return;
                    }

                    String message = "水洗唛打印机已连接\n系统将自动打印该订单水洗唛";
                    String title = "";
                    String leftText = "取消";
                    String rightText = "确认打印";
                    DialogUtils.showMessageDialog(DefacementActivity.this, R.mipmap.img_error, message, title, leftText, rightText, true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();

                            // Rapid repeat confirmations are dropped, so one tap fetches and
                            // prints only once.
                            if (isFastClick()) {
                                return;
                            }

                            // Printing needs the full order details, so the label is printed from
                            // loadOrderDetails' success callback.
                            loadOrderDetails(clothesBean, item.getOrderId(), item.getOrderNo());
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    // The scan screen depends on the device model: SQ51 and P2lite each have their
                    // own activity, and every other model uses ScanCodeActivity.
                    Class codeclass = ScanCodeActivity.class;
                    String device_model = Build.MODEL;
                    if (device_model.equals("SQ51")) {
                        codeclass = SQ51Activity.class;
                    } else if (device_model.equals("P2lite")) {
                        codeclass = SumMiActivity.class;
                    }
                    Intent intent = new Intent(DefacementActivity.this, codeclass);
                    intent.putExtra("title", "分配水洗唛");
                    // The row position goes out with the scan request and comes back in the
                    // result, so onActivityResult can find this item again.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }

            }
        });

        helper.setVisibility(R.id.tv_goods_washingover, View.GONE);
        helper.setVisibility(R.id.tv_price, View.GONE);
        helper.setVisibility(R.id.tv_sign, View.GONE);
        helper.setVisibility(R.id.tv_delete, View.GONE);
        TextView btn_operation = (TextView) helper.getView(R.id.btn_operation);
        btn_operation.setVisibility(View.VISIBLE);
        btn_operation.setBackgroundResource(R.drawable.shape_bg_code_blue);
        btn_operation.setTextColor(getResources().getColor(R.color.white));
        btn_operation.setText("挂  牌");
        // Opens tag assignment with this item's mark and order id; request code 9 reloads page 1
        // on RESULT_OK.
        btn_operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selecClothName = clothesBean.getName();
                Intent intent = new Intent(DefacementActivity.this, AllotSignActivity.class);
                intent.putExtra("className", "DefacementActivity");
                intent.putExtra("washingMark", clothesBean.getWashingMark());
                intent.putExtra("orderId", defacementnList.get(position).getClothesBean().getOrderId().get$oid());
                startActivityForResult(intent, 9);
            }
        });
    }

    @Override
    protected void loadData() {
        // Shows the spinner before the first load; the request's onFinish hides it.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onLoadMoreList() {
        OkLogger.i("调用了...");
        loadOrder();
    }

    @Override
    public synchronized void onRefresh() {
        // Resetting to 1 makes onSuccess clear the list before it adds the new page.
        pageIndex = 1;
        onLoadMoreList();
    }

    /**
     * Requests one page of status-4 orders and their status-4 clothes, tagged with this activity,
     * and turns the result into header and clothing rows.
     */
    private void loadOrder() {
        HttpParams params = new HttpParams();
        params.put("status", "4");
        params.put("clotheStatus", "4");
        params.put("querySend", true);
        params.put("needClothCount", 1);
        params.put("pageIndex", pageIndex);
        // The filter is sent only when non-empty; an empty search loads every order.
        if (!TextUtils.isEmpty(searchContext)) {
            params.put("serviceName", searchContext);
        }
        PostRequest postRequest = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderHasClothesList");
        postRequest.tag(this).params(params).execute(new JsonCallback<LzyResponse<OrderListBean>>() {

            @Override
            public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                // Page 1 replaces the list and later pages append to it: after two successful
                // loads the list holds pages 1 and 2, and pageIndex is 3.
                if (pageIndex == 1) {
                    defacementnList.clear();
                    mListView.clearAll();
                    mCommonAdapter.notifyDataSetInvalidated();
                }

                List<OrdersBean> orders = response.body().getData().getOrders();
                for (OrdersBean order : orders) {
                    // With a search active, an order gets one header before its first matching
                    // clothing item, and an order with none adds nothing. Without a search, every
                    // order gets a header even if none of its clothes are status 4.
                    if (!TextUtils.isEmpty(searchContext)) {
                        boolean headerAdded = false;
                        for (ClothesBean clothes : order.getClothes()) {
                            if (clothes.getStatus() == 4 && clothes.getName().contains(searchContext)) {
                                if (!headerAdded) {
                                    // Header row holding the order number, contact, phone, row
                                    // type 0, order id and received time.
                                    defacementnList.add(new DefacementBean("" + order.getOrderNo(), order.getContact(), order.getPhone(), 0, order.get_id().get$oid(), order.getCReceivedTime()));
                                    headerAdded = true;
                                }
                                // Each clothing bean is given its order id, so tag assignment and
                                // mark updates can read it from the bean alone.
                                clothes.setOrderId(new IdBean(order.get_id().get$oid()));
                                defacementnList.add(new DefacementBean(clothes, 1, order.get_id().get$oid()));
                            }
                        }
                    } else {
                        defacementnList.add(new DefacementBean("" + order.getOrderNo(), order.getContact(), order.getPhone(), 0, order.get_id().get$oid(), order.getCReceivedTime()));
                        for (ClothesBean clothes : order.getClothes()) {
                            if (clothes.getStatus() == 4) {
                                clothes.setOrderId(new IdBean(order.get_id().get$oid()));
                                defacementnList.add(new DefacementBean(clothes, 1, order.get_id().get$oid()));
                            }
                        }
                    }
                }
                // Passes the number of orders, not the number of rows, to the paging step.
                updataUI(orders);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo runs this after both success and error, so the spinner stops either way.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Response<LzyResponse<OrderListBean>> response) {
                // Clearing the flag lets the next keystroke start a new search after a failure.
                isSearch = false;
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(DefacementActivity.this, R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    private void updataUI(List<OrdersBean> dataList) {
        // The page counter advances after every loaded page.
        pageIndex++;

        // Notified only after the rows for this page have all been added.
        mCommonAdapter.notifyDataSetChanged();
        int size = dataList.size();
        mListView.loadMore(pageIndex, size);
        OkLogger.i("-->加载结束");

        isSearch = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the scanned wash mark, 9 is tag assignment and 26 is the order
        // detail screen.
        switch (requestCode) {
            case 1: //分配水洗唛
                if (resultCode == RESULT_OK) {
                    // The scan screen returns the scanned mark under "result" and sends back the
                    // row position that went out with the request.
                    Bundle b = data.getExtras();
                    String washingMark = b.getString("result");
                    mPosition = b.getInt("position");
                    // mPosition is saved before the update because updateWashingMark reads the
                    // order id from this row again.
                    ClothesBean clothe = defacementnList.get(mPosition).getClothesBean();
                    updateWashingMark(clothe, washingMark);
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    // After tagging, paging restarts at 1, the same as onRefresh does.
                    pageIndex = 1;
                    loadOrder();
                }
                break;
            case 26:
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Saves a scanned mark for one item; on success it updates the bean in place, so the row
     * redraws without a reload.
     */
    private void updateWashingMark(final ClothesBean clothe, final String washingMark) {
        PostRequest<LzyResponse<ShopBean>> postRequest = OkGo.post("https://api.laundry.example/acc/soa/appApi/updateWashingMark");
        postRequest.tag(this);
        postRequest.params("clothesId", clothe.getId().get$oid());
        // The order id comes from the row at mPosition, which onActivityResult sets before calling
        // here.
        postRequest.params("orderId", defacementnList.get(mPosition).getClothesBean().getOrderId().get$oid());
        // The worker id is the stored employeeId, or an empty string when none is stored.
        postRequest.params("workerId", (String) SPUtils.get(DefacementActivity.this, "employeeId", ""));
        postRequest.params("washingMark", washingMark);
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(DefacementActivity.this, "分配水洗唛中...") {

            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                // The local bean is set to status 4 with the new mark so the row matches what was
                // sent.
                clothe.setStatus(4);
                clothe.setWashingMark(washingMark);
                mCommonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(DefacementActivity.this, R.mipmap.img_error, "分配水洗唛失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_defacement;
    }

    @Override
    public void addMenu(Menu menu) {
        // Help icon that shows the defacement_str2 explanation in a dialog.
        MenuItem shareItem = menu.add("").setIcon(R.mipmap.question);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NotifyDialog.BuildDialog(DefacementActivity.this, R.style.MyDialogStyle)
                        .setTitle("提示")
                        .setContent1(getResources().getString(R.string.defacement_str2))
                        .setRightTextOrOnClick("我知道了", null)
                        .show();
                // Returns false, so the click is not marked as consumed.
                return false;
            }
        });
    }

    /**
     * 加载订单详情
     *
     * @param clothesBeanTemp
     */
    private void loadOrderDetails(ClothesBean clothesBeanTemp, final String orderId, String orderNo) {

        // Fetches one order, rebuilds childWashMap from its clothes and then prints the chosen
        // item; the print depends on the ordersBean and childWashMap set in onSuccess.
        PostRequest<LzyResponse<OrdersBean>> postRequest = OkGo.post("https://api.laundry.example/acc/soa/appApi/getBaseOrderById");
        postRequest.tag(this).params("orderId", orderId).params("orderNo", orderNo)
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        ordersBean = response.body().getData();
                        List<ClothesBean> mClothes = ordersBean.getClothes();

                        // Cleared so that entries from a previously printed order don't appear as
                        // attachments.
                        childWashMap.clear();
                        for (ClothesBean clothes : mClothes) {
                            // Only items that have a parent are recorded, keyed by the parent's
                            // id; if two items share a parent, the later name replaces the earlier
                            // one.
                            if (clothes.getPid() != null) {
                                childWashMap.put(clothes.getPid().get$oid(), clothes.getName());
                            }
                        }
                        printClothesBean(clothesBeanTemp);
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(DefacementActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // Confirming the error dialog closes this screen; cancel only
                                // dismisses the dialog.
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
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Receives print data posted through EventBus; only events named DefacementActivity that carry
     * bytes are printed, with code 20231.
     */
    @Subscribe
    public void onEvent(PrintEvent event) {
        if (event != null && event.getBytes() != null) {
            if (event.getName().equals("DefacementActivity")) {
                btnPrintXml(event.getBytes(), 20231);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds three text lines plus an optional address line for the label and passes them to
     * btnPrintXml along with the item's mark.
     */
    private void printClothesBean(ClothesBean bean) {
        try {
            StringBuilder sb1 = new StringBuilder();
            sb1.append("单品：");
            sb1.append(bean.getName());
            sb1.append("  单号：");
            sb1.append(ordersBean.getOrderNo());
            // When the order's clothing count is present, the item is shown as 1 of that count: a
            // count of 3 gives (1/3件). The index printed is always 1.
            if (!StringUtils.isEmpty(ordersBean.getRecordClothesCount())) {
                sb1.append("(");
                sb1.append("1");
                sb1.append("/");
                sb1.append(ordersBean.getRecordClothesCount());
                sb1.append("件");
                sb1.append(")");
            }
            sb1.append("  收期：");
            sb1.append(ordersBean.getCReceivedTime() != null ? ToolsUtils.getDataYMD(ordersBean.getCReceivedTime().get$date()) : "-");

            StringBuilder sb2 = new StringBuilder();
            sb2.append("姓名：");
            sb2.append(!TextUtils.isEmpty(ordersBean.getContact()) ? ordersBean.getContact() : "-");
            sb2.append("  手机：");
            sb2.append(!TextUtils.isEmpty(ordersBean.getPhone()) ? ordersBean.getPhone() : "-");
            sb2.append("  加急：");
            sb2.append(ordersBean.isUrgent() ? "是" : "否");
            sb2.append("  颜色：");
            sb2.append(bean.getColor() != null ? bean.getColor() : "-");

            StringBuilder sb3 = new StringBuilder();
            sb3.append("瑕疵：");
            // The brackets from the list's toString are removed, so [a, b] prints as "a, b"; a
            // null list prints "-".
            sb3.append(bean.getFlaw() != null ? bean.getFlaw().toString().replace("[", "").replace("]", "") : "-");
            sb3.append("  效果：");
            sb3.append(bean.getWashEffect() != null ? bean.getWashEffect().toString().replace("[", "").replace("]", "") : "-");
            sb3.append("  附件：");
            // The attachment is the name of the item whose pid equals this item's id, or "-" when
            // there is none.
            sb3.append(!TextUtils.isEmpty(childWashMap.get(bean.getId().get$oid())) ? childWashMap.get(bean.getId().get$oid()) : "-");
            sb3.append("  备注：");
            sb3.append(!TextUtils.isEmpty(bean.getNote()) ? bean.getNote() : "-");

            String otherData = "";
            // The address line is filled only for deliver type 1; for any other type an empty
            // string is passed.
            if (ordersBean.getDeliverType() == 1) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("地址：");
                sb7.append(!TextUtils.isEmpty(ordersBean.getAddress()) ? ordersBean.getAddress() : "-");
                otherData = sb7.toString();
            }
            btnPrintXml(
                    getApplicationContext(),
                    bean.getWashingMark(),
                    sb1.toString(),
                    sb2.toString(),
                    sb3.toString(),
                    otherData);
        } catch (Exception e) {
            // Any exception while building or printing is logged and reported in a dialog.
            e.printStackTrace();
            DialogUtils.showMessageDialog(DefacementActivity.this, R.mipmap.img_error, "打印失败", "水洗唛打印失败", "关闭", new DialogUtils.MyDialogInterface() {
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
}
