/*
 * Shows a dialog that lists the services covered by a set of discounts, with a one-line hint
 * naming each discounted group and its rate. The constructor stores the discount list. onCreate
 * inflates the layout and calls init(), which merges every discount's services into one list and
 * builds the hint text. init() then fills a two-level list: each service row hosts an inner
 * AutoListView of its subs, and each sub's detail text joins its service names with their
 * dry-clean price names. The close button dismisses the dialog.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.utils.DialogWidthUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ServiceDetailDialog extends Dialog implements View.OnClickListener {
    private TextView tv_service_hint;
    private ListView list_service;
    /**
     * Set only by the three-argument constructor. With the one-argument constructor it stays null,
     * so init() hides the hint and binds an empty list.
     */
    private List<DiscountBean> discountList;

    public OnSubmitClickListener onSubmitClickListener;

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    public ServiceDetailDialog(Context context) {
        super(context);
    }

    public ServiceDetailDialog(Context context, int themeResId, List<DiscountBean> discountList) {
        super(context, themeResId);
        this.discountList = discountList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_detail);
        init();
        // Runs after init(), so any width this call applies to the window comes after the
        // MATCH_PARENT width that init() writes into the window attributes.
        DialogWidthUtils.setDialogWidth(this, 9);
    }

    private void init() {
        tv_service_hint = findViewById(R.id.tv_service_hint);
        list_service = findViewById(R.id.list_service);
        Button btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);


        // Gathers the services of every discount, including those whose discount is 0 or 100, so
        // the list shows services the hint leaves out.
        List<AvailableService> availableServiceBeanList = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        NumberFormat nf = NumberFormat.getInstance();
        // A null or empty discount list leaves both the merged list and the hint empty.
        if (discountList != null && discountList.size() > 0) {
            for (DiscountBean discountBean : discountList) {
                List<AvailableService> availableServiceBeen = discountBean.getAvailableService();
                // A discount without a service list adds nothing to either the merged list or the
                // hint.
                if (availableServiceBeen != null) {
                    availableServiceBeanList.addAll(availableServiceBeen);
                    double discount = discountBean.getDiscount();
                    // Only discounts other than 0 and 100 reach the hint. For example, a discount
                    // of 85 is formatted as nf.format(8.5), which gives "8.5", and 80 gives "8".
                    if (discount != 100 && discount != 0) {
                        for (int i = 0; i < availableServiceBeen.size(); i++) {
                            AvailableService bean = availableServiceBeen.get(i);
                            stringBuffer.append(bean.getName());
                            if (i != availableServiceBeen.size() - 1) {
                                stringBuffer.append("、");
                            }
                        }
                        // Each group ends with two spaces, so all groups share one line. For
                        // example, services A and B at 85 give "A、B:8.5折  ".
                        stringBuffer.append(":" + nf.format(discount / 10) + "折  ");
                    }
                }
            }
        }
        String hint = stringBuffer.toString();
        // toString() never returns null here, so the length check alone decides whether the hint
        // shows.
        if (hint != null && hint.length() > 0) {
            tv_service_hint.setVisibility(View.VISIBLE);
            tv_service_hint.setText(stringBuffer.toString());
        } else {
            tv_service_hint.setVisibility(View.GONE);
        }

        // Each outer row's title is the service name followed by "全部" when isIsAll() is true and
        // by "部分" otherwise.
        list_service.setAdapter(new CommonAdapter<AvailableService>(getContext(), availableServiceBeanList, R.layout.item_service_detail) {
            @Override
            public void convert(ViewHolder helper, AvailableService item) {
                if (item.isIsAll()) {
                    helper.setText(R.id.tv_title, item.getName() + "全部");
                } else {
                    helper.setText(R.id.tv_title, item.getName() + "部分");
                }
                // A new inner adapter is built on every bind, so the row's nested list always
                // shows the subs of the item bound at that moment.
                AutoListView listView = (AutoListView) helper.getView(R.id.list_last);
                List<AvailableService.SubsBean> subs = item.getSubs();
                listView.setAdapter(new CommonAdapter<AvailableService.SubsBean>(ServiceDetailDialog.this.getContext(), subs, R.layout.item_service_detail_secondary) {
                    @Override
                    public void convert(ViewHolder helper, AvailableService.SubsBean item) {
                        if (item.isIsAll()) {
                            helper.setText(R.id.tv_title, item.getName() + "全部");
                        } else {
                            helper.setText(R.id.tv_title, item.getName() + "部分");
                        }
                        // Builds one line per service. For example, a service X with prices P1 and
                        // P2 gives "X[P1、P2]\n", and a service with no prices gives "X[]\n".
                        StringBuffer details = new StringBuffer();
                        List<AvailableService.SubsBean.ServiceBean> services = item.getService();
                        if (null != services && services.size() > 0) {
                            int size = services.size();
                            for (int i = 0; i < size; i++) {
                                AvailableService.SubsBean.ServiceBean serviceBean = services.get(i);
                                details.append(serviceBean.getName() + "[");
                                List<AvailableService.SubsBean.ServiceBean.DryCleanPrice> dryCleanPrice = serviceBean.getDryCleanPrice();
                                if (dryCleanPrice != null && dryCleanPrice.size() > 0) {
                                    for (int k = 0; k < dryCleanPrice.size(); k++) {
                                        details.append(dryCleanPrice.get(k).getName());
                                        if (k != dryCleanPrice.size() - 1) {
                                            details.append("、");
                                        }
                                    }
                                }
                                details.append("]\n");
                            }
                            String text = details.toString();
                            // Written when the sub has at least one service; otherwise
                            // tv_details is cleared below.
                            helper.setText(R.id.tv_details, text);
                        } else {
                            // The details field is set for every sub, so a sub with no services
                            // shows blank text.
                            helper.setText(R.id.tv_details, "");
                        }
                    }
                });
            }
        });
        // Puts 30dp of padding on each side of the decor view and makes the window as wide as its
        // parent, so the dialog fills the width minus that padding.
        Window win = getWindow();
        win.getDecorView().setPadding(DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        win.setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    public interface OnSubmitClickListener {
        void onClick();
    }
}
