/*
 * Shows the same two-level service list as the discount-based dialog, but takes the services
 * directly. Its hint is just the service names joined by "、", with no rates. onCreate inflates the
 * layout and gives the window a transparent background, MATCH_PARENT width and WRAP_CONTENT height
 * before init() binds the views. The close button dismisses the dialog.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.List;

@SuppressWarnings("unused")
public class ServiceItemDetailDialog extends Dialog implements View.OnClickListener {
    private TextView tv_service_hint;
    private ListView list_service;
    /**
     * Set only by the three-argument constructor and passed as-is to the outer adapter. With the
     * one-argument constructor it stays null and the hint is hidden.
     */
    private List<AvailableService> availableServices;

    public OnSubmitClickListener onSubmitClickListener;

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    public ServiceItemDetailDialog(Context context) {
        super(context);
    }

    public ServiceItemDetailDialog(Context context, int themeResId, List<AvailableService> availableServices) {
        super(context, themeResId);
        this.availableServices = availableServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_detail);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // These lines edit the window's attribute object in place before init() runs.
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        tv_service_hint = findViewById(R.id.tv_service_hint);
        list_service = findViewById(R.id.list_service);
        Button btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        StringBuffer stringBuffer = new StringBuffer();
        if (availableServices != null) {
            // Joins the names with "、" between them but not after the last one. For example, A, B
            // and C give "A、B、C".
            for (int i = 0; i < availableServices.size(); i++) {
                AvailableService availableService = availableServices.get(i);
                stringBuffer.append(availableService.getName());
                if (i != availableServices.size() - 1) {
                    stringBuffer.append("、");
                }
            }
        }
        String hint = stringBuffer.toString();
        // A null or empty service list gives an empty string, which hides the hint.
        if (hint != null && hint.length() > 0) {
            tv_service_hint.setVisibility(View.VISIBLE);
            tv_service_hint.setText(stringBuffer.toString());
        } else {
            tv_service_hint.setVisibility(View.GONE);
        }

        // Each outer row's title is the name followed by "全部" when isIsAll() is true and by "部分"
        // otherwise; its inner list gets a fresh adapter on every bind.
        list_service.setAdapter(new CommonAdapter<AvailableService>(getContext(), availableServices, R.layout.item_service_detail) {
            @Override
            public void convert(ViewHolder helper, AvailableService item) {
                if (item.isIsAll()) {
                    helper.setText(R.id.tv_title, item.getName() + "全部");
                } else {
                    helper.setText(R.id.tv_title, item.getName() + "部分");
                }
                AutoListView listView = (AutoListView) helper.getView(R.id.list_last);
                List<AvailableService.SubsBean> subs = item.getSubs();
                listView.setAdapter(new CommonAdapter<AvailableService.SubsBean>(ServiceItemDetailDialog.this.getContext(), subs, R.layout.item_service_detail_secondary) {
                    @Override
                    public void convert(ViewHolder helper, AvailableService.SubsBean item) {
                        if (item.isIsAll()) {
                            helper.setText(R.id.tv_title, item.getName() + "全部");
                        } else {
                            helper.setText(R.id.tv_title, item.getName() + "部分");
                        }
                        // Builds one line per service, such as "X[P1、P2]\n" for prices P1 and P2,
                        // or "X[]\n" when there are none.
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
                            // Holds the details when the sub has at least one service, else it is cleared.
                            helper.setText(R.id.tv_details, text);
                        } else {
                            // A sub with no services gets blank details text.
                            helper.setText(R.id.tv_details, "");
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled.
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
