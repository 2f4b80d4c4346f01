/*
 * Shows a paged list of consolidation records with pull-to-refresh and load-more. onRefresh resets
 * pageIndex to 1 and clears the list, and each load posts pageIndex with a page size of 20. On
 * success the page is appended, pageIndex advances and the list view is told how many rows
 * arrived. onResume triggers a refresh each time the screen is shown, and tapping a row opens
 * ConsolidationRecordDetailActivity with that record's id, workers, day and clothes count.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ConsolidationRecordBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsolidationRecordListActivity extends BaseActivity implements MoreListView.OnMoreListViewListener,SwipeRefreshLayout.OnRefreshListener{

   private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;//listView部分
    private CommonAdapter commonAdapter; //listView部分
    /**
     * Backing list shared with the adapter. onRefresh clears it and each successful page is
     * appended, so it holds pages 1 through pageIndex-1.
     */
    private List<ConsolidationRecordBean.ListBean> consolidationRecordBeanList;
    /**
     * Rows from the most recent page only, or empty when the server returned no list; its size is
     * passed to loadMore.
     */
    List<ConsolidationRecordBean.ListBean> msgList;

    /**
     * Next page to request; it is 1 after a refresh and goes up by one after every successful
     * load.
     */
    private int pageIndex = 1;//listView部分

    @Override
    public int getLayoutId() {
        return R.layout.activity_consolidation_record_list;
    }

    @Override
    public void initUI() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        setToolBarTitle("盘整记录");
        consolidationRecordBeanList =new ArrayList<>();
        commonAdapter = new CommonAdapter<ConsolidationRecordBean.ListBean>(ConsolidationRecordListActivity.this, consolidationRecordBeanList, R.layout.item_list_consolidation_record) {
            @Override
            public void convert(ViewHolder helper, ConsolidationRecordBean.ListBean listBean) {
                String day = listBean.getDay();
                int clothesCount = listBean.getClothesCount();
                List<ConsolidationRecordBean.ListBean.WorkerListBean> workerList = listBean.getWorkerList();
                // Worker names are joined after the label with the enumeration comma, so workers
                // A, B and C give the label followed by A、B、C. An empty worker list leaves only
                // the label.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("操作人：");
                for (int i = 0; i < workerList.size(); i++) {
                    if(i==workerList.size()-1){
                        stringBuffer.append(workerList.get(i).getName());
                    }else{
                        stringBuffer.append(workerList.get(i).getName());
                        stringBuffer.append("、");
                    }

                }
                // The day is set only when present, while the count and worker line are set for
                // every row.
                if(!TextUtils.isEmpty(day)){
                    helper.setText(R.id.tv_time,day);
                }
                helper.setText(R.id.tv_number,"(共"+clothesCount+"件)");
                helper.setText(R.id.tv_person,stringBuffer.toString());
            }

        };
        mListView.setAdapter(commonAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions past the last loaded record are ignored, so taps on rows not backed by
                // data open nothing.
                if(position > consolidationRecordBeanList.size() - 1){
                    return;
                }
                ConsolidationRecordBean.ListBean listBean = consolidationRecordBeanList.get(position);
                Intent intent = new Intent(ConsolidationRecordListActivity.this,ConsolidationRecordDetailActivity.class);
                List<ConsolidationRecordBean.ListBean.WorkerListBean> workerList = listBean.getWorkerList();
                int clothesCount = listBean.getClothesCount();
                String day = listBean.getDay();
                intent.putExtra("tid",listBean.getId());
                // The worker list is passed as a Serializable extra, so its runtime list type and
                // its elements must be serializable.
                intent.putExtra("workerList",(Serializable)workerList);
                intent.putExtra("day",day);
                intent.putExtra("clothesCount",clothesCount);
                startActivity(intent);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent , R.color.colorAccent , R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The list view is given both this listener and the refresh layout for its load-more
        // handling.
        mListView.setOnMoreListViewListener(this, this.refreshLayout);
        // Shows the spinner at once; onFinish of each request turns it off.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen comes back to the front, so returning from the detail
        // screen reloads from page 1.
        onRefresh();
    }

    public void getclothesTidyList() {
        PostRequest request = OkGo.<LzyResponse<ConsolidationRecordBean>>post("https://gw.laundry-service.example/xyj-order/xyjacc/soa/clothesTidy/list")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("pageSize", 20);
        request.execute(new DialogCallback<LzyResponse<ConsolidationRecordBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<ConsolidationRecordBean>> response) {
                ConsolidationRecordBean consolidationRecordBean = response.body().getData();
                // A null list is treated as an empty page: nothing is appended, but pageIndex
                // still advances and loadMore gets a size of 0.
                if (consolidationRecordBean.getList() != null) {
                    msgList = consolidationRecordBean.getList();
                    consolidationRecordBeanList.addAll(msgList);
                } else {
                    msgList = new ArrayList<>();
                }
                pageIndex++;
                commonAdapter.notifyDataSetChanged();

                mListView.loadMore( pageIndex, msgList.size());

            }

            @Override
            public void onError(Response<LzyResponse<ConsolidationRecordBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On error pageIndex is not advanced, so the next load-more requests the same page
                // again.
                Toast.makeText(ConsolidationRecordListActivity.this, "获取列表失败：" + httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the spinner stops either way.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onLoadMoreList() {
        getclothesTidyList();
    }

    @Override
    public synchronized void onRefresh() {
        //更新
        pageIndex = 1;
        consolidationRecordBeanList.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }
}
