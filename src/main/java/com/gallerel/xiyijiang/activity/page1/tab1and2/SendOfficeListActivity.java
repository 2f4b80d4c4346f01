/*
 * Lists transferred clothing items page by page, either transfers out or transfers in, depending
 * on the title extra. initData maps the title and the shop type to a status code, and every
 * request sends that code with the current page index. Replies are appended to one shared list
 * shown through a CommonAdapter. onRefresh resets to page 1, clears the list and reloads, and
 * onFirstLoad starts it with the spinner on. Each row's time and remark are chosen by the same
 * title and shop type pair.
 */
package com.gallerel.xiyijiang.activity.page1.tab1and2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClotheListBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SendOfficeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {

    /**
     * Next page to request. onRefresh resets it to 1, and it grows by one after each reply is
     * appended.
     */
    private int pageIndex = 1;

    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;

    private List<ClothesBean> clothes;
    private CommonAdapter clothesAdapter;

    /**
     * Status sent with every request. It stays 0 when the title and shop type match none of the
     * four cases below.
     */
    private int statusType = 0;
    private String title;

    private ShopBean shop;

    private ClothesImageViewer imageLookHelper;

    @Override
    public int getLayoutId() {
        return R.layout.common_empty_listview;
    }

    @Override
    public void initView() {
        // Read in initView so the title is already set when initData maps it to a status and when
        // the adapter builds row text.
        title = (String) getIntent().getStringExtra("title");
        setTitleText(title + "记录");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {

        shop = ShopUtils.getShop(this);

        //按标题和门店类型确定查询状态
        if (title.equals("衣物转出") && shop.getShopType() == 2) {
            // For example, title "衣物转出" with shop type 2 sends status 5, while the same title with
            // shop type 1 sends 8.
            statusType = 5;
        } else if (title.equals("衣物转进") && shop.getShopType() == 2) {
            statusType = 9;
        } else if (title.equals("衣物转进") && shop.getShopType() == 1) {
            statusType = 6;
        } else if (title.equals("衣物转出") && shop.getShopType() == 1) {
            statusType = 8;
        }

        clothes = new ArrayList<>();

        imageLookHelper = new ClothesImageViewer(this);

        // Binds each entry of the shared clothes list. Rows read their fields from the nested bean
        // returned by item.getClothes(), not from item itself.
        clothesAdapter = new CommonAdapter<ClothesBean>(this, clothes, R.layout.item_send_office_list) {

            @Override
            public void convert(ViewHolder helper, ClothesBean item, int position) {

                // The strip is emptied before this row's thumbnails are added, so thumbnails from
                // an earlier bind of the same view do not remain.
                LinearLayout imgScrollLayout = (LinearLayout) helper.getView(R.id.ll_imgscroll);
                //取出衣服
                final ClothesBean clothesBean = item.getClothes();
                //取出图片
                imgScrollLayout.removeAllViews();
                List<FlawImgBwan> nameAllImg = clothesBean.getNameAllImg();

                //初始化图片
                for (int i = 0; i < nameAllImg.size(); i++) {

                    View view = View.inflate(SendOfficeListActivity.this, R.layout.item_img_scorll, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.img_pit);
                    TextView textView = (TextView) view.findViewById(R.id.img_pit_text);
                    textView.setText(nameAllImg.get(i).getName());
                    // Loaded without resizing, with the loading drawable shown until the image
                    // arrives and the error drawable on failure.
                    Picasso.with(context)
                            .load("https://images.shop.example/" + nameAllImg.get(i).getImg())
                            .placeholder(R.mipmap.ic_loading)
                            .error(R.mipmap.ic_load_error)
                            .into(imageView);

                    imgScrollLayout.addView(view);
                    // Captured per iteration so each thumbnail opens the viewer at its own
                    // position within this row's images.
                    final int index = i;

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageLookHelper.show(clothesBean, index);
                        }
                    });
                }

                helper.setText(R.id.tv_goods_name, "类型:" + clothesBean.getName());

                // Only transfer-in screens show the line with the shop the item came from.
                if (title.endsWith("转进")) {
                    helper.setVisibility(R.id.tv_goods_type, View.VISIBLE);
                    helper.setText(R.id.tv_goods_type, "原店:" + clothesBean.getBranchShopName());
                }

                // Picks the timestamp and note matching the same four title and shop type cases
                // used for statusType. A null note is shown as "无".
                if (title.equals("衣物转出") && shop.getShopType() == 2) {
                    helper.setText(R.id.tv_goods_time, "时间:" + DateUtils.formatDate(clothesBean.getOutStockToMainTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (clothesBean.getOutMainDesc() == null ? "无" : clothesBean.getOutMainDesc()));
                } else if (title.equals("衣物转进") && shop.getShopType() == 2) {
                    helper.setText(R.id.tv_goods_time, "时间:" + DateUtils.formatDate(clothesBean.getInStockToBranchTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (clothesBean.getInBranchDesc() == null ? "无" : clothesBean.getInBranchDesc()));
                } else if (title.equals("衣物转进") && shop.getShopType() == 1) {
                    helper.setText(R.id.tv_goods_time, "时间:" + DateUtils.formatDate(clothesBean.getInStockToMainTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (clothesBean.getInMainDesc() == null ? "无" : clothesBean.getInMainDesc()));
                } else if (title.equals("衣物转出") && shop.getShopType() == 1) {
                    helper.setText(R.id.tv_goods_time, "时间:" + DateUtils.formatDate(clothesBean.getOutStockToBranchTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (clothesBean.getOutBranchDesc() == null ? "无" : clothesBean.getOutBranchDesc()));
                }
            }
        };
        emptyLayout.setAdapter(clothesAdapter);

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        emptyLayout.bind(this, refreshLayout);
    }

    @Override
    protected void onFirstLoad() {
        // Shows the spinner before loading; the no-argument a override in onLoadMore's callback
        // turns it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Runs for each reply's items. pageIndex is increased before onPageLoaded is called, so after
     * the first page it passes 2 together with the number of items received.
     */
    private void appendClothes(List<ClothesBean> newItems) {
        pageIndex++;
        this.clothes.addAll(newItems);
        clothesAdapter.notifyDataSetChanged();
        int responseSize = newItems.size();
        emptyLayout.onPageLoaded(pageIndex, responseSize);
    }

    /**
     * Requests page pageIndex with statusType. The a override that takes a response appends the
     * reply's clothes. The no-argument a override calls super and then stops the refresh spinner.
     */
    @Override
    public void onLoadMore() {

        ((c) ((c) ((c) a_2.b("https://api.shop.example/shopacc/soa/appApi/getSendWashClothes").tag(this))
                .params("pageIndex", pageIndex, new boolean[0]))
                .params("status", statusType, new boolean[0]))
                .execute(new JsonCallback<LzyResponse<ClotheListBean>>() {
                    @Override
                    public void a(e<LzyResponse<ClotheListBean>> response) {
                        appendClothes(response.c().getData().getClothes());

                    }

                    @Override
                    public void a() {
                        super.a();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Order matters: the page and the list are reset before onLoadMore reads pageIndex, so a
        // refresh always requests page 1 into an empty list.
        pageIndex = 1;
        clothes.clear();
        emptyLayout.reset();
        clothesAdapter.notifyDataSetInvalidated();
        onLoadMore();
        d.a("------>onRefresh");
    }
}
