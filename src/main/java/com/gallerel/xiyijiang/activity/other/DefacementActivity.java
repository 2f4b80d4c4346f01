/*
 * Lists orders whose clothes have status 4 and lets the user give each piece a new washing mark or
 * hang a sign on it. Each loaded page of orders is flattened into defacementList as one header row
 * (type 0) per order, followed by one row (type 1) per status-4 piece of clothing. A single
 * adapter draws both row types. Typing in the search box triggers a debounced refresh. isLoading
 * and pendingKeyword keep searches from overlapping: a keyword typed during a load is held until
 * that load ends, then replayed. Results from the scan, sign and order screens come back through
 * onActivityResult, keyed by request codes 1, 9 and 26.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.h.c;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.DebounceTextWatcher;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.common.ApiUrls;
import com.gallerel.xiyijiang.common.OrderFormatter;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.DefacementBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.StatusNumberBean;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.transform.RoundedTransform;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 水洗唛损毁的衣物列表
 */

public class DefacementActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {


    private SwipeRefreshLayout refreshLayout;

    private EmptyLayout emptyLayout;
    /**
     * Flat mixed list: each header row (type 0) is followed by its order's clothes rows (type 1),
     * so a position can point at either kind.
     */
    private List<DefacementBean> defacementList;// 列表数据
    private CommonAdapter<DefacementBean> adapter;// 适配器
    /**
     * Next page to request. onRefresh resets it to 1 and onOrdersLoaded adds one after each page,
     * so loadMore always asks for the page after the last one loaded.
     */
    private int pageIndex = 1;

    private ClearEditText searchEdit;
    private String searchKeyword;

    private ClothesImageViewer imageViewer;// 衣物预览工具
    private TextView refreshTipView;
    /**
     * Text shown before the count in the tip line written by loadStatusCount.
     */
    private String tipPrefix;
    /**
     * List position of the row whose new washing mark is being submitted; updateWashingMark reads
     * the order id from this row.
     */
    private int pendingPosition;
    private String helpText;

    /**
     * True while a search-started load is running; it is cleared when that load's response or
     * failure comes back.
     */
    private boolean isLoading; // 加载中标志位
    /**
     * Latest keyword typed during a load; replayed once that load ends, so only the newest keyword
     * is searched next, not every keystroke.
     */
    private String pendingKeyword;  // 挂起等待加载关键字


    @Override
    public void initView() {
        initTitle("水洗唛损毁");
        refreshTipView = (TextView) findViewById(R.id.defacement_tv_content);
        emptyLayout = (EmptyLayout) findViewById(R.id.defacement_lv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        searchEdit = (ClearEditText) findViewById(R.id.edit_search);

        imageViewer = new ClothesImageViewer(this);

        defacementList = new ArrayList<>();
        searchEdit.setHint("请输入衣物名称");
        searchEdit.addTextChangedListener(new DebounceTextWatcher(new DebounceTextWatcher.DebounceListener() {
            @Override
            public void onKeywordChanged(String keyword) {
                com.a.a.a_2.a().a(this);
                // The keyword is saved both as the active search and as pending. Pending is
                // cleared at once if no load is running, so only a keyword that arrives mid-load
                // survives to be replayed.
                searchKeyword = keyword;
                pendingKeyword = keyword;
                // Starting a second load while one is running could clear and refill the list
                // twice. Instead, the keyword waits in pendingKeyword.
                if (!isLoading) {
                    com.a.a.j.d.a("-->可进入--》");
                    pendingKeyword = null;
                    isLoading = true;
                    // 加载
                    onRefresh();
                } else {
                    com.a.a.j.d.a("-->正在加载--》");
                }
            }
        }));
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        emptyLayout.bindRefreshLayout(this, refreshLayout);
        // One adapter serves both row types, and a recycled view can come back as either kind, so
        // convert sets every visibility and margin on each call.
        adapter = new CommonAdapter<DefacementBean>(this, defacementList,
                R.layout.defacement_item) {
            @Override
            public void convert(final ViewHolder holder, final DefacementBean defacementBean, final int position) {
                LinearLayout empty_layout = (LinearLayout) holder.getView(R.id.ll_contain);
                // Margins are first reset to zero. A recycled row would otherwise keep the top or
                // bottom margin it had as a different kind of row.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) empty_layout.getLayoutParams();
                empty_layout.setPadding(DensityUtils.dp2px(DefacementActivity.this, 15), DensityUtils.dp2px(DefacementActivity.this, 5), DensityUtils.dp2px(DefacementActivity.this, 15), DensityUtils.dp2px(DefacementActivity.this, 5));
                layoutParams.setMargins(0, 0, 0, 0);
                // Type 0 is an order header: only rl_head is shown, with contact name, order
                // number and received date.
                if (defacementBean.getType() == 0) {  // 订单头部显示
                    // Adds a 10dp gap above every header except the first row, which separates one
                    // order group from the one before it.
                    if (position != 0) {// 非第一项加上间距
                        layoutParams.setMargins(0, DensityUtils.dp2px(DefacementActivity.this, 10), 0, 0);
                    }
                    holder.setVisibility(R.id.rl_head, View.VISIBLE);
                    holder.setVisibility(R.id.rl_content, View.GONE);
                    StringBuffer stringBuffer = new StringBuffer();

                    String contact = defacementBean.getUserName();
                    if (contact != null && contact.length() > 0) {
                        // Names of 7 or more characters are cut to 5 plus an ellipsis. A
                        // 7-character name becomes its first 5 characters and "...", while a
                        // 6-character name is shown whole.
                        if (contact.length() > 6) {
                            stringBuffer.append(contact.substring(0, 5) + "...");
                        } else {
                            stringBuffer.append(contact);
                        }
                    }
                    String phone = defacementBean.getPhone();
                    // The order number is appended only when the phone field is non-empty.
                    if (phone != null && phone.length() > 0) {
                        stringBuffer.append(" (订单: " + defacementBean.getOrderNo() + ")");
                    }
                    holder.setText(R.id.defacement_item_tv_name, stringBuffer.toString());
                    holder.setText(R.id.defacement_item_tv_order, "日期: " + DateUtils.formatDate(defacementBean.getcReceivedTime().get$date()));// 订单日期
                } else {
                    // 衣物项
                    holder.setVisibility(R.id.rl_head, View.GONE);
                    holder.setVisibility(R.id.rl_content, View.VISIBLE);
                    final ClothesBean clothes = defacementBean.getClothesBean();// 获取衣物
                    bindClothesItem(holder, clothes, position);// 绑定
                    // The last row has no next item, so the position < size - 1 check keeps
                    // get(position + 1) in range.
                    if (position < (defacementList.size() - 1)) {// 不能越界
                        // 如果不是最后一项
                        if (defacementList.get(position + 1).getType() == 0) {// 判断当前的下一项是否为类型0,是就添加空间
                            layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(DefacementActivity.this, 5));
                        }
                    }
                }
                empty_layout.setLayoutParams(layoutParams);

            }
        };
        emptyLayout.setAdapter(adapter);
        tipPrefix = getResources().getString(R.string.defacement_str1);
        helpText = getResources().getString(R.string.defacement_str2);
        // 点击item事件
        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses getOrderId of the tapped row, header or clothes, because both kinds are
                // built with the order id. Request code 26 makes onActivityResult refresh the
                // whole list when the order screen returns RESULT_OK.
                Intent intent = new Intent(DefacementActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("orderId", defacementList.get(position).getOrderId());
                startActivityForResult(intent, 26);
            }
        });
    }


    /**
     * Fills a clothes row: the split washing mark, service, color, wash-effect chips, status tag
     * and first photo. It also wires the photo, rescan and hang-sign buttons. The position is
     * captured so that each button's result can be traced back to this row.
     */
    private void bindClothesItem(final ViewHolder holder, final ClothesBean clothes, final int position) {
        holder.setText(R.id.tv_cname, clothes.getName());
        holder.setVisibility(R.id.ll_washcode, View.VISIBLE);
        String washingMark = clothes.getWashingMark();
        // 9位水洗码分三段显示
        if (washingMark != null && washingMark.length() == 9) {
            holder.setText(R.id.tv_washcode1, washingMark.substring(0, 5));
            holder.setText(R.id.tv_washcode2, washingMark.substring(5, 6));
            holder.setText(R.id.tv_washcode3, washingMark.substring(6, 9));
        } else {
            // 不显示水洗码
            holder.setVisibility(R.id.ll_washcode, View.GONE);
        }
        // 设置服务
        String dryCleanName = clothes.getDryCleanName();
        if (dryCleanName != null && dryCleanName.length() > 0) {
            holder.setVisibility(R.id.tv_dryCleanName, View.VISIBLE);
            holder.setText(R.id.tv_dryCleanName, "服务: " + dryCleanName);
        } else {
            holder.setVisibility(R.id.tv_dryCleanName, View.GONE);
        }
        // 设置颜色显示
        List<FlawImgBwan> frontImgList = clothes.getFrontImg();
        // The color is read from the first front image only. An empty color name shows "未知", and
        // no front images hides the color line.
        if (frontImgList != null && frontImgList.size() > 0) {
            holder.setVisibility(R.id.tv_color_name, View.VISIBLE);
            String colorName = frontImgList.get(0).getC();
            if (colorName != null && colorName.length() > 0) {
                holder.setText(R.id.tv_color_name, "颜色: " + colorName);
            } else {
                holder.setText(R.id.tv_color_name, "颜色: 未知");
            }
        } else {
            holder.setVisibility(R.id.tv_color_name, View.GONE);
        }
        // 洗涤效果获取
        FlowLayout flowEffects = (FlowLayout) holder.getView(R.id.flow_washname);
        List<String> washEffect = clothes.getWashEffect();
        // The flow layout belongs to a recycled row, so old chips are removed first. Without this,
        // chips from earlier items would pile up.
        flowEffects.removeAllViews();

        if (washEffect != null && washEffect.size() != 0) {
            holder.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
            // Each effect becomes a read-only chip: the delete icon is hidden and the click
            // listener is cleared.
            for (String names : washEffect) {
                View effectView = View.inflate(this, R.layout.flow_wash_name, null);
                final TextView tv_name = (TextView) effectView.findViewById(R.id.tv_name);
                final ImageView img_delete = (ImageView) effectView.findViewById(R.id.img_delete);
                final LinearLayout ll_wash = (LinearLayout) effectView.findViewById(R.id.ll_wash);
                img_delete.setVisibility(View.GONE);
                tv_name.setText(names);
                flowEffects.addView(effectView);
                ll_wash.setOnClickListener(null);
            }
        } else {
            holder.setVisibility(R.id.ll_goods_washname, View.GONE);
        }

        // 显示有标签属性
        holder.setVisibility(R.id.tv_tag, View.VISIBLE);
        LabelView tag = (LabelView) holder.getView(R.id.tv_tag);

        // Status 4 shows a fixed label. Any other status takes its name from
        // OrderFormatter.getStatusInfo.
        if (clothes.getStatus() == 4) {
            tag.setText(" 已订码");
        } else {
            tag.setText("  " + OrderFormatter.getStatusInfo(clothes.getStatus()).name);
        }

        // 绑定图片
        ImageView clothes_g = (ImageView) holder.getView(R.id.iv_imgscroll);
        List<FlawImgBwan> nameAllImg = clothes.getNameAllImg();

        // With no name images, both the thumbnail and the red dot are hidden.
        if (nameAllImg == null || nameAllImg.size() == 0) {
            holder.setVisibility(R.id.iv_imgscroll, View.GONE);
            holder.setVisibility(R.id.view_red_point, View.GONE);
        } else {
            holder.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
        }

        // Only the first name image is used, both for the thumbnail and for the red dot.
        if (nameAllImg != null && nameAllImg.size() > 0) {
            FlawImgBwan itemImg = nameAllImg.get(0);
            String note = itemImg.getNote();
            List<AudioBaseBean> audio = itemImg.getAudio();

            // The red dot is shown when the first image has either a text note or at least one
            // audio entry.
            if (note != null && note.length() > 0) {
                holder.setVisibility(R.id.view_red_point, View.VISIBLE);
            } else if (audio != null && audio.size() > 0) {
                holder.setVisibility(R.id.view_red_point, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.view_red_point, View.GONE);
            }


            // The thumbnail is resized to 64dp square and rounded, and decoded as RGB_565 to use
            // less memory than ARGB_8888. The request is tagged with the image URL.
            Picasso.with(this)
                    .load("https://img.laundry.example/" + itemImg.getImg())
                    .resize(DensityUtils.dp2px(DefacementActivity.this, 64), DensityUtils.dp2px(DefacementActivity.this, 64))
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_load_error)
                    .transform(new RoundedTransform(10))     // 给图片添加一个圆角
                    .config(Bitmap.Config.RGB_565)
                    .tag("https://img.laundry.example/" + itemImg.getImg())
                    .into(clothes_g);

        }


        // The click listener is set even when the thumbnail is hidden. The viewer opens this
        // piece's images starting at index 0.
        clothes_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewer.show(clothes, 0);
            }
        });


        holder.setVisibility(R.id.tv_goods_camera, View.GONE);
        TextView scanBtn = (TextView) holder.getView(R.id.btn_again_code);

        scanBtn.setVisibility(View.VISIBLE);

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动扫码页面
                Class<?> cls;
                // The scanning screen depends on Build.MODEL: one specific model gets
                // SQ51Activity, and all other devices use ScanCodeActivity.
                if (Build.MODEL.equals("SQ51")) {
                    cls = SQ51Activity.class;
                } else {
                    cls = ScanCodeActivity.class;
                }
                Intent bindCodeIntent = new Intent(DefacementActivity.this, cls);
                bindCodeIntent.putExtra("title", "分配水洗唛");
                // The row position goes to the scanner under the key "position". Request code 1
                // expects it back in the result, together with the scanned text under "result".
                bindCodeIntent.putExtra("position", position);
                startActivityForResult(bindCodeIntent, 1);// 启动扫码页面
            }
        });
        holder.setVisibility(R.id.tv_goods_washingover, View.GONE);
        holder.setVisibility(R.id.tv_price, View.GONE);
        holder.setVisibility(R.id.tv_sign, View.GONE);
        holder.setVisibility(R.id.tv_delete, View.GONE);
        TextView operationBtn = (TextView) holder.getView(R.id.btn_operation);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setBackgroundResource(R.drawable.shape_bg_code_blue);
        operationBtn.setTextColor(getResources().getColor(R.color.white));
        operationBtn.setText("挂  牌");
        // The hang-sign button passes the current washing mark and the order id that loadOrders
        // stored on the clothes object. Request code 9 reloads the list when the sign screen
        // returns RESULT_OK.
        operationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allotSignIntent = new Intent(DefacementActivity.this, AllotSignActivity.class);
                allotSignIntent.putExtra("washingMark", clothes.getWashingMark());
                allotSignIntent.putExtra("orderId", defacementList.get(position).getClothesBean().getOrderId().get$oid());
                startActivityForResult(allotSignIntent, 9);
            }
        });
    }


    @Override
    protected void autoRefresh() {
        // Shows the spinner before loading, because the refresh is started in code rather than by
        // a swipe.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void loadMore() {
        com.a.a.j.d.a("调用了...");
        // Loads whatever page pageIndex currently names, so the same method serves both "load
        // more" and a refresh that has just reset pageIndex to 1.
        loadOrders();
    }


    @Override
    public synchronized void onRefresh() {
        // Resets to the first page before loading, so the response handler will clear the list.
        // The status count is fetched again alongside the orders.
        pageIndex = 1;
        loadMore();
        loadStatusCount();
    }


    private void loadOrders() {
        c params = new c();
        // Requests status-4 orders for the current page. serviceName is sent only when a search
        // keyword is set.
        params.put("status", "4", new boolean[0]);
        params.put("querySend", true, new boolean[0]);
        params.put("pageIndex", pageIndex, new boolean[0]);
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("serviceName", searchKeyword, new boolean[0]);
        }
        com.a.a.i.c request = (com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2
                .b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this))
                .params(params);

        request.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public synchronized void a(com.a.a.h.e<LzyResponse<OrderListBean>> response) {
                // The list is cleared only when page 1 comes back, so later pages add to what is
                // already shown.
                if (pageIndex == 1) {
                    defacementList.clear();
                    emptyLayout.resetFooter();// 重置底部视图
                    adapter.notifyDataSetInvalidated();
                }
                LzyResponse<OrderListBean> body = response.c();
                OrderListBean orderListBean = body.getData();
                List<OrdersBean> orders = orderListBean.getOrders();
                // 加载数据
                for (OrdersBean ordersBean : orders) {
                    // During a search, clothes are filtered again on the client by status 4 and by
                    // whether the name contains the keyword.
                    if (!TextUtils.isEmpty(searchKeyword)) { // 搜索关键字不为空
                        boolean headerAdded = false;
                        for (ClothesBean clothes : ordersBean.getClothes()) {
                            if (clothes.getStatus() == 4 && clothes.getName().contains(searchKeyword)) {
                                // The header is added just before the first matching piece. An
                                // order with no matches adds no rows at all, so no empty header
                                // appears.
                                if (!headerAdded) {
                                    defacementList.add(new DefacementBean("" + ordersBean.getOrderNo(), ordersBean.getContact(), ordersBean.getPhone(), 0, ordersBean.get_id().get$oid(), ordersBean.getCReceivedTime()));
                                    headerAdded = true;
                                }
                                // The order id is copied onto each clothes object because the
                                // hang-sign button and updateWashingMark read it from there.
                                clothes.setOrderId(new IdBean(ordersBean.get_id().get$oid()));
                                defacementList.add(new DefacementBean(clothes, 1, ordersBean.get_id().get$oid()));
                            }
                        }
                    } else {
                        // Without a keyword the header is always added, even for an order that has
                        // no status-4 clothes.
                        defacementList.add(new DefacementBean("" + ordersBean.getOrderNo(), ordersBean.getContact(), ordersBean.getPhone(), 0, ordersBean.get_id().get$oid(), ordersBean.getCReceivedTime()));
                        for (ClothesBean clothes : ordersBean.getClothes()) {
                            if (clothes.getStatus() == 4) {
                                clothes.setOrderId(new IdBean(ordersBean.get_id().get$oid()));
                                defacementList.add(new DefacementBean(clothes, 1, ordersBean.get_id().get$oid()));
                            }
                        }
                    }

                }
                // Receives the raw orders, not the flattened rows. The footer logic therefore
                // counts orders per page.
                onOrdersLoaded(orders);
            }

            @Override
            public void a() {
                // Stops the refresh spinner after the parent's handling runs.
                super.a();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void b(com.a.a.h.e<LzyResponse<OrderListBean>> response) {
                // Clears the loading flag and replays any pending keyword before showing the
                // error, so a failed load does not block later searches.
                isLoading = false;
                if (pendingKeyword != null) {
                    searchKeyword = pendingKeyword;
                    pendingKeyword = null;
                    onRefresh();
                }
                // Shows the failure message with a single close button, which only dismisses the
                // dialog.
                com.dialog.lemondialog.a_2.c("查询失败", response.d().getMessage())
                        .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, com.dialog.lemondialog.d state, b_2 button) {
                                dialog.a(null);
                            }
                        })}).a(DefacementActivity.this);
            }
        });

    }

    private void onOrdersLoaded(List<OrdersBean> ordersBeanList) {
        // pageIndex is advanced before updateFooter is called. After page 1 returns, say, 10
        // orders, the footer receives (2, 10).
        pageIndex++;
        adapter.notifyDataSetChanged();
        int size = ordersBeanList.size();
        emptyLayout.updateFooter(pageIndex, size);
        com.a.a.j.d.a("-->加载结束");
        isLoading = false;

        // Replays the keyword typed while this page was loading. It is cleared first so the replay
        // does not queue itself again.
        if (pendingKeyword != null) {
            searchKeyword = pendingKeyword;
            pendingKeyword = null;
            onRefresh();
            com.a.a.j.d.a("-->在加载--》");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the scan result. The saved position finds the row, and pendingPosition
        // keeps it for updateWashingMark's order lookup.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String content = bundle.getString("result");
            pendingPosition = bundle.getInt("position");
            updateWashingMark(defacementList.get(pendingPosition).getClothesBean(), content);
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // After a sign is hung, the list is cleared and page 1 is reloaded through loadOrders
            // without recounting. The cleared list is redrawn at once, so stale rows do not show.
            defacementList.clear(); // 挂牌
            adapter.notifyDataSetChanged();
            pageIndex = 1;
            loadOrders();
        } else if (requestCode == 26 && resultCode == RESULT_OK) {
            // Returning from the order screen with RESULT_OK does a full refresh, including the
            // status count.
            onRefresh();
        }
    }


    // 提交新的水洗唛
    private void updateWashingMark(final ClothesBean clothes, final String washingMark) {
        ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateWashingMark")
                .tag(this))
                .params("clothesId", clothes.getId().get$oid(), new boolean[0]))
                .params("orderId", defacementList.get(pendingPosition).getClothesBean().getOrderId().get$oid(), new boolean[0]))
                .params("washingMark", washingMark, new boolean[0]))
                .execute(new ResponseCallback<LzyResponse<ShopBean>>(this, "分配水洗唛中...") {

                    @Override
                    public void a(com.a.a.h.e<LzyResponse<ShopBean>> response) {
                        // The response is applied locally: status and mark are set on the same
                        // ClothesBean the row shows, so the row redraws without reloading the
                        // list.
                        clothes.setStatus(4);  // 设置状态
                        clothes.setWashingMark(washingMark);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<ShopBean>> response) {
                        com.dialog.lemondialog.a_2.c("分配水洗唛失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d state, b_2 button) {
                                        dialog.a(null);
                                    }
                                })}).a(DefacementActivity.this);
                    }
                });
    }


    @Override
    public int getLayoutId() {

        return R.layout.activity_defacement;
    }


    @Override
    public void initMenu(final Menu menu) { // 装配右边帮助按钮
        // Adds an icon-only help item to the menu. Tapping it opens a dialog with the
        // defacement_str2 text and a close icon.
        MenuItem menuItem = menu.add("")
                .setIcon(R.mipmap.question);
        menuItem.setShowAsAction(2);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final AlertDialog dialog = new AlertDialog.Builder(DefacementActivity.this).create();
                View view = LayoutInflater.from(DefacementActivity.this).inflate(R.layout.text_dialog, null);
                ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
                TextView dialog_tv_text = (TextView) view.findViewById(R.id.dialog_tv_text);
                dialog_tv_text.setText(getResources().getString(R.string.defacement_str2));
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(view);
                dialog.show();
                // Returns false after showing the dialog.
                return false;
            }
        });

    }


    /*
    * 加载水洗唛损毁数量
    * */
    private void loadStatusCount() {
        ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2
                .b(ApiUrls.STATUS_COUNT_URL)
                .tag(this))
                .params("status", 4, new boolean[0]))
                .params("queryFlag", true, new boolean[0]))
                .execute(new JsonCallback<LzyResponse<StatusNumberBean>>() {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<StatusNumberBean>> response) {
                        LzyResponse<StatusNumberBean> body = response.c();
                        // Adds up the counts of every entry in the returned list. For example,
                        // entries of 3 and 2 give a tip showing 5.
                        int count = 0;
                        List<StatusNumberBean.ListBean> list = body.data.getList();
                        for (StatusNumberBean.ListBean bean : list) {
                            count += bean.getCount();
                        }
                        // A total of zero hides the tip line completely instead of showing a count
                        // of zero.
                        if (count != 0) {
                            refreshTipView.setVisibility(View.VISIBLE);
                            refreshTipView.setText(tipPrefix + count + "件。数据2分钟刷新一次");
                        } else {
                            refreshTipView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<StatusNumberBean>> response) {
                        com.dialog.lemondialog.a_2.c("查询失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d state, b_2 button) {
                                        // Gives the dialog a callback that replaces the tip text
                                        // with a retry message, so the old count is not left on
                                        // screen.
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                refreshTipView.setText("查询失败,请刷新");
                                            }
                                        });
                                    }
                                })}).a(DefacementActivity.this);

                    }
                });
    }


}
