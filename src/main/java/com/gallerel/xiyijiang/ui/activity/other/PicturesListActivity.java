/*
 * Shows a paged list of photo tasks from the server, with pull-to-refresh, load-more and a count
 * of orders still waiting for photos. initUI builds the row adapter over orderList and wires the
 * listeners, and initData starts the first load through onRefresh. onRefresh resets pageIndex to
 * 1, bumps refreshGeneration and sends both the list request and the count request. Each list
 * response goes through a wrapper that drops it if a newer refresh has started, then to the shared
 * jsonCallback, which clears the list on page 1 and appends through updateUi. A row's button opens
 * CameraXOrderActivity, and a RESULT_OK return from it triggers a refresh.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.PhotoStatisticBean;
import com.gallerel.xiyijiang.bean.PicturesListBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.CameraXOrderActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PicturesListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnMoreListViewListener {


    private TextView tv_statistics;
    /**
     * Next page to request: updateUi increments it after each page is appended, so a value of 1
     * means the next response replaces the list. Example: refresh sets 1, the first response
     * appends and leaves 2, and a load-more then asks for page 2.
     */
    private int pageIndex = 1;
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    private List<PicturesListBean.ListBean> orderList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Incremented on every refresh; each list request captures the value current when it was sent,
     * so responses to requests sent before a later refresh are ignored.
     */
    private int refreshGeneration;

    @Override
    public void initUI() {
        orderList = new ArrayList<>();
        tv_statistics = findViewById(R.id.tv_statistics);
        refreshLayout = findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        tv_statistics.setVisibility(View.VISIBLE);
        // The adapter shares the orderList instance, so every change to orderList must be followed
        // by a notify call for the rows to update.
        commonAdapter = new CommonAdapter<PicturesListBean.ListBean>(this, orderList, R.layout.item_picturelist) {
            @Override
            public void convert(ViewHolder helper, final PicturesListBean.ListBean item) {
                helper.setText(R.id.tv_orderNo, "单号：" + item.getOrderNo());
                String contact = item.getContact();
                String phone = item.getPhone();
                StringBuffer stringBuffer=new StringBuffer();
                // Joins contact and phone with "/" only when contact is non-empty and phone is
                // non-null: "A" and "1" give "A/1", while a null contact with phone "1" gives "1".
                if (contact!=null&&contact.length()>0){
                    stringBuffer.append(contact);
                }
                if (phone!=null){
                    if (stringBuffer.length()>0&&contact!=null&&contact.length()>0){
                        stringBuffer.append("/");
                    }
                    stringBuffer.append(phone);
                }
                helper.setText(R.id.tv_contact,stringBuffer.toString());
                // A missing or unreadable createTime shows an empty time instead of breaking the
                // whole row.
                try {
                    helper.setText(R.id.tv_time, "请求时间：" + ToolsUtils.getData(item.getCreateTime().get$date()));
                } catch (Exception e) {
                    helper.setText(R.id.tv_time, "请求时间：");
                }

                helper.setOnClickListener(R.id.btn_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PicturesListActivity.this, CameraXOrderActivity.class);
                        intent.putExtra("orderId", item.getOrderId().get$oid());
                        intent.putExtra("taskId", item.get_id().get$oid());
                        intent.putExtra("orderNo", item.getOrderNo());
                        // createTime is optional here, unlike the ids above, which are read
                        // without a null check.
                        if (item.getCreateTime() != null) {
                            intent.putExtra("createTime", item.getCreateTime().get$date());
                        }
                        // Request code 4 is the one onActivityResult checks before refreshing.
                        startActivityForResult(intent, 4);
                    }
                });
            }
        };
        mListView.setAdapter(commonAdapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }


    @Override
    public void initData() {
        setToolBarTitle("拍照任务");
        // Calling onRefresh directly does not show the spinner, so it is turned on first; the
        // request's onFinish turns it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pictures_listview;
    }

    @Override
    public void onRefresh() {
        // The generation must change before onLoadMoreList runs so the new request captures the
        // new value.
        refreshGeneration++;
        pageIndex = 1;
        onLoadMoreList();
        // The count request runs alongside the list request and is not generation-checked.
        countToBePhotoOrder();
    }

    /**
     * Receives only the successes that the wrapper in onLoadMoreList forwards for the current
     * generation.
     */
    JsonCallback<LzyResponse<PicturesListBean>> jsonCallback = new JsonCallback<LzyResponse<PicturesListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<PicturesListBean>> response) {
            // Drops responses that arrive once the activity is finishing, so views are not updated
            // after it closes.
            if (PicturesListActivity.this == null || PicturesListActivity.this.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17 on, hence the version check before calling it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && PicturesListActivity.this.isDestroyed()) {
                return;
            }
            // pageIndex is still 1 only for the first response after a refresh, so that response
            // replaces the old rows instead of adding to them.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            updateUi(response.body().getData().getList());
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onLoadMoreList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("pageIndex", pageIndex);
        final int generation = refreshGeneration;
        OkGo.<LzyResponse<PicturesListBean>>post(Urls.URL_photoTask_getPhotoOrderList)
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<LzyResponse<PicturesListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<PicturesListBean>> response) {
                        if (generation == refreshGeneration) {
                            jsonCallback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success, failure or a skipped stale response, so the spinner
                        // always stops.
                        refreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Appends one page and advances pageIndex; it assumes the list in the response is non-null.
     */
    private void updateUi(List<PicturesListBean.ListBean> ordersBeen) {
        pageIndex++;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        int size = ordersBeen.size();
        // Passes the already incremented page number and this page's item count to the list view's
        // load-more handling.
        mListView.loadMore(pageIndex, size);
        OkLogger.i("-->加载结束");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the photo screen reloads the list and the count.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * 统计待拍照订单个数
     */
    private void countToBePhotoOrder() {
        OkGo.<LzyResponse<MessageBean>>post(Urls.URL_photoTask_countToBePhotoOrder).tag(this)
                .execute(new JsonCallback<LzyResponse<MessageBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                        MessageBean data = response.body().data;
                        int count = data.getCount();
                        tv_statistics.setText("待拍照订单：" + count + "个");
                        // Publishes the count on the default EventBus so other subscribers can
                        // show it; the second value is always 0 here.
                        EventBus.getDefault().post(new PhotoStatisticBean(count, 0));
                    }

                    @Override
                    public void onError(Response<LzyResponse<MessageBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // The error text comes from the failed response; the count label changes
                        // to a retry hint only when the user presses the close button.
                        DialogUtils.showMessageDialog(PicturesListActivity.this, R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                tv_statistics.setText("查询失败,请刷新");
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }
}
