/*
 * Shows a list of orders handed over in the launching Intent and opens the detail screen for the
 * one the user taps. initUI looks up the ListView, and initData then uses it, so initData depends
 * on initUI having run first. initData reads the serialized order list, binds it through an
 * anonymous CommonAdapter whose convert method fills one row per order, and installs a click
 * listener. The adapter and the listener share the orderList field, so a tapped row's position
 * indexes the same list the rows were drawn from.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.List;

public class QueryOrderListActivity extends BaseActivity {
    /**
     * Holds the orders drawn by the adapter and looked up by the click listener. It is null until
     * initData assigns it from the Intent extras.
     */
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;
    private ListView mListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_listview;
    }

    @Override
    public void initUI() {
        mListView = (ListView) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        setToolBarTitle("订单列表");

        // The Intent must carry extras with the key "ordersBeanList" holding a serializable List
        // of OrdersBean. The cast is unchecked, so a wrong element type only fails when convert
        // reads an item.
        orderList = (List<OrdersBean>) getIntent().getExtras().getSerializable("ordersBeanList");
        // convert runs once per row with that row's order. It first resets visibility, colors and
        // the hanger-code rows, then fills them, so every field ends up set from the current item
        // alone.
        commonAdapter = new CommonAdapter<OrdersBean>(QueryOrderListActivity.this, orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                // The checks run in a fixed order: partly signed wins over partly washed, and both
                // win over the status code. For example, an order with isSignPart true and status
                // 16 shows "部分签收", not "全部签收". Statuses 10 and 11 share one label. Any status not
                // listed hides the badge.
                int statuss = item.getStatus();
                // The title color is set before the branches because only status 12 switches to
                // the accent color. Every other status therefore ends up in the title color.
                helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.color_title));
                if (item.isSignPart()) {//部分签收    //isWashPart 部分洗好
                    helper.setText(R.id.tv_status, "部分签收");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (item.isWashPart()) {
                    helper.setText(R.id.tv_status, "部分洗好");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (statuss == 3 || statuss == 4) {//已开单
                    helper.setText(R.id.tv_status, "已开单");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (statuss == 10) {
                    helper.setText(R.id.tv_status, "全部洗好");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (statuss == 11) {
                    helper.setText(R.id.tv_status, "全部洗好");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (statuss == 12) {//待上门
                    helper.setText(R.id.tv_status, "待上门送件");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                    helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.colorAccent));
                } else if (statuss == 16) {//全部签收
                    helper.setText(R.id.tv_status, "全部签收");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (statuss == 24) {
                    helper.setText(R.id.tv_status, "已取消");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_status, View.GONE);
                }

                // Each of the four rows collects the hanger codes of one hangerType. Each row sits
                // inside a container that stays hidden while the row is empty.
                LinearLayout ll_guapai = (LinearLayout) helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = (LinearLayout) helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = (LinearLayout) helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = (LinearLayout) helper.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = (LinearLayout) helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = (LinearLayout) helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = (LinearLayout) helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = (LinearLayout) helper.getView(R.id.ll_guadian_contain);
                // The note view is hidden here and only the status 1 branch further down can show
                // it again.
                helper.setVisibility(R.id.tv_desc, View.GONE);
                // The rows are emptied first because the cap checks below count children with
                // getChildCount. Leftover children would trip the caps early.
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();

                    // All containers start hidden, and the switch below only makes a container
                    // visible when it adds a code to it.
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);

                // Orders in status 16 skip the hanger codes entirely and keep all four containers
                // hidden.
                if (item.getStatus() != 16) {
                    List<ClothesBean> clothes = item.getClothes();
                    // Each flag turns true once "..." has been appended to its row. After that the
                    // switch adds no more codes to that row for the rest of this order.
                    boolean guapai = false;
                    boolean baipai = false;
                    boolean tiepai = false;
                    boolean guadian = false;

                    for (ClothesBean clothesBean : clothes) {

                        TextView textOmit;

                        // Append "..." once a row reaches its limit and stop adding codes to it
                        if (ll_guapai.getChildCount() == 7) {
                            // The cap is checked at the top of each pass, before the current
                            // garment's code is added. Caps are 7 children for guapai and tiepai,
                            // 5 for baipai and 3 for guadian. A row that holds exactly 7 children
                            // when the next garment is processed gets "..." as an extra child,
                            // which makes 8 children, so the == test cannot fire twice. If the
                            // last garment fills a row to its cap, no "..." is added, because no
                            // later pass runs the check.
                            textOmit = new TextView(QueryOrderListActivity.this);
                            textOmit.setText("...");
                            ll_guapai.addView(textOmit);
                            guapai = true;
                        }
                        if (ll_tiepai.getChildCount() == 7) {
                            textOmit = new TextView(QueryOrderListActivity.this);
                            textOmit.setText("...");
                            ll_tiepai.addView(textOmit);
                            tiepai = true;
                        }
                        if (ll_guadian.getChildCount() == 3) {
                            textOmit = new TextView(QueryOrderListActivity.this);
                            textOmit.setText("...");
                            ll_guadian.addView(textOmit);
                            guadian = true;
                        }
                        if (ll_baipai.getChildCount() == 5) {
                            textOmit = new TextView(QueryOrderListActivity.this);
                            textOmit.setText("...");
                            ll_baipai.addView(textOmit);
                            baipai = true;
                        }

                        // A garment contributes a code only if it has a hanger code and its status
                        // is not 13 or 16. These are the same two statuses the garment count below
                        // treats as done.
                        if (clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16) {

                            String threeOrder = clothesBean.getHangerCode();
                            int hangerType = clothesBean.getHangerType();
                            // hangerType 1 to 4 picks the row. Any other value adds nothing,
                            // though the divider is still hidden.
                            switch (hangerType) {
                                case 1: {//贴牌
                                    if (!tiepai) {
                                        View linearLayout = ToolsUtils.createView(QueryOrderListActivity.this);
                                        TextView textView = ToolsUtils.createTextView(QueryOrderListActivity.this, threeOrder);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        }
                                        ToolsUtils.setHangerCode(ll_tiepai, linearLayout, textView);
                                    }
                                    break;
                                }
                                case 2: {//挂店
                                    if (!guadian) {
                                        View linearLayout = ToolsUtils.createView(QueryOrderListActivity.this);
                                        // The region is placed before the code with two spaces, so
                                        // region "A" and code "123" display as "A  123".
                                        threeOrder = clothesBean.getRegion() + "  " + threeOrder;
                                        TextView textView = ToolsUtils.createTextView(QueryOrderListActivity.this, threeOrder);
                                        if (ll_guadian_contain.getVisibility() == View.GONE) {
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        }
                                        ToolsUtils.setHangerCode(ll_guadian, linearLayout, textView);
                                    }
                                    break;
                                }
                                case 3: {//白牌
                                    if (!baipai) {
                                        View linearLayout = ToolsUtils.createView(QueryOrderListActivity.this);
                                        StringBuilder builder = new StringBuilder();
                                        String orderCodes = item.getGetCode();
                                        // Width is the length of the get code with the garment
                                        // count appended as text. For example, get code "1234" and
                                        // 12 garments give "123412", so Width is 6.
                                        String widthWish = item.getGetCode() + item.getClothes().size();
                                        int Width = (widthWish.length());
                                        // Only codes at least two characters longer than the get
                                        // code are split. Anything shorter is kept as it is.
                                        int wishLength = threeOrder.length() - orderCodes.length();

                                        // With exactly two extra characters, the code is split
                                        // after the get-code length and before its last character.
                                        // For example, code "123405" with get code "1234" becomes
                                        // "1234  0-5".
                                        if (wishLength == 2) {
                                            builder.append(threeOrder.substring(0, orderCodes.length()));
                                            builder.append("  ");
                                            builder.append(threeOrder.substring(orderCodes.length(), (threeOrder.length() - 1)));
                                            builder.append("-");
                                            builder.append(threeOrder.substring((threeOrder.length() - 1)));
                                        } else if (wishLength > 2) {
                                            builder.append(threeOrder.substring(0, orderCodes.length()));
                                            builder.append("  ");
                                            builder.append(threeOrder.substring(orderCodes.length(), Width));
                                            builder.append("-");
                                            builder.append(threeOrder.substring(Width));
                                        } else {
                                            builder.append(threeOrder);
                                        }
                                        SpannableString spannableString = new SpannableString(builder.toString());
                                        // Everything after the get-code prefix is shrunk to 0.83
                                        // size. Math.min keeps the start inside the text when the
                                        // unsplit code is shorter than the get code. For example,
                                        // in "1234  0-5" characters 4 to 8 are shrunk.
                                        spannableString.setSpan(new RelativeSizeSpan(0.83f), Math.min(orderCodes.length(), spannableString.length()), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        // The view is created with the raw code, then its text is
                                        // replaced by the formatted span.
                                        TextView textView = ToolsUtils.createTextView(QueryOrderListActivity.this, threeOrder);
                                        textView.setText(spannableString);
                                        if (ll_baipai_contain.getVisibility() == View.GONE) {
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        }
                                        ToolsUtils.setHangerCode(ll_baipai, linearLayout, textView);
                                    }
                                    break;
                                }
                                case 4: {//挂牌
                                    if (!guapai) {
                                        View linearLayout = ToolsUtils.createView(QueryOrderListActivity.this);
                                        TextView textView = ToolsUtils.createTextView(QueryOrderListActivity.this, threeOrder);
                                        if (ll_guapai_contain.getVisibility() == View.GONE) {
                                            ll_guapai_contain.setVisibility(View.VISIBLE);
                                        }
                                        ToolsUtils.setHangerCode(ll_guapai, linearLayout, textView);
                                    }
                                    break;
                                }
                            }
                            // The divider is hidden on both branches for every garment, so its
                            // visibility does not depend on the garment's status.
                            helper.setVisibility(R.id.view_line, View.GONE);

                        } else {
                            helper.setVisibility(R.id.view_line, View.GONE);
                        }
                    }
                } else {

                    // For status 16 the divider is hidden and the containers are hidden again, the
                    // same as the resets made earlier.
                    helper.setVisibility(R.id.view_line, View.GONE);

                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);

                }
                // The pay tag starts hidden and only the on-account check below shows it.
                helper.setVisibility(R.id.tv_pay, View.GONE);
                //订单状态

                helper.setVisibility(R.id.tv_type, View.GONE);

                // Only status 14 shows the type tag. Its text and background come from the
                // OrderType mode for that status.
                if (item.getStatus() == 14) {
                    OrderType.Mode stutsMode = OrderType.getAllOrderMode(item.getStatus());
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, stutsMode.name);
                    helper.setBackground(R.id.tv_type, stutsMode.background);
                }

                int payFlag = item.getPayFlag();// 判断是否有挂账
                long onAccountFee = item.getOnAccountFee();
                helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                // The tag appears when the order is not marked paid (payFlag not 1) and a positive
                // on-account fee remains. For example, payFlag 0 with fee 500 shows "有挂账". payFlag
                // 1 hides the tag whatever the fee is.
                if (payFlag != 1 && onAccountFee > 0) {
                    helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                    helper.setText(R.id.tv_pay, "有挂账");
                }

                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());

                boolean isUrgent = item.isUrgent();
                int oStatus = item.getStatus();
                // The urgent tag shows only for urgent orders whose status is below 16. Status 16
                // and later hide it even when the order is flagged urgent.
                if (isUrgent && oStatus < 16) { helper.setVisibility(R.id.urgent_tag, View.VISIBLE); }
                else {helper.setVisibility(R.id.urgent_tag, View.GONE);}

                List<ClothesBean> clothes = item.getClothes();

                String contact = item.getContact();
                // The contact name is appended in full-width parentheses only when it is
                // non-empty. Otherwise only the phone number is shown.
                if (contact != null && contact.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone() + "（" + contact + "）");
                } else {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone());
                }

                // Only null hides this line. An empty string still shows the label with nothing
                // after it.
                if (item.getWashingMarks() != null) {
                    helper.setVisibility(R.id.washingMarks, View.VISIBLE);
                    helper.setText(R.id.washingMarks, "水洗唛编号：" + item.getWashingMarks());
                } else {
                    helper.setVisibility(R.id.washingMarks, View.GONE);
                }

                // && binds tighter than ||, so this reads as status 4 to 12, or status 16. For
                // example, status 3 shows the address while status 8 hides it.
                if (item.getStatus() >= 4 && item.getStatus() <= 12 || item.getStatus() == 16) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }

                // An empty or null address hides the layout whatever the status-based choice above
                // was.
                if (TextUtils.isEmpty(item.getAddress())) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                }

                helper.setText(R.id.tv_address, item.getAddress());

                // The time line depends on status. Status 1 shows the booking window, a relative
                // creation time and the note. Status 2 shows the booking window only. Status 21
                // shows the pending time. Every other status shows the opening time. Each
                // formatting call is wrapped in its own try, so a missing or unreadable time
                // leaves the view's earlier text in place instead of stopping the row.
                if (item.getStatus() == 1) {
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    if (item.getDesc() != null && item.getDesc().length() > 0) {
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                        helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                    } else {
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }
                    try {
                        // The start date text and the end time text are concatenated with no
                        // separator between them.
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) +
                                ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {

                    }
                    try {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        // The creation time is converted by ToolsUtils.getDateType and then shown
                        // relative to today through DateUtils.fromToday.
                        helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));
                    } catch (Exception e) {

                    }
                } else if (item.getStatus() == 2) {
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);

                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) +
                                ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {

                    }
                } else if (item.getStatus() == 21) {
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "待开单时间：" + ToolsUtils.getData(item.getPreCReceivedTime().get$date()));
                    } catch (Exception e) {

                    }
                } else {
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    try {
                        // In this branch tv_img_type's visibility is not set, so it keeps whatever
                        // visibility it already had.
                        helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                    } catch (Exception e) {

                    }
                }
                // Orders in status 10 or 13 also show how many garments remain, counting those
                // whose status is neither 13 nor 16. For example, 5 garments with 2 at status 13
                // show "衣物：5件（剩3件）", with the total in text color and the remainder in red. If no
                // garment is done, only the plain total appears.
                if (clothes != null && clothes.size() != 0) {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    String countall = "衣物：" + clothes.size() + "件";
                    if (item.getStatus() != 13 && item.getStatus() != 10) {
                        helper.setText(R.id.tv_goods_counts, countall);
                    } else {
                        int needNum = 0;
                        for (ClothesBean clothesBean : clothes) {
                            if (clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
                            } else {
                                needNum++;
                            }
                        }
                        if (needNum == clothes.size()) {
                            helper.setText(R.id.tv_goods_counts, countall);
                        } else {
                            SpannableString code = new SpannableString(countall + "（剩" + needNum + "件）");
                            code.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text)), 0,
                                    countall.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            code.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), countall.length(),
                                    code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.tv_goods_counts, code);
                        }
                    }
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                }
                helper.setVisibility(R.id.tv_order_create, View.GONE);
                // The source line appears only for a positive pathFlag. Its text is built by
                // OrderUtils from the flag and the point name.
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                }
            }
        };

        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of orderList are ignored, so a row that no order backs
                // does nothing when tapped.
                if (position > orderList.size() - 1) {
                    return;
                }

                Intent intent = new Intent(QueryOrderListActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                // The detail screen receives the tapped order's id string, plus showShopValue set
                // to true.
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                // Request code 26 identifies this launch when the detail screen returns a result.
                startActivityForResult(intent, 26);
            }
        });
    }


}
