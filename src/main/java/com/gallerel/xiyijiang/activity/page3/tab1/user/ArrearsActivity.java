/*
 * Shows a member's debt history and lets the user write some of it off. The member arrives in the
 * launching intent under "memberBean" and supplies both the starting debt and the user id sent
 * with each request. initData fills the header and starts a refresh. onRefresh calls loadArrears,
 * and its success handler rebuilds the list through setupAdapter. The write-off button opens
 * WriteOffDialog, whose confirmation runs writeOff. writeOff replaces currentDebtFee and the
 * header with the server's remaining fee and then reloads the list. On exit, finish returns the
 * header amount to the caller.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.h.e;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ArrearsBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.RemainFeeBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.WriteOffDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own pull-to-refresh listener, so a swipe, the first load and the reload after a
 * write-off all go through onRefresh.
 */
public class ArrearsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {

    private EmptyLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private List<ArrearsBean.ListBean> arrearsList;
    private CommonAdapter<ArrearsBean.ListBean> adapter;
    private TextView arrearsText;
    private MemberBean memberBean;
    private TextView submitButton;
    private LinearLayout buttonLayout;
    /**
     * Debt still owed, in the unit MoneyUtils.format takes. It starts as the member's debtFee and
     * is replaced by each remaining fee the server returns. memberBean is not updated in this
     * class, so after a write-off the two can differ.
     */
    private long currentDebtFee;

    @Override
    public int getLayoutId() {
        return R.layout.activity_arrears;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);
        arrearsText = (TextView) findViewById(R.id.tv_arrears);
        submitButton = (TextView) findViewById(R.id.btn_xiaozhang_submit);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
    }

    @Override
    public void initData() {
        setTitleText("历史欠款");
        // The intent must carry a MemberBean: getSerializableExtra returns null when the extra is
        // absent, and the next line would then throw.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        final long debtFee = memberBean.getDebtFee();
        currentDebtFee = debtFee;
        // Only a positive debt shows the button row and a minus-prefixed amount. At zero or below,
        // the row is hidden and tv_arrears keeps its layout text, which finish then returns as is.
        if (debtFee > 0) {
            buttonLayout.setVisibility(View.VISIBLE);
            try {
                // Formatting is wrapped here and throughout the class. On an exception the stack
                // trace is printed and the text stays as it was.
                arrearsText.setText("-" + MoneyUtils.format(debtFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout.bindRefreshLayout(this, refreshLayout);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The prefill is the current debt, updated after each successful write-off.
                    WriteOffDialog dialog = new WriteOffDialog(ArrearsActivity.this, R.style.myDialogTheme, MoneyUtils.format(currentDebtFee));
                    dialog.show();
                    dialog.setOnWriteOffListener(new WriteOffDialog.OnWriteOffListener() {
                        @Override
                        public void onWriteOff(long fee, int writeOffType) {
                            writeOff(fee, writeOffType);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The spinner is switched on by hand because onRefresh is called directly rather than by a
        // swipe. The onFinish handler in loadArrears switches it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Sends the amount and type chosen in WriteOffDialog, with this member's id, to
     * ApiUrls.WRITE_OFF. On success the remaining fee updates the state and header, and a bubble
     * confirms. On error a dialog shows the server's message under the failure title, and its
     * single close button dismisses it.
     */
    private void writeOff(long debtFee, int writeOffType) {
        com.a.a.i.c<LzyResponse<RemainFeeBean>> params = com.a.a.a_2.<LzyResponse<RemainFeeBean>>b(ApiUrls.WRITE_OFF)
                .tag(this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("debtFee", debtFee)
                .params("writeOffType", writeOffType);
        params.execute(new ResponseCallback<LzyResponse<RemainFeeBean>>(this) {
            @Override
            public void onSuccess(e<LzyResponse<RemainFeeBean>> response) {
                RemainFeeBean remainFeeBean = response.c().getData();
                // When the response has no data, the debt and header stay unchanged, but the
                // success bubble and reload below still run.
                if (remainFeeBean != null) {
                    long remainFee = remainFeeBean.getRemainFee();
                    currentDebtFee = remainFee;
                    try {
                        // Example: with a debt of 5000 and a partial write-off, the server may
                        // return 3000, so the button stays and the header reads a minus amount. A
                        // returned 0 hides the button and shows the amount without a sign, so the
                        // screen no longer offers further write-offs.
                        if (remainFee > 0) {
                            buttonLayout.setVisibility(View.VISIBLE);
                            arrearsText.setText("-" + MoneyUtils.format(remainFee));

                        } else {
                            buttonLayout.setVisibility(View.GONE);
                            arrearsText.setText(MoneyUtils.format(remainFee));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                com.dialog.hqbubble.a_2.a(ArrearsActivity.this, "销账成功", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f dialog, c button) {
                        // Runs from the bubble's callback. It posts UpDataListEvent(8) for any
                        // subscribers, then shows the spinner and reloads this list from the
                        // server.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }

            @Override
            public void onError(e<LzyResponse<RemainFeeBean>> response) {
                com.dialog.lemondialog.a_2.c("销账失败", response.d().getMessage())
                        .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d view, b_2 button) {
                                dialog.a(null);
                            }
                        })}).a(ArrearsActivity.this);
            }
        });
    }

    /**
     * Every exit through finish() returns RESULT_OK with the header text under "money". replace
     * strips all '-' characters, so a header of "-" followed by an amount returns just the amount.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("money", arrearsText.getText().toString().replace("-", ""));
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Asks ApiUrls.ARREARS_LIST for this member's entries of types 1 to 4, with needOldDebt set.
     * These are the same four types that setupAdapter's convert distinguishes. A successful reply
     * replaces arrearsList wholesale and builds a fresh adapter. onFinish stops the spinner that
     * was started by initData, a swipe or a write-off.
     */
    @Override
    public void loadArrears() {
        com.a.a.i.c<LzyResponse<ArrearsBean>> params = com.a.a.a_2.<LzyResponse<ArrearsBean>>b(ApiUrls.ARREARS_LIST)
                .tag(this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("types", "1,2,3,4")
                .params("needOldDebt", true);
        params.execute(new JsonCallback<LzyResponse<ArrearsBean>>() {
            @Override
            public void onSuccess(e<LzyResponse<ArrearsBean>> response) {
                ArrearsBean data = response.c().getData();
                // The reply's data is used without a null check, so a response lacking data would
                // throw here.
                arrearsList = data.getList();
                setupAdapter();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadArrears();
        com.a.a.j.d.a("------>onRefresh");
    }

    /**
     * Builds a new adapter over the current arrearsList on every load instead of updating the old
     * one, then hands it to emptyLayout and refreshes it. In convert, types 1 and 4 are debts tied
     * to an order number, and type 3 is a debt with no order. Type 2 is a write-off shown with a
     * plus in the accent colour. Any other type gets a placeholder label and an empty price.
     */
    private void setupAdapter() {
        adapter = new CommonAdapter<ArrearsBean.ListBean>(this, arrearsList, R.layout.item_arrears) {
            @Override
            public void convert(ViewHolder viewHolder, ArrearsBean.ListBean item, int position) {

                if (item.getType() == 3) {
                    viewHolder.setText(R.id.tv_name, "订单：不详");
                    try {
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.color_title));
                        viewHolder.setText(R.id.tv_price, "-" + MoneyUtils.format(item.getDebtFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getType() == 1) {
                    String orderNo = item.getOrderNo();
                    if (orderNo != null) {
                        viewHolder.setText(R.id.tv_name, "订单：" + orderNo);
                    } else {
                        viewHolder.setText(R.id.tv_name, "订单：未知");
                    }
                    try {
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.color_title));
                        viewHolder.setText(R.id.tv_price, "- " + MoneyUtils.format(item.getDebtFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getType() == 2) {
                    viewHolder.setText(R.id.tv_name, "销账");
                    try {
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                        viewHolder.setText(R.id.tv_price, "+ " + MoneyUtils.format(item.getWriteOffFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getType() == 4) {
                    String orderNo = item.getOrderNo();
                    viewHolder.setText(R.id.tv_name, "挂账+（订单：" + orderNo + "）");
                    if (orderNo != null) {
                        viewHolder.setText(R.id.tv_name, "挂账+（订单：" + orderNo + "）");
                    } else {
                        viewHolder.setText(R.id.tv_name, "挂账+（订单：未知）");
                    }
                    try {
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.color_title));
                        viewHolder.setText(R.id.tv_price, "- " + MoneyUtils.format(item.getDebtFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    viewHolder.setText(R.id.tv_name, "其他");
                    viewHolder.setText(R.id.tv_price, "");
                }
                // Entries without a creation time get no date and no month header.
                CreateTimeBean createTime = item.getCreateTime();
                if (createTime != null) {
                    long timeStamp = createTime.get$date();
                    viewHolder.setText(R.id.tv_date, DateUtils.formatDate(timeStamp));
                    Integer[] yearMonth = DateUtils.getYearMonth(timeStamp);
                    // show the year/month header on the first item of each month
                    if (position == 0) {
                        viewHolder.setVisibility(R.id.tv_tag, View.VISIBLE);
                        viewHolder.setText(R.id.tv_tag, yearMonth[0] + "年" + yearMonth[1] + "月");
                    } else {
                        // The row above is read from arrearsList, the same list the adapter was
                        // built over, so position - 1 matches the row shown above.
                        CreateTimeBean preCreateTime = arrearsList.get(position - 1).getCreateTime();
                        if (preCreateTime != null) {
                            Integer[] preYearMonth = DateUtils.getYearMonth(preCreateTime.get$date());
                            // The header appears when the previous entry's year is larger, or else
                            // its month number is larger, which fits a list that runs newest
                            // first. Example: previous in month 3 and current in month 1 of the
                            // same year shows "年1月" with the year in front. Two entries in the
                            // same month hide the header.
                            if (preYearMonth[0] > yearMonth[0]) {
                                viewHolder.setVisibility(R.id.tv_tag, View.VISIBLE);
                                viewHolder.setText(R.id.tv_tag, yearMonth[0] + "年" + yearMonth[1] + "月");
                            } else if (preYearMonth[1] > yearMonth[1]) {
                                viewHolder.setVisibility(R.id.tv_tag, View.VISIBLE);
                                viewHolder.setText(R.id.tv_tag, yearMonth[0] + "年" + yearMonth[1] + "月");
                            } else {
                                viewHolder.setVisibility(R.id.tv_tag, View.GONE);
                            }
                        } else {
                            viewHolder.setVisibility(R.id.tv_tag, View.GONE);
                        }

                    }
                } else {
                    viewHolder.setText(R.id.tv_date, "");
                    viewHolder.setVisibility(R.id.tv_tag, View.GONE);
                }
            }
        };
        emptyLayout.setAdapter(adapter);
        emptyLayout.refresh();


    }
}
