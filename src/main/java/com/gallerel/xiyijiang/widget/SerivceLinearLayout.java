/*
 * Shows dry-cleaning price options in a horizontal snapping list, two options per page, and
 * reports the checked options to a listener. setViewData marks an option as checked when it equals
 * an entry of the caller's selection, packs the options in pairs into SerivceClotheBean pages, and
 * binds them to a ServiceHorizontalAdapter sized to half the usable window width. The list's
 * background and right margin switch between two styles depending on whether the final page is
 * showing, both at setup and whenever the list snaps. When the adapter reports a change, the
 * checked options on all pages are collected into DryCleanBean objects and passed to the
 * OnDismissClickListener.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.SerivceClotheBean;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.widget.adapter.ServiceHorizontalAdapter;
import com.gallerel.xiyijiang.widget.adapter.multisnaprecyclerview.MultiSnapRecyclerView;
import com.gallerel.xiyijiang.widget.adapter.multisnaprecyclerview.OnSnapListener;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

public class SerivceLinearLayout extends LinearLayout {


    private MultiSnapRecyclerView recyclerView;
    private Context mContext;
    private LinearLayout ll_container;
    /**
     * Time of the last snap to the final page. It starts at 0, so the first snap to any other page
     * is never ignored.
     */
    private long lastTime;
    /**
     * Options after matching against the caller's selection, kept in input order. Replaced on
     * every setViewData call.
     */
    private ArrayList<DryCleanPriceBean> additionDryCleanPriceBean;
    /**
     * Pages of the horizontal list, each holding up to two options. The adapter shares this list,
     * and it is read again whenever the adapter reports a change.
     */
    private ArrayList<SerivceClotheBean> serivceClotheList;

    public SerivceLinearLayout(Context context) {
        this(context, null);
    }

    public SerivceLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerivceLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        View.inflate(mContext, R.layout.ll_serive, this);
        ll_container = findViewById(R.id.ll_container);
    }


    public interface OnDismissClickListener {
        void onBack(List<DryCleanBean> dryClean);
    }

    private OnDismissClickListener onDismissClickListener;


    public void setOnDismissClickListener(OnDismissClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
    }

    /**
     * Beans in dryCleanPrice are changed in place. setOnDismissClickListener must be called before
     * the adapter reports a change, since onBack is called on the field directly.
     */
    public void setViewData(List<DryCleanPriceBean> mydryCleanPrice, List<DryCleanPriceBean> dryCleanPrice) {
        additionDryCleanPriceBean = new ArrayList<>();
        serivceClotheList = new ArrayList<>();

        for (DryCleanPriceBean base : dryCleanPrice
        ) {

            // Reset first so that only options matching the current selection stay checked.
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

            // "其它" options always get a price of 0.
            if (base.getName().equals("其它")) {
                base.setPrice(0L);
            }

            additionDryCleanPriceBean.add(base);

        }

        //复制全集
        ArrayList<DryCleanPriceBean> allDryCleanPriceBean = new ArrayList<>();
        allDryCleanPriceBean.addAll(additionDryCleanPriceBean);
        //构造按两个包装
        int size = allDryCleanPriceBean.size();
        // Pairs consecutive options. With 5 options the pages are (0,1), (2,3) and (4, none), so
        // the second slot of the last page stays unset when the count is odd.
        for (int i = 0; i < size; i += 2) {
            SerivceClotheBean serivceClotheBean = new SerivceClotheBean();
            if (i < size) {
                DryCleanPriceBean dryCleanPriceBean = allDryCleanPriceBean.get(i);
                serivceClotheBean.setDryCleanPriceBean1(dryCleanPriceBean);
            }
            if ((i + 1) < size) {
                DryCleanPriceBean dryCleanPriceBean = allDryCleanPriceBean.get(i + 1);
                serivceClotheBean.setDryCleanPriceBean2(dryCleanPriceBean);
            }
            serivceClotheList.add(serivceClotheBean);
        }

        // Each item gets half of the window width less 80dp. For example, a 1080-pixel window
        // where dip2px gives 240 for 80dp yields (1080 - 240) / 2 = 420.
        int width = (DisplayUtils.getWindowWidth(mContext) - DisplayUtils.dip2px(mContext, 80)) / 2;
        //计算宽度
        final ServiceHorizontalAdapter firstAdapter = new ServiceHorizontalAdapter(mContext, serivceClotheList, width);
        recyclerView = findViewById(R.id.recycler_view);
        //设置排列是水平还是垂直，第三个参数为是否翻转排列
        LinearLayoutManager firstManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(firstManager);
        recyclerView.setAdapter(firstAdapter);

        int sizeList = serivceClotheList.size();

        // Two or fewer pages start in the final-page style, with the nomore background and a 10dp
        // right margin. Longer lists start in the other style, with a -10dp right margin.
        if (sizeList <= 2) {//如果小于等于2个，则背景设置为完整的
            recyclerView.setBackground(getResources().getDrawable(R.drawable.bg_layer_serivce_nomore));
            // The new params are copied from ll_container's params each time, so the two styles
            // differ only in the right margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ll_container.getLayoutParams());
            // 间距设置
            lp.setMargins(0, 0, DisplayUtils.dip2px(mContext, 10), 0);
            recyclerView.setLayoutParams(lp);


        } else {
            recyclerView.setBackground(getResources().getDrawable(R.drawable.bg_layer_serivce));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ll_container.getLayoutParams());
            // 间距设置
            lp.setMargins(0, 0, DisplayUtils.dip2px(mContext, -10), 0);
            recyclerView.setLayoutParams(lp);
        }


        // Index of the final page. With 5 options there are 3 pages and lastCount is 2. With no
        // options it is -1, which no snapped page index can match.
        final int lastCount = sizeList - 1;

        recyclerView.setOnSnapListener(new OnSnapListener() {
            @Override
            public void snapped(final int pageCount) {
                OkLogger.i("snapped---->" + pageCount);

                // Snapping to the final page switches to the nomore style and records lastTime for
                // the check in the other branch.
                if (lastCount == pageCount) {
                    //说明是最后一页
                    lastTime = System.currentTimeMillis();
                    OkLogger.i("最后一页" + System.currentTimeMillis());
                    recyclerView.setBackground(getResources().getDrawable(R.drawable.bg_layer_serivce_nomore));


                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ll_container.getLayoutParams());
                    // 间距设置
                    lp.setMargins(0, 0, DisplayUtils.dip2px(mContext, 10), 0);
                    recyclerView.setLayoutParams(lp);
                } else {

                    // A snap to a non-final page reported within 30 ms of the last switch to the
                    // final page is ignored, so it cannot immediately undo that switch.
                    if (System.currentTimeMillis() - lastTime < 30) {
                        OkLogger.i("在绘制抛弃" + System.currentTimeMillis());
                        // 说明是绘制抛弃，则直接抛弃。
                    } else {
                        //说明是绘制正常的间隔
                        OkLogger.i("不是最后一页" + System.currentTimeMillis());
                        recyclerView.setBackground(getResources().getDrawable(R.drawable.bg_layer_serivce));

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ll_container.getLayoutParams());
                        // 间距设置
                        lp.setMargins(0, 0, DisplayUtils.dip2px(mContext, -10), 0);
                        recyclerView.setLayoutParams(lp);
                    }
                }
            }
        });
        //服务集合变换监听
        firstAdapter.setOnBackKeyClickListener(new ServiceHorizontalAdapter.OnBackKeyClickListener() {
            @Override
            public void onSubmit(String text, int type, boolean isCheck) {
                String beforId = null;
                List<DryCleanBean> dryClean = new ArrayList<>();
                int i = 0;
                for (SerivceClotheBean bean : serivceClotheList
                ) {
                    //第一步先进行数据置空
                    DryCleanPriceBean dry1 = bean.getDryCleanPriceBean1();
                    DryCleanPriceBean dry2 = bean.getDryCleanPriceBean2();
                    if (i != 0) {

                        if (dry1 != null) {
                            String id1 = dry1.getId().get$oid();
                            if (id1.equals(beforId)) {
                                dry1.setCheck(false);

                            }
                        }
                        if (dry2 != null) {
                            String id2 = dry2.getId().get$oid();
                            if (id2.equals(beforId)) {
                                dry2.setCheck(false);

                            }
                        }
                    }

                    // Pages are walked in order, adding the first option and then the second of
                    // each, so the reported list keeps the original option order. For example,
                    // pages (A,B) and (C,none) with A and C checked give [A, C].
                    if (dry1 != null && dry1.isCheck()) {
                        DryCleanBean dryCleanBean = new DryCleanBean(dry1.getId().get$oid(), dry1.getName(), dry1.getTprice(), dry1.getType());
                        dryClean.add(dryCleanBean);
                    }
                    if (dry2 != null && dry2.isCheck()) {
                        DryCleanBean dryCleanBean = new DryCleanBean(dry2.getId().get$oid(), dry2.getName(), dry2.getTprice(), dry2.getType());
                        dryClean.add(dryCleanBean);
                    }


                }
                onDismissClickListener.onBack(dryClean);
            }
        });
    }


}
