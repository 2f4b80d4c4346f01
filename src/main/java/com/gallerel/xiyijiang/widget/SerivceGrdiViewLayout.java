/*
 * Shows a grid of dry-cleaning price options and keeps, for each position the caller passes in,
 * the list of options so their checked state can be read back later. setViewData marks an option
 * as checked when it equals an entry of the caller's own selection, stores the resulting list
 * under the position, and gives that same list to a ServiceGridAdapter. Each time the adapter
 * reports a change, the checked options are turned into DryCleanBean objects and passed to the
 * OnDismissClickListener. getDryClean does the same conversion on demand for a stored position.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.widget.adapter.ServiceGridAdapter;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SerivceGrdiViewLayout extends LinearLayout {

    private AutoGridView autoGridView;
    private Context mContext;
    private LinearLayout ll_container;
    /**
     * Keyed by the position passed to setViewData. A later call with the same position replaces
     * the earlier list.
     */
    private HashMap<Integer, List<DryCleanPriceBean>> dryCleanPriceBeansHashMap = new HashMap<>();

    public SerivceGrdiViewLayout(Context context) {
        this(context, null);
    }

    public SerivceGrdiViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerivceGrdiViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        View.inflate(mContext, R.layout.ll_gird_serive, this);
        ll_container = findViewById(R.id.ll_container);
    }


    public interface OnDismissClickListener {
        public void onBack(List<DryCleanBean> dryClean);
    }

    private OnDismissClickListener onDismissClickListener;


    public void setOnDismissClickListener(OnDismissClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
    }

    /**
     * The beans in dryCleanPrice are changed in place and reused, so the caller's list, the stored
     * list and the adapter all hold the same objects. For example, with three options where only
     * the second equals an entry of mydryCleanPrice, the second comes out checked, with tName and
     * tprice taken from that entry, and the other two come out unchecked.
     * setOnDismissClickListener must be called before the grid reports a change, because onBack is
     * called on the field directly.
     */
    public void setViewData(List<DryCleanPriceBean> mydryCleanPrice, List<DryCleanPriceBean> dryCleanPrice,  int position) {
        OkLogger.i("setViewData==当前position=" + position);
        final ArrayList<DryCleanPriceBean> dryCleanPriceBeans = new ArrayList<>();
        dryCleanPriceBeans.clear();
        // Stored before the loop so the position has an entry even when dryCleanPrice is empty.
        dryCleanPriceBeansHashMap.put(position, dryCleanPriceBeans);

        for (DryCleanPriceBean base : dryCleanPrice
        ) {

            // Reset first so that a bean left checked by an earlier call ends up unchecked unless
            // it matches the current selection.
            base.setCheck(false);

            if (mydryCleanPrice != null && mydryCleanPrice.size() > 0)
                for (DryCleanPriceBean bean : mydryCleanPrice) {

                    if (bean.equals(base)) {
                        //说明这个是有勾选的
                        base.setCheck(true);
                        base.settName(bean.getDcName());
                        base.setTprice(bean.getPrice());
                        break;
                    }
                }

            // Options named "其它" always get a price of 0, whether or not they are checked.
            if (base.getName().equals("其它")) {
                base.setPrice(0L);
            }
            OkLogger.i("当前position=" + position + "add bean======" + base.toString());
            dryCleanPriceBeans.add(base);
            // The same list object is stored for the position on every pass. If dryCleanPrice is
            // empty, the position maps to an empty list and getDryClean returns an empty list for it.
            dryCleanPriceBeansHashMap.put(position, dryCleanPriceBeans);

        }

        ServiceGridAdapter firstAdapter = new ServiceGridAdapter(mContext, dryCleanPriceBeans, R.layout.item_select_service_open);
        autoGridView = findViewById(R.id.grid_view);
        autoGridView.setAdapter(firstAdapter);
        firstAdapter.setOnBackKeyClickListener(new ServiceGridAdapter.OnBackKeyClickListener() {
            @Override
            public void onSubmit(String text, int type, boolean isCheck) {
                // Rebuilt from the shared list on every change, so it reflects the checked state
                // of all options, not only the one the adapter reported.
                List<DryCleanBean> dryClean = new ArrayList<>();

                dryClean.clear();
                for (DryCleanPriceBean bean : dryCleanPriceBeans
                ) {

                    if (bean == null) {
                        continue;
                    }

                    if (bean.isCheck()) {
                        DryCleanBean dryCleanBean = new DryCleanBean(bean.getId().get$oid(), bean.getName(), bean.getTprice(), bean.getType());
                        dryClean.add(dryCleanBean);
                    }
                }
                onDismissClickListener.onBack(dryClean);
            }
        });
    }

    /**
     * Returns an empty list when setViewData has not been called for this position. Otherwise it
     * converts only the checked beans, in list order, using the id's $oid value, the name, tprice
     * and type.
     */
    public List<DryCleanBean> getDryClean(int position) {
        OkLogger.i("当前getDryClean position=" + position);

        List<DryCleanBean> dryClean = new ArrayList<>();

        dryClean.clear();
        if (dryCleanPriceBeansHashMap.get(position) == null) {
            return dryClean;
        }

        List<DryCleanPriceBean> dryCleanPriceBeanList = dryCleanPriceBeansHashMap.get(position);
        for (DryCleanPriceBean bean : dryCleanPriceBeanList
        ) {
            OkLogger.i("getDryClean bean============" + bean.toString());

            if (bean == null) {
                continue;
            }

            if (bean.isCheck()) {
                DryCleanBean dryCleanBean = new DryCleanBean(bean.getId().get$oid(), bean.getName(), bean.getTprice(), bean.getType());
                dryClean.add(dryCleanBean);
            }
        }
        return dryClean;
    }


}
