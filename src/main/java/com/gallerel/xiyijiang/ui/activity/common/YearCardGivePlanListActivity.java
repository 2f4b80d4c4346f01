/*
 * Shows a read-only list of a year card's gift cycles, taken from the "cycleList" entry of the
 * intent extras, one row per cycle. Each row holds the cycle's remark, its initial amount
 * converted by AmountUtils.changeF2Y, and a status label derived from available, status, fee and
 * initFee.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.widget.ListView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.YearMCCardBean;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.List;

public class YearCardGivePlanListActivity extends BaseActivity {
    private ListView mListView;

    //适配器
    private CommonAdapter commonAdapter;

    private List<YearMCCardBean.CycleListBean> cycleListBeans;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_listview;
    }

    @Override
    public void initUI() {
        mListView = findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        setToolBarTitle("年卡赠送计划列表");

        // Assumes the extras bundle is present; the cast is unchecked.
        cycleListBeans = (List<YearMCCardBean.CycleListBean>) getIntent().getExtras().getSerializable("cycleList");

        commonAdapter = new CommonAdapter<YearMCCardBean.CycleListBean>(this, cycleListBeans, R.layout.item_card_give_plan) {
            @Override
            public void convert(ViewHolder helper, YearMCCardBean.CycleListBean item) {
                try {
                    helper.setText(R.id.tv_time, item.getRemake());
                    // The row shows the initial amount, not the remaining fee.
                    helper.setText(R.id.tv_money, "¥" + AmountUtils.changeF2Y(item.getInitFee()));
                    // Branches are tried in order and the first match wins; for example, available
                    // 0, status 0 and fee equal to initFee gives the unfrozen label. Available 1
                    // always shows the pending label, whatever the fee, and anything unmatched
                    // falls back to that label too.
                    if (item.getAvailable() == 1) {
                        helper.setText(R.id.tv_status, "待解冻");
                    } else if (item.getAvailable() == 0 && item.getStatus() == 0 && item.getFee() == item.getInitFee()) {
                        helper.setText(R.id.tv_status, "已解冻");
                        helper.setTextColor(R.id.tv_status,getResources().getColor(R.color.gray));
                    } else if (item.getAvailable() == 0 && item.getStatus() == 1 && item.getFee() == 0) {
                        helper.setText(R.id.tv_status, "已全额使用");
                        helper.setTextColor(R.id.tv_status,getResources().getColor(R.color.gray));
                    } else if (item.getAvailable() == 0 && item.getFee() != item.getInitFee() || item.getAvailable() == 2 && item.getFee() != item.getInitFee()) {
                        helper.setText(R.id.tv_status, "已部分使用");
                    } else if (item.getAvailable() == 2 && item.getFee() == item.getInitFee()) {
                        helper.setText(R.id.tv_status, "已全部回收");
                    } else {
                        helper.setText(R.id.tv_status, "待解冻");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mListView.setAdapter(commonAdapter);
    }
}
