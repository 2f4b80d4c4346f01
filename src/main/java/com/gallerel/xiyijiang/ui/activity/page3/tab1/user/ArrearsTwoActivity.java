/*
 * Shows a member's unpaid debt orders as a checkable list, keeps a running count, total and id
 * string for the checked rows, and hands them to TabPayActivity to settle them. The member and an
 * optional order id come in through the Intent in initData. Each resume, and each pull-to-refresh,
 * runs onRefresh, which calls onLoadMoreList to reload the whole list from the server. Every
 * selection change, whether from one row, from select-all or from a reload, goes through
 * dataChanged, which recomputes checkNum, checkMoney and debtIds. A successful payment returns on
 * request code 30, posts a list-refresh event and closes the screen.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ArrearsBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CheckBoxAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe:会员欠单
 */
public class ArrearsTwoActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The same list instance is given to CheckBoxAdapter, so it is only ever changed in place
     * (clear/addAll/setCheck) and never reassigned, or the adapter would keep showing the old
     * rows.
     */
    private List<ArrearsBean.ListBean> arrearsBean = new ArrayList<>();
    private CheckBoxAdapter checkBoxAdapter;
    /**
     * checkMoney and checkNum are written only by dataChanged, which rebuilds them from the rows'
     * check flags, so they are correct only after that method has run for the latest change.
     */
    private long checkMoney;
    private int checkNum;
    private MemberBean memberBean;
    private EmptyLayout mListView;
    private TextView mTvAdrrears;
    private TextView btn_xiaozhang_submit;
    private CheckBox getAllCheckBox;
    private LinearLayout ll_btn;
    private SwipeRefreshLayout refreshLayout;
    private String orderId;
    /**
     * Reused builder of the checked rows' ids, emptied with setLength(0) on each recount rather
     * than replaced.
     */
    private StringBuilder debtIds = new StringBuilder();

    /**
     * Clearing select-all first means no row stays selected from an earlier visit.
     * setChecked(false) fires the listener only if the box was checked, and that listener unchecks
     * every row. The reload then replaces the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getAllCheckBox != null) {
            getAllCheckBox.setChecked(false);
        }
        refreshLayout.setRefreshing(true);
        onRefresh();

    }

    public void initUI() {
        refreshLayout = findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        mListView.getListView().setDivider(getResources().getDrawable(R.color.bg_color));
        mListView.getListView().setDividerHeight(1);
        mTvAdrrears = findViewById(R.id.tv_arrears);
        btn_xiaozhang_submit = findViewById(R.id.btn_xiaozhang_submit);
        getAllCheckBox = findViewById(R.id.getAllCheckBox);
        ll_btn = findViewById(R.id.ll_btn);
    }

    public void initData() {
        setToolBarTitle("历史欠款");
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        // A non-empty orderId shows the pay button row, limits the server query to that order, and
        // makes finish() report RESULT_OK.
        orderId = getIntent().getStringExtra("orderId ");
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);

        if (!TextUtils.isEmpty(orderId)) {
            //有订单id时显示按钮
            ll_btn.setVisibility(View.VISIBLE);
        } else {
            ll_btn.setVisibility(View.GONE);
        }
        // Both this row and btn_xiaozhang_submit build the same payment parameters and start
        // TabPayActivity with request code 30, which onActivityResult checks for.
        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a payment with nothing selected. checkNum is 0 until dataChanged has
                // counted at least one checked row.
                if (checkNum <= 0) {
                    Toast.makeText(getApplicationContext(), "请先选择需要销账的订单", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpParams pParams = new HttpParams();
                pParams.put("userId", memberBean.getUserId().get$oid());
                pParams.put("debtFee", checkMoney); //金额
                pParams.put("debtIds", debtIds.toString()); //订单id
                Intent intent = new Intent(ArrearsTwoActivity.this, TabPayActivity.class);
                intent.putExtra("httpParams", pParams);
                intent.putExtra("isGZ", 4);
                intent.putExtra("userId", memberBean.getUserId().get$oid());
                intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                intent.putExtra("httpUrl", Urls.URL_newpay_partCashWriteOffDebt);
                intent.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayDebt);
                ArrearsTwoActivity.this.startActivityForResult(intent, 30);
            }
        });

        btn_xiaozhang_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNum <= 0) {
                    Toast.makeText(getApplicationContext(), "请先选择需要销账的订单", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpParams pParams = new HttpParams();
                pParams.put("userId", memberBean.getUserId().get$oid());
                pParams.put("debtFee", checkMoney); //金额
                pParams.put("debtIds", debtIds.toString()); //订单id
                Intent intent = new Intent(ArrearsTwoActivity.this, TabPayActivity.class);
                intent.putExtra("httpParams", pParams);
                intent.putExtra("isGZ", 4);
                intent.putExtra("userId", memberBean.getUserId().get$oid());
                intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                intent.putExtra("httpUrl", Urls.URL_newpay_partCashWriteOffDebt);
                intent.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayDebt);
                ArrearsTwoActivity.this.startActivityForResult(intent, 30);
            }
        });


        // The adapter calls back here when a row's box changes, so the totals and ids follow each
        // tap.
        checkBoxAdapter = new CheckBoxAdapter(this, arrearsBean, new CustomCheckBoxChanged() {
            @Override
            public void customCheckBoxChanged() {
                dataChanged();
            }
        });
        mListView.setAdapter(checkBoxAdapter);


        // Sets every loaded row to the select-all state and recounts once at the end instead of
        // once per row.
        getAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
                if (arrearsBean == null) {
                    return;
                }
                for (int i = 0; i < arrearsBean.size(); i++) {
                    arrearsBean.get(i).setCheck(flag);
                }
                dataChanged();
            }
        });
    }

    /**
     * 销账支付返回成功后提示，并通知刷新列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the payment screen started with code 30 is handled. A cancelled or
        // failed payment leaves the screen open.
        if (requestCode == 30) {
            if (resultCode == RESULT_OK) {
                LemonBubble.showRightAutoHide(this, "销账成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        // The event is posted after the bubble hides, so other screens refresh
                        // their lists before this one closes.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_arrears_two;
    }


    @Override
    public void finish() {
        // With an order id, RESULT_OK is set on every close, even when nothing was paid.
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent();
//            设置结果，并进行传送
            this.setResult(RESULT_OK, intent);
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Despite its name, this always reloads the full list of debts with status 1 and types 1, 3
     * and 4, including old debts. There is no paging, so a "load more" and a refresh give the same
     * result.
     */
    @Override
    public void onLoadMoreList() {
        HttpParams pParams = new HttpParams();
        pParams.put("userId", memberBean.getUserId().get$oid());
        pParams.put("types", "1,3,4");
        pParams.put("status", 1);
        pParams.put("needOldDebt", true); //是否包含老的欠款
        if (!TextUtils.isEmpty(orderId)) {
            pParams.put("orderId", orderId); //订单id
        }
        OkGo.<LzyResponse<ArrearsBean>>post(Urls.URL_getUserDebtList)
                .tag(this)
                .params(pParams)
                .execute(new JsonCallback<LzyResponse<ArrearsBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<ArrearsBean>> response) {
                        ArrearsBean data = response.body().getData();
                        List<ArrearsBean.ListBean> list = data.getList();
                        // The rows are replaced in place, so the adapter keeps the same list. The
                        // new rows come from the response, so earlier check marks are not carried
                        // over, and dataChanged recounts from them.
                        arrearsBean.clear();
                        arrearsBean.addAll(list);
                        dataChanged();
                        mListView.loadFinsh();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after the request ends whether it succeeded or not, so the refresh
                        // spinner never stays on after a failed load.
                        refreshLayout.setRefreshing(false);
                    }
                });

    }


    /**
     * 数据改变后刷新界面
     */
    private void dataChanged() {
        // Recounts from scratch on every call rather than adjusting by one row, so the totals
        // cannot drift from the rows' check flags.
        checkBoxAdapter.notifyDataSetChanged();
        checkNum = 0;
        checkMoney = 0;
        debtIds.setLength(0);
        for (int i = 0; i < arrearsBean.size(); i++) {
            ArrearsBean.ListBean bean = arrearsBean.get(i);
            if (bean.isCheck()) {
                checkNum++;
                checkMoney += bean.getDebtFee();
                // For example, two checked rows with debtFee 1500 and 2500 give checkNum 2,
                // checkMoney 4000 and debtIds "idA,idB,", with each id followed by a comma,
                // including the last.
                debtIds.append(bean.get_id().get$oid()).append(",");
            }
        }
        // checkMoney is formatted through AmountUtils.changeF2YAndZero. A formatting error only
        // skips the label update, and the counts already computed stay as they are.
        try {
            mTvAdrrears.setText("合计：" + checkNum + "单" + AmountUtils.changeF2YAndZero(checkMoney) + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Both pull-to-refresh and onResume end up here, so each triggers a full reload.
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }


    public interface CustomCheckBoxChanged {
        void customCheckBoxChanged();
    }

}
