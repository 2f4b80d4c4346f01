/*
 * Shows a paginated list of orders, each with a grid of its clothes, and lets the user move a
 * clothing item to another region. onRefresh resets the page index, clears the shared orders list
 * and calls onLoadMore; the response is added by appendOrders, which advances pageIndex.
 * requestGeneration lets a refresh drop any page that was requested before it. Each row's grid
 * shows at most five items plus an expand cell when there are more. Choosing a region in the
 * dialog posts it through updateClothesRegion, then flies a label from the chosen button to the
 * item's cell.
 */
package com.gallerel.xiyijiang.activity.page3.tab6;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.j.d;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.page3.tab5.ForSaleActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.dialog.SingleChoiceDialog;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CleanGoodsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private List<OrdersBean> orders;
    private EmptyLayout emptyLayout;
    private CommonAdapter adapter;
    /**
     * Sent as the page parameter and incremented once per appended page, so it always names the
     * next page to fetch.
     */
    private int pageIndex=1;
    /**
     * Set by onEvent and consumed in onResume, so the reload waits until the screen is visible
     * again.
     */
    private boolean needsRefresh;
    /**
     * Advanced by onRefresh; a page is appended only if no refresh started after it was requested.
     */
    private int requestGeneration;

    @Override
    public void initView() {
        setTitleText("衣物盘整");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout)findViewById(R.id.lv_order);
        // Hosts the temporary label in animateClothesToArea, so it must be assigned before any
        // region update completes.
        rootLayout = (RelativeLayout)findViewById(R.id.root_content);
    }

    @Override
    public void initData() {
        orders = new ArrayList<>();
        // Registered here and unregistered in onDestroy, so onEvent only receives events while
        // this instance exists.
        EventBus.getDefault().register(this);

        adapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_clean_goods) {
            @Override
            public void convert(ViewHolder holder, OrdersBean order) {
                String content = "订单编号:  " + order.getOrderNo();
                // The colour span starts at the prefix length and ends at the full length, so only
                // the order number itself is coloured.
                SpannableString spannableString = new SpannableString("订单编号:  " + order.getOrderNo());
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_title)), "订单编号:  ".length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_orderid, spannableString);
                holder.setText(R.id.tv_goods_count, "衣服:  " + order.getClothes().size() + "件");
                AutoGridView gridView = (AutoGridView) holder.getView(R.id.gridView);
                // Copies the list, so the null padding and the expand cells never touch the
                // order's own clothes list.
                final List<ClothesBean> clothes = new ArrayList<>(order.getClothes());
                final List<ClothesBean> shown=new ArrayList<>();
                int gridCount = 3;
                // pad the list so the grid always has more than one row of cells
                while (clothes.size() <= gridCount) {
                    clothes.add(null);
                }
                // With more than six entries, the grid shows the first five plus a null "more"
                // cell at index 5; for example, 8 clothes show 5 items and the expand cell. Lists
                // of four to six entries, padding included, are shown whole.
                if (clothes.size() > gridCount * 2) {
                    for (int i = 0; i < gridCount * 2 - 1; i++) {
                        shown.add(clothes.get(i));
                    }
                    shown.add(null);
                } else {
                    shown.addAll(clothes);
                }
                final CommonAdapter gridAdapter = new CommonAdapter<ClothesBean>(CleanGoodsListActivity.this, shown, R.layout.item_clean_goods_grid) {
                    @Override
                    public void convert(ViewHolder holder3, ClothesBean clothesBean, int position3) {
                        // The collapse check runs first. Once expanded, 8 clothes become 9 entries
                        // whose trailing null sits at index 8. A null at index 5 in the collapsed
                        // layout is the more cell, and any other null is padding.
                        if (position3 == shown.size() - 1 && clothesBean == null && shown.size() > gridCount * 2) {
                            holder3.setVisibility(R.id.ll_content, View.VISIBLE);
                            holder3.setText(R.id.tv_goods_area, "收起   ∧");
                            holder3.setVisibility(R.id.img_samll_icon,View.GONE);
                        } else if (position3 == gridCount * 2 - 1 && clothesBean == null) {
                            holder3.setVisibility(R.id.ll_content, View.VISIBLE);
                            holder3.setText(R.id.tv_goods_area, "更多衣服∨");
                            holder3.setVisibility(R.id.img_samll_icon,View.GONE);
                        } else if (clothesBean == null) {
                            // Padding cells keep their grid slot but hide their content, so the
                            // rows stay the same shape.
                            holder3.setVisibility(R.id.ll_content, View.GONE);
                        } else {
                            holder3.setVisibility(R.id.ll_content, View.VISIBLE);
                            holder3.setVisibility(R.id.img_samll_icon,View.VISIBLE);
                            holder3.setText(R.id.tv_goods_area, clothesBean.getRegion()+"-"+clothesBean.getHangerCode());
                        }
                    }
                };
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position2, long id) {
                        d.a("--->" + position2+"---"+shown.size());
                        // Tapping the more cell expands the grid: shown becomes every item plus a
                        // trailing null that acts as the collapse cell. Tapping that trailing null
                        // rebuilds the first-five layout.
                        if (position2 == gridCount * 2 - 1 && shown.get(position2) == null) {
                            shown.clear();
                            shown.addAll(clothes);
                            shown.add(null);
                            gridAdapter.notifyDataSetChanged();
                        } else if (position2 == shown.size() - 1 && shown.get(position2) == null && shown.size() > gridCount * 2) {
                            shown.clear();
                            if (clothes.size() > gridCount * 2) {
                                for (int i = 0; i < gridCount * 2 - 1; i++) {
                                    shown.add(clothes.get(i));
                                }
                                shown.add(null);
                                gridAdapter.notifyDataSetChanged();
                            }
                        } else if (shown.get(position2) != null) {
                            // The label is captured from the tapped cell, so the animation target
                            // and the text update refer to that cell.
                            final TextView areaView = (TextView) view.findViewById(R.id.tv_goods_area);
                            SingleChoiceDialog dialog = new SingleChoiceDialog(CleanGoodsListActivity.this, R.style.myDialogTheme);
                            dialog.setRegion(shown.get(position2).getRegion());
                            dialog.setOnRegionSelectedListener(new SingleChoiceDialog.OnRegionSelectedListener() {
                                @Override
                                public void onRegionSelected(final RadioButton button,final String text) {
                                    // Combines the outer row's order id with the tapped item, so
                                    // the update targets that item within its own order.
                                    updateClothesRegion(button, areaView,order.get_id().get$oid(), shown.get(position2), text);
                                }
                            });
                            dialog.show();
                        }
                    }
                });

                gridView.setAdapter(gridAdapter);
            }
        };
        emptyLayout.setAdapter(adapter);
        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row tap opens ForSaleActivity without passing data about the row.
                startActivity(new Intent(CleanGoodsListActivity.this,ForSaleActivity.class));
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout.init(this, refreshLayout);
    }

    @Override
    protected void autoRefresh() {
        // Shows the spinner, then takes the same reset-and-fetch path as a pull to refresh.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_empty_listview;
    }

    /**
     * pageIndex is incremented before updateLoadState, which therefore receives the next page
     * number and the size of the page just received. For example, a first page of 10 orders passes
     * (2, 10).
     */
    private void appendOrders(List<OrdersBean> orderList) {
        pageIndex++;
        orders.addAll(orderList);
        adapter.notifyDataSetChanged();
        int pageSize =orderList.size();
        emptyLayout.updateLoadState(pageIndex, pageSize);
    }

    @Override
    public void onLoadMore() {
        // Snapshots the generation. If onRefresh runs before this response arrives, the numbers
        // differ and the page is dropped, so a stale page neither lands in the cleared list nor
        // advances pageIndex.
        final int generation = requestGeneration;
        com.a.a.a_2.<LzyResponse<OrderListBean>>b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("status", "10,11")
                .params("needSort", 1)
                .execute(new JsonCallback<LzyResponse<OrderListBean>>(){
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<OrderListBean>> response) {
                        if (generation == requestGeneration) {
                            appendOrders(response.c().getData().getOrders());
                        }
                    }

                    @Override
                    public void a() {
                        super.a();
                        // Stops the refresh indicator that onRefresh or autoRefresh turned on.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe
    public void onEvent(UpDataListEvent event){
        // Only type 6 marks the list stale. The reload itself is deferred to onResume rather than
        // run from the event.
        if(event.getType()==6){
            needsRefresh=true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(needsRefresh){
            // The flag is cleared before reloading, so one event causes at most one reload.
            needsRefresh=false;
            refreshLayout .setRefreshing(true);
            onRefresh();
            d.a("刷新衣物盘整列表");
        }
    }
    @Override
    public void onRefresh() {
        // Incremented first so that responses still in flight are discarded. Then the page, the
        // list and the load state are reset before page 1 is fetched.
        requestGeneration++;
        pageIndex = 1;
        orders.clear();
        emptyLayout.reset();
        adapter.notifyDataSetInvalidated();
        onLoadMore();
        d.a("------>onRefresh");
    }

    private RelativeLayout rootLayout;

    /**
     * Posts the order id, the item id and the chosen region. In the a() override, a bubble's
     * callback writes the region into the bean and starts the animation, so the cell keeps its old
     * text until the animation ends. The b() override shows a closable dialog with the message
     * taken from response.d().
     */
    private void updateClothesRegion(final RadioButton button, final TextView areaView, String orderId, final ClothesBean clothes, final String text) {
        com.a.a.a_2
                .<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/updateClothesOnShelves")
                .tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothes.getCid().get$oid())
                .params("region",text)
                .execute(new ResponseCallback<LzyResponse<Void>>(this){

                    @Override
                    public void a(com.a.a.h.e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(CleanGoodsListActivity.this, "盘整成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c result) {
                                // The bean is updated before animating, because onAnimationEnd
                                // reads the region back from it to build the cell text.
                                clothes.setRegion(text);
                                animateClothesToArea(areaView,button,clothes);
                            }
                        });
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c("盘整失败", response.d().getMessage()).a(new b_2[]{
                                new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d popView, b_2 button) {
                                        dialog.a(null);
                                    }
                                })
                        }).a(CleanGoodsListActivity.this);
                    }

                });
    }

    /**
     * Receives the x and y from getPosTan on each frame; every animation writes into this one
     * array.
     */
    private float[] position=new float[2];

    /**
     * The API requirement covers setElevation, which lifts the label above the list.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void animateClothesToArea(final TextView areaView, RadioButton button, final ClothesBean clothes){

        final TextView view=new TextView(this);
        view.setText(button.getText());
        // A 100 by 100 pixel label is added at the root's top-left corner; only its translation
        // moves it.
        final RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(100,100);
        rootLayout.addView(view,lp);
        view.setElevation(35);

        int[] rootLoc=new int[2];
        rootLayout.getLocationInWindow(rootLoc);
        int[] buttonLoc=new int[2];
        button.getLocationInWindow(buttonLoc);
        int[] areaLoc=new int[2];
        areaView.getLocationInWindow(areaLoc);

        // Subtracting the root's window location converts to root coordinates. For example, a 60
        // by 40 button at window (300, 800) with the root at (0, 200) starts at (330, 620). The
        // end point is a fifth of the way across the area view's top edge.
        float startX=buttonLoc[0]-rootLoc[0]+button.getWidth()/2;
        float startY=buttonLoc[1]-rootLoc[1]+button.getHeight()/2;
        float toX=areaLoc[0]-rootLoc[0]+areaView.getWidth()/5;
        float toY=areaLoc[1]-rootLoc[1];

        Path path = new Path();
        path.moveTo(startX,  startY);
        // The control point sits at the horizontal midpoint but at the start height, so the label
        // curves rather than moving in a straight line.
        path.quadTo((startX+toX)/2, startY, toX,  toY);

        // Kept in a field that the update listener reads on every frame.
        pathMeasure=new PathMeasure(path,false);
        // 创建属性动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // Animates the distance along the path from 0 to its length over 500 ms at constant speed;
        // getPosTan turns each distance into a point.
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animation.getAnimatedValue();
                pathMeasure.getPosTan(animatorValue, position, null);
                view.setTranslationX(position[0]);
                view.setTranslationY(position[1]);
            }
        });
        valueAnimator.start();

        // Added after start, but still called at the end because the animation runs over later
        // frames.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removes the temporary label, then shows the new region and hanger code in the
                // tapped cell.
                rootLayout.removeView(view);
                areaView.setText(clothes.getRegion()+"-"+clothes.getHangerCode());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private PathMeasure pathMeasure;
}
