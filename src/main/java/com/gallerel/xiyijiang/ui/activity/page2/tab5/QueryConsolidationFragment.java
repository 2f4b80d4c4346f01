/*
 * Lists a merchant's clothes in pages, filtered by a clothes status taken from the fragment
 * arguments, a date-range tab and a region chip, with pull-to-refresh and load-more. onRefresh
 * sets pageIndex back to 1 and calls onLoadMoreList, whose request always ends in the shared
 * dialogCallback; that callback clears the list when page 1 arrives and hands rows to updateUi,
 * which appends them and advances pageIndex. Each row either opens a scanner to assign a wash-mark
 * code or offers to sign for the item, directly or after a signature screen, and those screens
 * report back through onActivityResult, which posts the change and reloads page 1. The stored
 * "isUniversal" preference decides the mode: when it is 1 or 2 only the basic panel and its button
 * are set up, and the list, tabs, region bar and first load are all skipped.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.ConsolidationClothes;
import com.gallerel.xiyijiang.bean.ConsolidationClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WashResultBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.FragmentDialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.SQ51Activity;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.other.SignaturesActivity;
import com.gallerel.xiyijiang.ui.activity.other.SumMiActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Both listener interfaces lead to the same request: a swipe calls onRefresh, and reaching the
 * list end calls onLoadMoreList with the current pageIndex.
 */
public class QueryConsolidationFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the order detail screen opened from a row; only a RESULT_OK return triggers
     * a reload. The scanner and signature screens use the literal codes 1 and 25.
     */
    public static final int RESULT_ORDERDETAIL = 12;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    private TabLayout tabLayout2;
    private TextView tv_number_hint;
    private RecyclerView rv_partition;
    /**
     * Tab captions in tab order; initView reads them back by index 0 to 4 right after adding them.
     */
    private List<CharSequence> titles2 = new ArrayList<>();
    /**
     * Next page to request. The value 1 means a reload from scratch, and updateUi raises it by one
     * after each successful page.
     */
    private int pageIndex = 1;
    /**
     * Signature images returned by the signature screen, passed on to updateSign.
     */
    private List<FlawImgBwan> mFlawImgBwans;
    private LinearLayout ll_basic;

    private CommonAdapter commonAdapter;
    /**
     * Backing list shared by commonAdapter and by the scanner result lookup; it is emptied only
     * when a page 1 response arrives.
     */
    private List<ConsolidationClothes.ListBean> orderList = new ArrayList<>();
    private PartitionAdapter rvAdapter;
    /**
     * Region chip data. The first entry is a local "全部" item with an empty id, added only when the
     * server returns at least one region.
     */
    private List<AreaBean.ListBean> regions = new ArrayList<>();
    /**
     * Region name sent as the filter; an empty string sends no region, and tapping "全部" sets it
     * back to empty.
     */
    private String currentRegion = "";
    /**
     * Tag of the selected date tab: "" for all, otherwise "3", "7", "30" or "90", sent unchanged
     * as startDay.
     */
    private String startDay = "";//开始时间
    /**
     * Clothes status from the arguments. 0 is sent as an empty clothsStatus, and only 0 and 11
     * show the region bar.
     */
    private int status = 0;
    List<TabLayout.Tab> tabs = new ArrayList<>();
    /**
     * Shared callback for every list request, so every page, first or later, goes through the same
     * success and error handling.
     */
    FragmentDialogCallback dialogCallback = new FragmentDialogCallback<LzyResponse<ConsolidationClothes>>(this) {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<ConsolidationClothes>> response) {//解析数据成功执行
            // Clearing here rather than in onRefresh keeps the old rows on screen until the new
            // first page has actually arrived; if the reload fails they stay.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            ConsolidationClothes clothes = response.body().getData();
            // total is the server's count of all matching items, not the size of this page, and is
            // shown as the "共N件" hint.
            int total = clothes.getTotal();
            tv_number_hint.setText("共" + total + "件");
            List<ConsolidationClothes.ListBean> orders = clothes.getList();
            // updateUi appends these rows and advances pageIndex, so later pages add to what was
            // cleared above.
            updateUi(orders);
        }

        @Override
        public void onError(Response<LzyResponse<ConsolidationClothes>> response) {
            super.onError(response);
            // The error dialog shows the info extracted from the response; only confirming it
            // replaces the count hint with the retry message, while cancel leaves the hint
            // unchanged.
            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
            DialogUtils.showMessageDialog(QueryConsolidationFragment.this.getActivity(), R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭",
                    new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            tv_number_hint.setText("查询失败,请刷新");
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();

                        }
                    });

        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // Runs whichever way the request ends, so the spinner stops and swiping is enabled
            // again after both success and error.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    };
    /**
     * True unless the stored preference is 1 or 2; when false, initView returns before building
     * the list and onFragmentFirstVisible does not load.
     */
    private boolean isUniversal;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_query_consolidation;
    }

    /**
     * The status goes into the arguments so it survives recreation; initView and
     * onFragmentFirstVisible both read it back from there.
     */
    public static QueryConsolidationFragment newInstance(int status) {
        QueryConsolidationFragment f = new QueryConsolidationFragment();
        Bundle b = new Bundle();
        b.putInt("status", status);
        f.setArguments(b);
        return f;
    }

    @Override
    public void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) view.findViewById(R.id.lv_order);
        tabLayout2 = (TabLayout) view.findViewById(R.id.tabLayout2);
        tv_number_hint = (TextView) view.findViewById(R.id.tv_number_hint);
        rv_partition = (RecyclerView) view.findViewById(R.id.rv_partition);
        ll_basic = (LinearLayout) view.findViewById(R.id.ll_basic);
        // Bound before the mode check, so the mini program button works in both modes.
        btn_update = (Button) view.findViewById(R.id.btn_update);
        titles2.add("全部");
        titles2.add("近3天");
        titles2.add("近7天");
        titles2.add("近30天");
        titles2.add("近90天");

        // Each tab's tag is the startDay string it selects. Tab 0 is styled bold and blue by hand
        // because the selection listener is added only after all tabs, so the first tab's initial
        // selection fires no callback.
        TabLayout.Tab tab0 = tabLayout2.newTab();
        tab0.setTag("");
        tab0.setCustomView(R.layout.main_top_item);
        TextView textView0 = (TextView) tab0.getCustomView().findViewById(R.id.tv_top_item);
        textView0.setText(titles2.get(0));
        textView0.setTextColor(Color.parseColor("#2084D9"));
        textView0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabLayout2.addTab(tab0);


        TabLayout.Tab tab1 = tabLayout2.newTab();
        tab1.setTag("3");
        tab1.setCustomView(R.layout.main_top_item);
        TextView textView1 = (TextView) tab1.getCustomView().findViewById(R.id.tv_top_item);
        textView1.setText(titles2.get(1));
        tabLayout2.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout2.newTab();
        tab2.setTag("7");
        tab2.setCustomView(R.layout.main_top_item);
        TextView textView2 = (TextView) tab2.getCustomView().findViewById(R.id.tv_top_item);
        textView2.setText(titles2.get(2));
        tabLayout2.addTab(tab2);

        TabLayout.Tab tab3 = tabLayout2.newTab();
        tab3.setTag("30");
        tab3.setCustomView(R.layout.main_top_item);
        TextView textView3 = (TextView) tab3.getCustomView().findViewById(R.id.tv_top_item);
        textView3.setText(titles2.get(3));
        tabLayout2.addTab(tab3);

        TabLayout.Tab tab4 = tabLayout2.newTab();
        tab4.setTag("90");
        tab4.setCustomView(R.layout.main_top_item);
        TextView textView4 = (TextView) tab4.getCustomView().findViewById(R.id.tv_top_item);
        textView4.setText(titles2.get(4));
        tabLayout2.addTab(tab4);

        // The button launches the mini program through openMini; it sends no list request.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMini();
            }
        });

        // A missing preference yields -1 here.
        int universal = (int) SPUtils.get(getActivity(), "isUniversal", -1);
        // For example 1 or 2 give false (basic mode), while -1, 0 or 3 give true (full list mode).
        isUniversal = universal == 1 || universal == 2 ? false : true;
        // In basic mode nothing below runs: no tab listener, no adapter, no refresh listener and
        // no region request.
        if (!isUniversal) {
            ll_basic.setVisibility(View.VISIBLE);
            return;
        }
        // Selecting a date tab restyles every tab, stores the tab's tag in startDay and reloads
        // from page 1.
        tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                for (int i = 0; i < tabLayout2.getTabCount(); i++) {
                    TextView tv = (TextView) tabLayout2.getTabAt(i).getCustomView().findViewById(R.id.tv_top_item);
                    if (i == pos) {
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tv.setTextColor(Color.parseColor("#2084D9"));
                    } else {
                        // Only the typeface is reset for the other tabs; their grey colour is
                        // restored in onTabUnselected.
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                startDay = (String) tab.getTag();

                onRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The colour reset lives here because onTabSelected changes only the typeface of
                // tabs other than the selected one.
                tab.getCustomView().findViewById(R.id.tv_top_item).setSelected(false);
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_top_item);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.invalidate();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Binds each row of orderList to item_query_consolidation; the row's listeners are rebuilt
        // on every bind, so they always capture the current item and position.
        commonAdapter = new CommonAdapter<ConsolidationClothes.ListBean>(getContext(), orderList, R.layout.item_query_consolidation) {
              @Override
        public void convertPosition(ViewHolder helper, final ConsolidationClothes.ListBean item,final int position) {
                  super.convertPosition(helper, item, position);
                  // The row is read again from orderList by position; when its clothes object is
                  // null the row is left as last bound and no listeners are set.
                  final ConsolidationClothes.ListBean listBean = orderList.get(position);
                  final ConsolidationClothesBean clothesBean = listBean.getClothes();
                  if (listBean == null || clothesBean == null){
                      return;
                  }
                  helper.setText(R.id.tv_name, clothesBean.getName());
                  // Days since the item was collected, computed by DateUtils from the row's create
                  // time.
                  int collectionTime = DateUtils.differenceDay(listBean.getCreateTime());
                  helper.setText(R.id.tv_collectionTime, "（已收衣" + collectionTime + "天）");
                  // 赋值洗唛编码
                  String washingMark = clothesBean.getWashingMark();
                  // The wash mark is shown only when it has exactly 9 characters, split 5, 1 and
                  // 3; for example "123456789" becomes "12345", "6" and "789". Any other length
                  // hides the block.
                  if (!TextUtils.isEmpty(washingMark) && washingMark.length() == 9) {
                      helper.setVisibility(R.id.ll_washcode, View.VISIBLE);
                      helper.setText(R.id.tv_washcode1, washingMark.substring(0, 5));
                      helper.setText(R.id.tv_washcode2, washingMark.substring(5, 6));
                      helper.setText(R.id.tv_washcode3, washingMark.substring(6, 9));
                  } else {
                      helper.setVisibility(R.id.ll_washcode, View.GONE);
                  }
                  // Set for states 4, 10 and 11, the rows whose button signs for the item; those
                  // rows get the payment check below.
                  boolean isSignFor = false;
                  int state = clothesBean.getStatus();
                  // Both views are made visible first because holders are reused, and individual
                  // branches hide them again.
                  helper.setVisibility(R.id.tv_clothe_state, View.VISIBLE);
                  helper.setVisibility(R.id.tv_scanCode, View.VISIBLE);
                  // State 3 turns the button into a scan action; 4, 10 and 11 turn it into a sign
                  // action; 13, 14, 16 and any unlisted state hide only the badge; 30 hides both
                  // the badge and the button.
                  if (state == 3) {
                      helper.setText(R.id.tv_clothe_state, "待钉码");
                      helper.setBackground(R.id.tv_clothe_state, R.drawable.shape_query_consolidation_icon_blue);
                      TextView tvScanCode = (TextView) helper.getView(R.id.tv_scanCode);
                      tvScanCode.setBackgroundResource(R.drawable.shape_bg_code_blue);
                      tvScanCode.setText("扫码");
                      tvScanCode.setEnabled(true);
                  } else if (state == 4) {
                      isSignFor = true;
                      helper.setText(R.id.tv_clothe_state, "待挂牌");
                      helper.setBackground(R.id.tv_clothe_state, R.drawable.shape_query_consolidation_icon_yellow);
                      TextView tvScanCode = (TextView) helper.getView(R.id.tv_scanCode);
                      tvScanCode.setBackgroundResource(R.drawable.shape_bg_code_blue);
                      tvScanCode.setText("签收");
                      tvScanCode.setEnabled(true);
                  } else if (state == 10) {
                      isSignFor = true;
                      helper.setText(R.id.tv_clothe_state, "待上架");
                      helper.setBackground(R.id.tv_clothe_state, R.drawable.shape_query_consolidation_icon_yellow);
                      TextView tvScanCode = (TextView) helper.getView(R.id.tv_scanCode);
                      tvScanCode.setBackgroundResource(R.drawable.shape_bg_code_blue);
                      // State 10 leaves the enabled flag to the payment check below.
                      tvScanCode.setText("签收");
                  } else if (state == 11) {
                      isSignFor = true;
                      helper.setText(R.id.tv_clothe_state, "待签收");
                      helper.setText(R.id.tv_scanCode, "签收");
                      helper.setBackground(R.id.tv_clothe_state, R.drawable.shape_query_consolidation_icon_yellow);
                  } else if (state == 13) {
                      helper.setVisibility(R.id.tv_clothe_state, View.GONE);
                  } else if (state == 14) {
                      helper.setVisibility(R.id.tv_clothe_state,View.GONE);
                  } else if (state == 16) {
                      helper.setVisibility(R.id.tv_clothe_state,View.GONE);
                  } else if (state == 30) {
                      helper.setVisibility(R.id.tv_clothe_state,View.GONE);
                      helper.setVisibility(R.id.tv_scanCode,View.GONE);
                  } else {
                      helper.setVisibility(R.id.tv_clothe_state,View.GONE);
                  }
                  // For signing rows, OrderUtils.isPayOrder(payFlag, onAccountFee) decides the
                  // button: unpaid gives a grey, disabled button, paid a blue, enabled one. This
                  // overrides the background set in the state branches.
                  if (isSignFor) {
                      long onAccountFee = listBean.getOnAccountFee();
                      int payFlag = listBean.getPayFlag();
                      boolean isPayOrder = OrderUtils.isPayOrder(payFlag, onAccountFee);
                      if (!isPayOrder) {
                          TextView tvScanCode = (TextView) helper.getView(R.id.tv_scanCode);
                          tvScanCode.setBackgroundResource(R.drawable.shape_bg_code_gray);
                          tvScanCode.setEnabled(false);
                      } else {
                          TextView tvScanCode = (TextView) helper.getView(R.id.tv_scanCode);
                          tvScanCode.setBackgroundResource(R.drawable.shape_bg_code_blue);
                          tvScanCode.setEnabled(true);
                      }
                  }

                  // The region line is shown only when the clothes have a non-empty region.
                  String region = clothesBean.getRegion();
                  // 给分区赋值
                  if (!TextUtils.isEmpty(region)) {
                      helper.setVisibility(R.id.tv_partition, View.VISIBLE);
                      helper.setText(R.id.tv_partition, "分区：" + clothesBean.getRegion());
                  } else {
                      helper.setVisibility(R.id.tv_partition,View.GONE);
                  }
                  // 给挂点赋值
                  String hangerCode = clothesBean.getHangerCode();
                  // Only hanger types 1 to 4 write a label; each type gets its own prefix before
                  // the hanger code.
                  int hangerType = clothesBean.getHangerType();
                  if (!TextUtils.isEmpty(hangerCode)) {
                      helper.setVisibility(R.id.tv_hanger,View.VISIBLE);
                      switch (hangerType) {
                          case 1:
                              helper.setText(R.id.tv_hanger, "贴牌: " + hangerCode);
                              break;
                          case 2:
                              helper.setText(R.id.tv_hanger, "挂点: " + hangerCode);
                              break;
                          case 4:
                              helper.setText(R.id.tv_hanger, "挂牌: " + hangerCode);
                              break;
                          case 3:
                              // Type 3 splits the hanger code into the pickup code, a middle part
                              // and a last part. With pickup code "A12" and clothNums 12
                              // (groupLength 5): a code "A1205" differs in length by 2 and gives
                              // "A12  0-5", while "A12123" differs by 3 and gives "A12  12-3".
                              // When the difference is below 2 the builder stays empty and only
                              // the prefix is shown.
                              StringBuilder stringBuilder = new StringBuilder();
                              String getCode = listBean.getGetCode();
                              String strClothesNum = "" + listBean.getClothNums();
                              int groupLength = getCode.length() + strClothesNum.length();
                              int diffLength = hangerCode.length() - getCode.length();
                              // With a length difference of exactly 2 the split point is the last
                              // character, whatever the length of clothNums.
                              if (diffLength == 2) {
                                  stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                  stringBuilder.append("  ");
                                  stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                  stringBuilder.append("-");
                                  stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                              } else if (diffLength > 2) {
                                  stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                  stringBuilder.append("  ");
                                  stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                                  stringBuilder.append("-");
                                  stringBuilder.append(hangerCode.substring(groupLength));
                              }
                              helper.setText(R.id.tv_hanger, "白牌: " + stringBuilder);
                              break;
                      }
                  } else {
                      helper.setVisibility(R.id.tv_hanger,View.GONE);
                      helper.setText(R.id.tv_hanger,"");
                  }
                  // 给颜色赋值
                  String color = clothesBean.getColor();
                  if (!TextUtils.isEmpty(color)) {
                      helper.setVisibility(R.id.tv_color,View.VISIBLE);
                      helper.setText(R.id.tv_color,"颜色：" + color);
                  } else {
                      helper.setVisibility(R.id.tv_color,View.GONE);
                  }

                  // The remark dialog stores its text and this row's clothes id in the fragment
                  // fields remark and id, and addRemark then reads them; these fields are shared,
                  // so they hold whichever dialog was confirmed last.
                  helper.setOnClickListener(R.id.tv_remarks, new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          DialogUtils.showClothesNoteDialog(getActivity(), new DialogUtils.MyEditTextDialogInterface() {
                              @Override
                              public void determine(Dialog dialog, String str) {
                                  dialog.dismiss();
                                  remark = str;
                                  id = clothesBean.getId();
                                  addRemark();
                              }

                              @Override
                              public void cancel(Dialog dialog) {
                                  dialog.dismiss();
                              }
                          });
                      }
                  });

                  // state was captured when the row was bound: state 3 starts the wash-mark
                  // scanner for this position, and any other state opens the sign dialog for this
                  // row.
                  helper.setOnClickListener(R.id.tv_scanCode, new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          if (state == 3) {
                              gotoOrderDeterWashMark(position);
                          } else {
                              hintSomeSign(listBean);
                          }
                      }
                  });

                  // Tapping the row body opens the order detail screen for the row's order under
                  // RESULT_ORDERDETAIL, so a RESULT_OK return reloads the list.
                  helper.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                          intent.putExtra("showShopValue", true);
                          intent.putExtra("orderId", listBean.getOrderId());
                          intent.putExtra("startPage", "QueryConsolidationFragment");
                          startActivityForResult(intent, RESULT_ORDERDETAIL);
                      }
                  });
              }
        };



        mListView.setAdapter(commonAdapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The list view also receives refreshLayout, together with this fragment as the load-more
        // listener.
        mListView.setOnMoreListViewListener(this, refreshLayout);


        initRecyclerView();
        // The status must be read before showRegion, which uses it to decide whether the region
        // bar and its request are needed.
        status = getArguments().getInt("status");
        showRegion();
    }

    private Button btn_update;
    private ConsolidationClothes.ListBean washMarkBean;

    /**
     * Builds a WeChat open SDK request that opens the login page of the mini program with type=app
     * in its preview flavour, and sends it through an API object created for the app id.
     */
    private void openMini() {
        String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/login/login?type=app";    //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Shows the region bar and requests the region list only for status 0 or 11. Because
     * tabSelectRefresh calls this again, the list is re-requested each time the fragment's tab is
     * reselected.
     */
    private void showRegion() {
        if (status == 0 || status == 11) {
            getMerchantRegionList();
            rv_partition.setVisibility(View.VISIBLE);
        } else {
            rv_partition.setVisibility(View.GONE);
        }
    }

    /**
     * The region chips scroll horizontally and read their data from the regions field.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_partition.setLayoutManager(manager);
        rvAdapter = new PartitionAdapter(getActivity());
        rv_partition.setAdapter(rvAdapter);
    }


    /**
     * Offers three choices: cancel, confirm to sign for the item at once through signClothes, or
     * open SignaturesActivity with the row under request code 25; that result is handled in
     * onActivityResult.
     */
    private void hintSomeSign(final ConsolidationClothes.ListBean listBean) {
        DialogUtils.showSiginMessageDialog(getActivity(), R.mipmap.img_error, "是否签收该衣服", "", "取消", "确定",
                new DialogUtils.MySiginDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // 签收
                        signClothes(listBean);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void sigindetermine(Dialog dialog) {
                        dialog.dismiss();
                        //跳转签字
                        Intent intent = new Intent(getActivity(), SignaturesActivity.class);
                        intent.putExtra("clothes", listBean);
                        startActivityForResult(intent, 25);
                    }
                });
    }

    /**
     * Posts status 13 for this clothes item in its order, with the worker id taken from
     * preferences. On success it shows a bubble and reloads page 1; on error it shows the server's
     * info in a dialog and the list is not changed.
     */
    private void signClothes(ConsolidationClothes.ListBean listBean) {
        String employeeId = (String) SPUtils.get(getActivity(), "employeeId", "");
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesStatus").tag(this)
                .params("orderId", listBean.getOrderId())
                .params("clothesId", listBean.getClothes().getId())
                .params("workerId", employeeId)
                .params("status", 13)
                .execute(new DialogCallback<LzyResponse<Void>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(getActivity(), "签收成功");
                        // The reload from page 1 below is what actually brings in the new state.
                        commonAdapter.notifyDataSetChanged();
                        onRefresh();

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(QueryConsolidationFragment.this.getActivity(), R.mipmap.img_error, "签收失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    //订单签收
    private void updateOrderStatus(ConsolidationClothes.ListBean listBean, int status, final String hint) {
        String employeeId = (String) SPUtils.get(getActivity(), "employeeId", "");
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateOrderStatus")
                .tag(this)
                .params("orderId", listBean.getOrderId())
                .params("workerId", employeeId)
                .params("status", status)
                .execute(new DialogCallback<LzyResponse<Void>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(QueryConsolidationFragment.this.getActivity(), R.mipmap.img_error, hint + "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Rebuilds regions from the server: it clears the list, then adds the local "全部" entry
     * followed by the server entries only when the server list is non-empty; an empty list hides
     * the bar.
     */
    private void getMerchantRegionList() {
        OkGo.<LzyResponse<AreaBean>>get(Urls.URL_getMerchantRegionList)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<AreaBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<AreaBean>> response) {
                        regions.clear();
                        AreaBean.ListBean qb = new AreaBean.ListBean();
                        qb.setName("全部");
                        IdBean idBean = new IdBean("");
                        qb.set_id(idBean);
                        List<AreaBean.ListBean> listBean = response.body().getData().getList();
                        if (listBean.size() > 0) {
                            regions.add(qb);
                            regions.addAll(listBean);
                            rv_partition.setVisibility(View.VISIBLE);
                            rvAdapter.notifyDataSetChanged();
                        } else {
                            rv_partition.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<AreaBean>> response) {
                        // The error is converted but the result is discarded, so a failed region
                        // request shows nothing and leaves the bar as it was.
                        HttpExceptionUtils.getHttpErrorException(response);
                    }
                });
    }

    /**
     * Picks the scanner activity by Build.MODEL: "SQ51" uses SQ51Activity, "P2lite" uses
     * SumMiActivity, and any other device uses ScanCodeActivity. The result comes back under
     * request code 1.
     */
    private void gotoOrderDeterWashMark(int positon) {
        String device_model = Build.MODEL;
        Class codeclass = ScanCodeActivity.class;
        if (device_model.equals("SQ51")) {
            codeclass = SQ51Activity.class;
        }else if (device_model.equals("P2lite")){
            codeclass = SumMiActivity.class;
        }
        Intent intent = new Intent(getActivity(), codeclass);
        intent.putExtra("title", "分配水洗唛");
        // The row is kept here so the result applies to it even if orderList is reloaded meanwhile.
        washMarkBean = orderList.get(positon);
        // The position is also sent so that the scanner can return it with the scanned result.
        intent.putExtra("position", positon);
        startActivityForResult(intent, 1);
    }


    /**
     * Posts the scanned wash mark for one clothes item, with the worker id from preferences,
     * behind a progress dialog with its own message.
     */
    private void updateWashingMark(String orderId, String clothesId, String result) {
        String employeeId = (String) SPUtils.get(getActivity(), "employeeId", "");
        PostRequest<LzyResponse<ShopBean>> post = OkGo.<LzyResponse<ShopBean>>post("https://api.laundry.example/xyjacc/soa/appApi/updateWashingMark").tag(this)
                .params("clothesId", clothesId)
                .params("orderId", orderId)
                .params("workerId", employeeId)
                .params("washingMark", result);
        post.execute(
                new DialogCallback<LzyResponse<ShopBean>>(getActivity(), "分配水洗唛中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                        ShopBean shopBean = response.body().getData();
                        List<WashResultBean> adList = shopBean.getAdList();
                        // When adList is null or empty nothing follows: no toast, no warning and
                        // no reload.
                        if (adList != null && adList.size() > 0) {
                            String warn = "";
                            // Each entry with a negative status adds its info on a new line; for
                            // example entries with statuses 0, -1 ("x") and -2 ("y") give "x\ny".
                            // Only when no entry is negative does the scan count as a success.
                            for (WashResultBean washResultBean : adList) {
                                if (washResultBean.getStatus() < 0) {
                                    if (TextUtils.isEmpty(warn)) {
                                        warn += washResultBean.getInfo();
                                    } else {
                                        warn += "\n" + washResultBean.getInfo();
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(warn)) {
                                String finalWarn = warn;
                                // The warning dialog is posted with a 500 ms delay instead of
                                // being shown at once, and the list is not reloaded on this path.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showMessageDialog(QueryConsolidationFragment.this.getActivity(), R.mipmap.img_error, "分配水洗唛失败", finalWarn, "关闭", new DialogUtils.MyDialogInterface() {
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
                                }, 500);
                            } else {
                                ToastUtils.showShort("水洗唛订码成功！");
                                // Only the fully successful case reloads from page 1.
                                onRefresh();
                            }

                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ShopBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Request errors also show their dialog through the same 500 ms delayed
                        // post.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showMessageDialog(QueryConsolidationFragment.this.getActivity(), R.mipmap.img_error, "分配水洗唛失败",
                                        httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                        }, 500);
                    }
                });
    }


    /**
     * @param imgUrl      签收保存上传签字
     * @param isGuaiPai*/
    private void updateSign(final ConsolidationClothes.ListBean listBean, List<FlawImgBwan> imgUrl, boolean isGuaiPai) {
        // Uploads the signature images as a Gson JSON array together with the order id, and the
        // clothes id when the row has clothes, then signs for the item once the upload succeeds.
        String value;
        Gson gson = new Gson();
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_setAutograph).tag(QueryConsolidationFragment.this)
                .params("orderId", listBean.getOrderId());//订单ID
        if (listBean.getClothes() != null) {
            request.params("clothesId", listBean.getClothes().getId());//订单衣服ID
        }
        value = gson.toJson(imgUrl);
        // Logs the JSON payload before it is attached as the autograph parameter.
        OkLogger.i("value  " + value);
        if (value != null) {
            request.params("autograph", value);//签字
        } else {
            request.params("autograph", "[]");//签字
        }
        request
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The signature upload finishes before signClothes changes the status, so
                        // a failed upload leaves the item unsigned.
                        if (listBean != null) {
                            // 签收
                            signClothes(listBean);
                        } else {
                            updateOrderStatus(listBean, 16, "全部签收");
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException hex = HttpExceptionUtils.getHttpErrorException(response);
                        // The error is shown in a bubble and nothing else follows: no sign request
                        // and no reload.
                        LemonBubble.showError(getActivity(), hex.getInfo(), new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);
                            }
                        });

                    }

                });
    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        onLoadMoreList();
    }
    /**
     * Filled by the remark dialog just before addRemark runs; addRemark reads nothing else from
     * the row.
     */
    private String remark;
    private String id;

    /**
     * Posts the merchant id, the clothes id as cid, the employee id and the remark text, and
     * reports the outcome only with a toast; the list is not reloaded.
     */
    public void addRemark() {
        String merchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
        String employeeId = (String) SPUtils.get(getActivity(), "employeeId", "");
        HttpParams httpParams = new HttpParams();
        httpParams.put("merchantId", merchantId);
        httpParams.put("cid", id);
        httpParams.put("employeeId", employeeId);
        httpParams.put("remark", remark);
        OkGo.<LzyResponse<String>>post("https://gw.laundry.example/xyj-order/xyjacc/soa/clothesTidy/addRemark").tag(this)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        ToastUtils.showShort("添加成功！");
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        super.onError(response);
                        ToastUtils.showShort("添加失败！");
                    }
                });

    }

    @Override
    public void onLoadMoreList() {
        //请求网络获取衣物整理
        String merchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
        HttpParams httpParams = new HttpParams();
        httpParams.put("merchantId", merchantId);//商家ID
        httpParams.put("region", currentRegion);//商家区域
        httpParams.put("pageIndex", pageIndex);//第几页
        String strStaus = "";
        // Status 0 sends an empty string; any other value is sent as its decimal text, for example
        // 11 becomes "11".
        if (status != 0) {
            strStaus += status;
        }
        httpParams.put("clothsStatus", strStaus);//衣物状态
        httpParams.put("startDay", startDay);//查询筛选时间条件

        // All list requests share dialogCallback.
        OkGo.<LzyResponse<ConsolidationClothes>>post("https://gw.laundry.example/xyj-order/xyjacc/soa/clothesTidy/filter").tag(this)
                .params(httpParams)
                .execute(dialogCallback);
    }


    /**
     * pageIndex is raised before loadMore, so the list view receives the number of the next page
     * together with this page's row count; an empty page still raises it.
     */
    private void updateUi(List<ConsolidationClothes.ListBean> ordersBeen) {
        pageIndex += 1;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        int size = ordersBeen.size();//当前页数据条数
        mListView.loadMore(pageIndex, size);
    }

    /**
     * Guards tabSelectRefresh so that its first call does nothing.
     */
    boolean isFirstRefresh = true;

    /**
     * The first call only clears the flag; the initial load comes from onFragmentFirstVisible.
     * Later calls show the spinner, fetch regions again and reload page 1, but only once
     * refreshLayout exists, that is after initView.
     */
    protected void tabSelectRefresh() {
        if (isFirstRefresh) {
            isFirstRefresh = false;
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            showRegion();
            onRefresh();
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if (!isUniversal) {
            return;
        }
        status = getArguments().getInt("status");
        startDay = "";
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Shows the region chips from regions and highlights selectPos. A tap stores the chip as
     * currentRegion and reloads page 1 through the fragment's onRefresh.
     */
    private class PartitionAdapter extends RecyclerView.Adapter<PartitionAdapter.MyHolder> {
        private Context mContext;
        private int selectPos = 0;

        public PartitionAdapter(Context context) {
            mContext = context;

        }

        /**
         * Does not redraw the chips; the caller has to notify the adapter itself.
         */
        public void setSelectPos(int selectPos) {
            this.selectPos = selectPos;
        }

        @Override
        public PartitionAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_query_consolidation_partition, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(final PartitionAdapter.MyHolder holder, final int position) {

            holder.tv_title.setText(regions.get(position).getName());
            holder.tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "全部" name maps to an empty region, so a chip with that name always
                    // clears the filter.
                    String regionName = regions.get(position).getName();
                    if ("全部".equals(regionName)) {
                        regionName = "";
                    }
                    currentRegion = regionName;
                    // The chips are redrawn only when the selection moves, but the list is
                    // reloaded even when the same chip is tapped again.
                    if (selectPos != position) {
                        selectPos = position;
                        notifyDataSetChanged();
                    }
                    onRefresh();
                }
            });

            // The selected chip gets the grey rounded background, blue text and bold type; the
            // others get white, grey text and normal weight.
            if (selectPos == position) {
                holder.tv_title.setBackgroundResource(R.drawable.shape_bg_14_gray);
                holder.tv_title.setTextColor(getResources().getColor(R.color.color_2084D9));
                holder.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.tv_title.setBackgroundResource(R.color.white);
                holder.tv_title.setTextColor(getResources().getColor(R.color.color_808080));
                holder.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            }
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        /**
         * Holds the chip's text view and its image view.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            ImageView iv_dui;

            public MyHolder(View v) {
                super(v);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                iv_dui = (ImageView) v.findViewById(R.id.iv_dui);
            }

        }
    }

    /**
     * 处理扫码、订单详情和签字页面返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. Order detail reloads the list, the scanner (1) posts the
        // scanned wash mark, and the signature screen (25) signs for the item; any other request
        // code is ignored.
        switch (requestCode) {
            case RESULT_ORDERDETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
            // The scanner result carries the row index sent in gotoOrderDeterWashMark.
            // The row kept there is used; the index is only a fallback when no row was kept.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns the scanned text under "result" and the row index under
                    // "position".
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    int position = bundle.getInt("position");
                    ConsolidationClothes.ListBean bean = washMarkBean != null ? washMarkBean : orderList.get(position);
                    updateWashingMark(bean.getOrderId(), bean.getClothes().getId(), result);
                }
                break;
            case 25:
                if (resultCode == Activity.RESULT_OK) {
                    // The signature screen returns the row as "clothes", the images as "signImg"
                    // and an "isGuaiPai" flag.
                    Bundle bundle = data.getExtras();
                    final ConsolidationClothes.ListBean listBean = (ConsolidationClothes.ListBean) bundle.getSerializable("clothes");
                    mFlawImgBwans = (List<FlawImgBwan>) bundle.getSerializable("signImg");
                    boolean isGuaiPai = bundle.getBoolean("isGuaiPai");
                    // With at least one image, the signature is uploaded first and signing follows
                    // in updateSign; with none, the item is signed for directly.
                    if (mFlawImgBwans != null && mFlawImgBwans.size() > 0) {
                        updateSign(listBean, mFlawImgBwans, isGuaiPai);
                    } else {
                        if (listBean != null) {
                            // 签收
                            signClothes(listBean);
                        } else {
                            updateOrderStatus(listBean, 16, "全部签收");
                        }
                    }
                }
                break;
        }
    }
}
