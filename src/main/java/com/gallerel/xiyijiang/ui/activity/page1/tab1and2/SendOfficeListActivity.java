/*
 * Shows a paged, pull-to-refresh list of clothing transfer records for the current shop. initData
 * turns the launching title and the saved shop type into a status code, and onLoadMoreList posts
 * that code with pageIndex. updateUi appends each returned page to clothList and advances
 * pageIndex. onRefresh resets the counter and the list before asking for page one, and loadData
 * starts that cycle with the spinner shown. The row adapter picks its time and remark fields by
 * the same title and shop type pairs as the status choice, so the two must be changed together.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab1and2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClotheListBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SendOfficeListActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Next page to request: it starts at 1, onRefresh sets it back to 1, and it grows only after a
     * page arrives.
     */
    private int pageIndex = 1;
    private EmptyLayout mListView;
    private SwipeRefreshLayout refreshLayout;
    private List<ClothesBean> clothList;
    private DialogNameView dialogView;
    private CommonAdapter commonAdapter;
    private String title;
    /**
     * Sent as the request's status parameter; it stays 0 when the title and shop type match none
     * of the four pairs in initData.
     */
    private int status = 0;
    private ShopBean shopBean;

    @Override
    public int getLayoutId() {
        return R.layout.common_empty_listview;
    }

    @Override
    public void initUI() {
        // The title extra drives the toolbar text, the status code and the row contents, so it is
        // read here before initData runs.
        title = getIntent().getStringExtra("title");
        setToolBarTitle(title + "记录");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        shopBean = AppUtils.getShopBean(SendOfficeListActivity.this);
        // Each of four title and shop type pairs maps to one status value; for example, title
        // "衣物转进" with shop type 1 gives status 6.
        if (title.equals("衣物转出") && shopBean.getShopType() == 2) {//分店转出
            status = 5;
        } else if (title.equals("衣物转进") && shopBean.getShopType() == 2) {//分店转进
            status = 9;
        } else if (title.equals("衣物转进") && shopBean.getShopType() == 1) {//总店转进
            status = 6;
        } else if (title.equals("衣物转出") && shopBean.getShopType() == 1) {//总店转出
            status = 8;
        }
        clothList = new ArrayList<>();
        dialogView = new DialogNameView(this);
        commonAdapter = new CommonAdapter<ClothesBean>(SendOfficeListActivity.this, clothList, R.layout.item_send_office_list) {
            @Override
            public void convertPosition(ViewHolder helper, ClothesBean bean, int position) {
                LinearLayout iLImgScorll = helper.getView(R.id.ll_imgscroll);
                // Rows show the object nested under getClothes() in each list entry, not the entry
                // itself.
                final ClothesBean item = bean.getClothes();
                // Rows are reused, so thumbnails left by an earlier item are removed before this
                // item's images are added.
                iLImgScorll.removeAllViews();
                final List<FlawImgBwan> imgListName = item.getNameAllImg();
                for (int i = 0; i < imgListName.size(); i++) {
                    final View itemView = View.inflate(SendOfficeListActivity.this, R.layout.item_img_scorll, null);
                    final ImageView imgView = (ImageView) itemView.findViewById(R.id.img_pit);
                    TextView imgPitText = (TextView) itemView.findViewById(R.id.img_pit_text);
                    imgPitText.setText(imgListName.get(i).getName());
                    Picasso.with(mContext)
                            .load("https://images.laundry.example/" + imgListName.get(i).getImg())
                            .placeholder(R.mipmap.ic_loading)
                            .error(R.mipmap.ic_load_error)
                            .into(imgView);
                    iLImgScorll.addView(itemView);
                    // Copies the loop index into a final local so that each click listener opens
                    // the dialog at its own image position.
                    final int imgi = i;
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.show(item, imgi, 0, 0);
                        }
                    });
                }

                helper.setText(R.id.tv_goods_name, "类型:" + item.getName());
                // The origin shop line is shown only for titles ending in "转进".
                if (title.endsWith("转进")) {
                    helper.setVisibility(R.id.tv_goods_type, View.VISIBLE);
                    helper.setText(R.id.tv_goods_type, "原店:" + item.getBranchShopName());
                }
                // Uses the same four pairs as initData, so each status reads its own time and
                // remark fields; a null remark prints "无".
                if (title.equals("衣物转出") && shopBean.getShopType() == 2) {
                    //分店转出
                    helper.setText(R.id.tv_goods_time, "时间:" + ToolsUtils.getData(item.getOutStockToMainTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (item.getOutMainDesc() != null ? item.getOutMainDesc() : "无"));
                } else if (title.equals("衣物转进") && shopBean.getShopType() == 2) {
                    //分店转进
                    helper.setText(R.id.tv_goods_time, "时间:" + ToolsUtils.getData(item.getInStockToBranchTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (item.getInBranchDesc() != null ? item.getInBranchDesc() : "无"));
                } else if (title.equals("衣物转进") && shopBean.getShopType() == 1) {
                    //总店转进
                    helper.setText(R.id.tv_goods_time, "时间:" + ToolsUtils.getData(item.getInStockToMainTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (item.getInMainDesc() != null ? item.getInMainDesc() : "无"));
                } else if (title.equals("衣物转出") && shopBean.getShopType() == 1) {
                    //总店转出
                    helper.setText(R.id.tv_goods_time, "时间:" + ToolsUtils.getData(item.getOutStockToBranchTime().get$date()));
                    helper.setText(R.id.tv_goods_remark, "备注:" + (item.getOutBranchDesc() != null ? item.getOutBranchDesc() : "无"));
                }
            }
        };

        mListView.setAdapter(commonAdapter);

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // This activity is both listener: a swipe calls onRefresh and the list's load-more calls
        // onLoadMoreList.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    @Override
    protected void loadData() {
        // Shows the spinner before the first request; onFinish hides it once the call ends.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    private void updateUi(List<ClothesBean> orders) {
        // Advances the page before the list is given the new page number and the count of rows
        // that came back.
        pageIndex++;
        clothList.addAll(orders);
        commonAdapter.notifyDataSetChanged();
        int size = orders.size();
        mListView.loadMore(pageIndex, size);
    }

    @Override
    public void onLoadMoreList() {
        // Posts the current pageIndex and status; the request is tagged with this activity.
        OkGo.<LzyResponse<ClotheListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getSendWashClothes")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("status", status)
                .execute(new JsonCallback<LzyResponse<ClotheListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<ClotheListBean>> response) {
                        updateUi(response.body().getData().getClothes());
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and failure, so the spinner stops
                        // either way.
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets paging, data and list state before fetching page one, so a refresh replaces the
        // rows instead of appending to them.
        pageIndex = 1;
        clothList.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }
}
