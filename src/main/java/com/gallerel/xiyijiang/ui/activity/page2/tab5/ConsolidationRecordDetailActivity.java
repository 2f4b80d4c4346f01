/*
 * Shows the garments logged under one consolidation record (the intent's tid) for one day, as a
 * paged, pull-to-refresh list that can be filtered by worker. initData reads the intent extras,
 * puts an entry with an empty employeeId at the front of workerList and builds the row adapter. It
 * then calls onRefresh, which resets the shared pageIndex and backing list and fetches page one
 * through getclothesTidyDayList. Load-more calls fetch later pages using the same pageIndex and
 * workerId. Row actions (updateLog, addRemark, removeLog) and picking a worker in the popup all
 * end in onRefresh, so the list is always reloaded from page one.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ConsolidationRecordBean;
import com.gallerel.xiyijiang.bean.ConsolidationRecordDetailBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.ExpandableTextView;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Both listener roles lead to the same fetch: the MoreListView load-more callback calls
 * getclothesTidyDayList directly, and the SwipeRefreshLayout callback resets paging first.
 */
public class ConsolidationRecordDetailActivity extends BaseActivity  implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener  {
    private TextView tv_person;
    private EmptyLayout mListView;
    /**
     * Next page to request, starting at 1. onRefresh resets it, and each successful page fetch
     * increments it.
     */
    private int pageIndex = 1;
    /**
     * Backing list handed to commonAdapter. onRefresh clears it and each successful fetch appends
     * to it, so rows from different pages accumulate in request order.
     */
    private List<ConsolidationRecordDetailBean.ListBean> consolidationRecordDetailBeans;
    private CommonAdapter commonAdapter;
    /**
     * Measured width of ll, used as the popup width so the dropdown lines up with the filter bar.
     */
    private  int width;

    private LinearLayout ll;
    private LinearLayout ll_select;
    private TextView tv_number;
    private TextView tv_time;
    private String tid;
    private String day;
    /**
     * Selected worker filter. The empty string means no filter, and getclothesTidyDayList then
     * leaves the parameter out. It starts as "" so the equals check in BeanRecyclerAdapter never
     * sees null and the first popup entry is highlighted.
     */
    private String workerId = "";
    /**
     * Workers passed in by the caller, plus the entry that initData inserts at index 0. The popup
     * adapter indexes this same list.
     */
    private List<ConsolidationRecordBean.ListBean.WorkerListBean> workerList;
    private LinearLayout view;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Garment total from the intent. removeLog lowers it locally after each successful removal.
     */
    private int clothesCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consolidation_record_detail;
    }
    @Override
    public void initUI() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tv_time =(TextView) findViewById(R.id.tv_time);
        tv_number = (TextView) findViewById(R.id.tv_number);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        ll_select = (LinearLayout)findViewById(R.id.ll_select);
        ll = (LinearLayout) findViewById(R.id.ll);
        tv_person = (TextView)findViewById(R.id.tv_person);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ll.post(new Runnable() {
            @Override
            public void run() {
                 width =  ll.getMeasuredWidth();
                OkLogger.i("width"+width);
            }
        });
    }

    @Override
    public void initData() {
        setToolBarTitle("记录详情");
        tid = getIntent().getStringExtra("tid");
        // Cast of the serializable extra. The list is changed in place on the next lines, so it
        // must be a mutable list.
        workerList = (List<ConsolidationRecordBean.ListBean.WorkerListBean>) getIntent().getSerializableExtra("workerList");
        // Placeholder worker with an empty employeeId. Choosing it sets workerId to "", which
        // getclothesTidyDayList treats as no filter. Because it sits at index 0, every real worker
        // moves down one position in the popup.
        ConsolidationRecordBean.ListBean.WorkerListBean workerListBean = new ConsolidationRecordBean.ListBean.WorkerListBean();
        workerListBean.setEmployeeId("");
        workerListBean.setName("全部");
        workerList.add(0,workerListBean);
        day = getIntent().getStringExtra("day");
        // Defaults to 0 when the caller sends no count. The header then reads "共0件" until removals
        // make it negative.
        clothesCount = getIntent().getIntExtra("clothesCount",0);
        tv_time.setText(day);
        tv_number.setText("共" + clothesCount + "件");
        consolidationRecordDetailBeans = new ArrayList<>();
        // Binds one ConsolidationRecordDetailBean.ListBean row. Each branch below sets both
        // visibility and content, so every row is drawn from its own data and nothing is carried
        // over from another row.
        commonAdapter = new CommonAdapter<ConsolidationRecordDetailBean.ListBean>(this, consolidationRecordDetailBeans, R.layout.item_consolidation_record_detail) {
            @Override
            public void convert(ViewHolder helper, ConsolidationRecordDetailBean.ListBean listBean) {
                ConsolidationRecordDetailBean.ListBean.ClothInfoBean clothInfoBean =  listBean.getClothInfo();
                String name = clothInfoBean.getName();
                List<String> remarks = listBean.getRemarks();
                String workerName = listBean.getWorkerName();
                helper.setText(R.id.tv_clothes_name, name);
                helper.setText(R.id.tv_clothes_person, "操作人："+workerName);
                ExpandableTextView expandableTextView = (ExpandableTextView) helper.getView(R.id.expanded_text);
                 // Remark text width is the screen width minus 134dp, given to initWidth so the
                 // view can work out its two-line cut. Example: a 1080px screen at density 3 gives
                 // 134dp = 402px (402 + 0.5 truncated), so the width is 678px.
                 int screenWidth = ConsolidationRecordDetailActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                int textWidth = screenWidth - dp2px(ConsolidationRecordDetailActivity.this, 134);
                expandableTextView.initWidth(textWidth);
                expandableTextView.setMaxLines(2);
                expandableTextView.setHasAnimation(true);
                expandableTextView.setCloseInNewLine(false);
                expandableTextView.setOpenSuffixColor(getResources().getColor(R.color.colorAccent));
                expandableTextView.setCloseSuffixColor(getResources().getColor(R.color.colorAccent));
                // The button label follows the remark count, and the click handler below uses the
                // same count: one remark leads to updateLog, more than one leads to addRemark, and
                // none shows "添加备注".
                if(remarks != null && remarks.size() != 0) {
                    if(remarks.size() == 1){
                        helper.setText(R.id.tv_beizhu, "修改备注");
                    }else {
                        helper.setText(R.id.tv_beizhu, "追加备注");
                    }
                    // Joins the remarks with "/" between items and none at the end. ["a","b","c"]
                    // becomes "a/b/c", and a single remark is shown unchanged.
                    StringBuffer beizhu = new StringBuffer();
                    for(int i=0;i<remarks.size();i++){
                        String s = remarks.get(i);
                        if(i<remarks.size()-1){
                            beizhu.append(s);
                            beizhu.append("/");
                        }else {
                            beizhu.append(s);
                        }
                    }
                    expandableTextView.setOriginalText(beizhu.toString());
                }else {
                    helper.setText(R.id.tv_beizhu, "添加备注");
                    expandableTextView.setOriginalText("");
                }
                // A washing mark is shown only when it has exactly 9 characters, split 5/1/3.
                // "123456789" fills the three fields with "12345", "6" and "789". An empty mark or
                // any other length hides ll_washcode.
                String washcode = clothInfoBean.getWashingMark();
                if (!TextUtils.isEmpty(washcode)) {
                    if (washcode.length() == 9) {
                        helper.setVisibility(R.id.ll_washcode, View.VISIBLE);
                        helper.setText(R.id.tv_washcode1, washcode.substring(0, 5));
                        helper.setText(R.id.tv_washcode2, washcode.substring(5, 6));
                        helper.setText(R.id.tv_washcode3, washcode.substring(6, 9));
                    }else {
                        helper.setVisibility(R.id.ll_washcode, View.GONE);
                    }
                }else {
                    helper.setVisibility(R.id.ll_washcode, View.GONE);
                }
                int state  = clothInfoBean.getStatus();
                // Made visible first so each status branch only needs to set text and background.
                // Any status not listed falls to the else branch and hides the label.
                helper.setVisibility(R.id.tv_clothe_state,View.VISIBLE);
                if(state == 3)  //3待钉码 4待挂牌 10待上架 11待签收
                {
                    helper.setText(R.id.tv_clothe_state,"待钉码");
                    helper.setBackground(R.id.tv_clothe_state,R.drawable.shape_query_consolidation_icon_blue);
                }else if(state == 4){
                    helper.setText(R.id.tv_clothe_state,"待挂牌");
                    helper.setBackground(R.id.tv_clothe_state,R.drawable.shape_query_consolidation_icon_yellow);
                }else if(state == 10){
                    helper.setText(R.id.tv_clothe_state,"待上架");
                    helper.setBackground(R.id.tv_clothe_state,R.drawable.shape_query_consolidation_icon_yellow);
                } else if (state == 11) {
                    helper.setText(R.id.tv_clothe_state,"待签收");
                    helper.setBackground(R.id.tv_clothe_state,R.drawable.shape_query_consolidation_icon_yellow);
                }else {
                    helper.setVisibility(R.id.tv_clothe_state,View.GONE);
                }
                String region = clothInfoBean.getRegion();
                String hangerCode = clothInfoBean.getHangerCode();
                int hangerType = clothInfoBean.getHangerType();
                // A non-empty hangerCode makes tv_hanger visible, and hangerType picks its prefix:
                // 1, 2 and 4 print the code as given, and 3 rebuilds it around the pickup code.
                if (!TextUtils.isEmpty(hangerCode)) {
                    helper.setVisibility(R.id.tv_hanger,View.VISIBLE);
                    switch (hangerType) {
                        case 1:
                            helper.setText(R.id.tv_hanger, "贴牌: " + hangerCode);
                            break;
                        case 2:
                            helper.setText(R.id.tv_hanger, "挂点: " + hangerCode);
                            break;
                        case 3:
                            // For hanger type 3 the code splits into the pickup code, a number
                            // part and a tail. With getCode "123" and clothNums 12, groupLength is 2
                            // + 3 = 5, so "1231203" becomes "123  12-03". When only two characters
                            // follow the pickup code, the last one is split off instead, so
                            // "12345" becomes "123  4-5". With fewer than two extra characters the
                            // builder stays empty.
                            StringBuilder stringBuilder = new StringBuilder();
                            String getCode = listBean.getGetCode();
                            if (getCode != null) {
                                // clothNums is turned into a string only so that its digit count
                                // can be used as the width of the middle group.
                                String clothNums = listBean.getClothNums() + "";
                                helper.setVisibility(R.id.tv_hanger,View.VISIBLE);
                                // Clears the label before the formatted text is built, and it is
                                // set again right after.
                                helper.setText(R.id.tv_hanger,  "");

                                int groupLength = clothNums.length() + getCode.length();
                                // diffLength counts the characters of hangerCode beyond the pickup
                                // code, and it picks which split is used. The substrings assume
                                // hangerCode begins with getCode and is long enough to reach
                                // groupLength.
                                int diffLength = hangerCode.length() - getCode.length();
                                if(diffLength == 2) {
                                    stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                    stringBuilder.append("  ");
                                    stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                    stringBuilder.append("-");
                                    stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                                }else if(diffLength > 2){
                                        stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                        stringBuilder.append("  ");
                                        stringBuilder.append(hangerCode.substring(getCode.length(),groupLength ));
                                        stringBuilder.append("-");
                                        stringBuilder.append(hangerCode.substring(groupLength));
                                    }

                                helper.setText(R.id.tv_hanger, "白牌: " + stringBuilder);
                            } else {
                                helper.setVisibility(R.id.tv_hanger,View.GONE);
                            }

                            break;
                        case 4:
                            helper.setText(R.id.tv_hanger, "挂牌: " + hangerCode);
                            break;
                        default:
                            break;
                    }
                } else {
                    helper.setVisibility(R.id.tv_hanger,View.GONE);
                    helper.setText(R.id.tv_hanger, "");
                }
                if (!TextUtils.isEmpty(region)) {
                    helper.setVisibility(R.id.tv_partition, View.VISIBLE);
                    helper.setText(R.id.tv_partition, "分区：" + region);
                } else {
                    helper.setVisibility(R.id.tv_partition, View.GONE);
                }
                // ll_content1 hides only when both region and hangerCode are empty. If either one
                // is present, the container stays and its own child carries the value.
                if(TextUtils.isEmpty(region) && TextUtils.isEmpty(hangerCode)){
                    helper.setVisibility(R.id.ll_content1,View.GONE);
                }else {
                    helper.setVisibility(R.id.ll_content1,View.VISIBLE);
                }
                // The remove button looks active for employee roles 1, 2 and 3, or when the
                // logged-in employeeId matches the row's worker. This is the same test the
                // tv_yichu click handler applies, so the look matches whether a tap does anything.
                ShopBean shopBean = AppUtils.getShopBean(ConsolidationRecordDetailActivity.this);
                String employeeId = (String)SPUtils.get(ConsolidationRecordDetailActivity.this, "employeeId", "");
                if(shopBean.getEmployeeRole() == 1
                        ||shopBean.getEmployeeRole() == 2
                        ||shopBean.getEmployeeRole() == 3 || employeeId.equals(listBean.get_id().getWorkerId())){
                    helper.setBackground(R.id.tv_yichu,R.drawable.bg_red_stoke_5);
                    helper.setTextColor(R.id.tv_yichu, Color.parseColor("#666666"));
                }else {
                    helper.setBackground(R.id.tv_yichu,R.drawable.bg_gray_5);
                    helper.setTextColor(R.id.tv_yichu, Color.parseColor("#ffffff"));
                }
                // This block sets the background and text colour of tv_beizhu. Only the worker
                // who logged the item gets the blue remark button.
                if(employeeId.equals(listBean.get_id().getWorkerId())){
                    helper.setBackground(R.id.tv_beizhu,R.drawable.bg_blue_stoke_5);
                    helper.setTextColor(R.id.tv_beizhu, Color.parseColor("#666666"));
                }else {
                    helper.setBackground(R.id.tv_beizhu,R.drawable.bg_gray_5);
                    helper.setTextColor(R.id.tv_beizhu, Color.parseColor("#ffffff"));
                }
                helper.setOnClickListener(R.id.tv_beizhu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // employeeId is read again at click time rather than reused from binding.
                        // A tap from any other worker opens no dialog.
                        String employeeId = (String)SPUtils.get(ConsolidationRecordDetailActivity.this, "employeeId", "");
                        if(employeeId.equals(listBean.get_id().getWorkerId())) {
                            DialogUtils.showClothesNoteDialog(ConsolidationRecordDetailActivity.this, new DialogUtils.MyEditTextDialogInterface() {
                                @Override
                                public void determine(Dialog dialog, String text) {
                                    dialog.dismiss();
                                    // Remarks are handled by count. With exactly one remark,
                                    // updateLog replaces it by its rid. With more than one,
                                    // addRemark appends to the item's cid for the item's day,
                                    // which comes from createTime formatted as yyyy-MM-dd in the
                                    // device time zone.
                                    if (listBean.getRemarks() != null && listBean.getRemarks().size() != 0) {
                                        if (listBean.getRemarks().size() == 1) {
                                            updateLog(listBean.getRid(),text);
                                        }else {//追加备注
                                            long createTime = listBean.getCreateTime();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            addRemark(listBean.get_id().getCid(),sdf.format(createTime),text);
                                        }
                                    }
                                }
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
                // Tapping the row body opens the order screen for this garment's orderId, with
                // shop values hidden.
                helper.setOnClickListener(R.id.rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConsolidationRecordDetailActivity.this, OrderDeterMineActivity.class);
                        intent.putExtra("showShopValue", false);
                        intent.putExtra("orderId", listBean.getOrderId());
                        startActivity(intent);
                    }
                });
                // Roles 1 to 3 can remove any row. Other employees can remove only rows logged
                // under their own employeeId, and a tap on anyone else's row does nothing.
                helper.setOnClickListener(R.id.tv_yichu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopBean shopBean = AppUtils.getShopBean(ConsolidationRecordDetailActivity.this);
                        String employeeId = (String)SPUtils.get(ConsolidationRecordDetailActivity.this, "employeeId", "");
                        if(shopBean.getEmployeeRole() == 1
                                ||shopBean.getEmployeeRole() == 2
                                ||shopBean.getEmployeeRole() == 3){
                            removeLog(listBean.getCid());
                        }else {
                            if(employeeId.equals(listBean.get_id().getWorkerId())){
                                removeLog(listBean.getCid());
                            }
                        }

                    }
                });
            }
        };
        // Wires the adapter and both listeners, then shows the spinner and loads page one straight
        // away. The fetch's onFinish turns the spinner off again.
        mListView.setAdapter(commonAdapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorAccent,R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this,refreshLayout);
        refreshLayout.setRefreshing(true);
        onRefresh();
        // Tapping the filter bar opens the worker dropdown.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }
    /**
     * Kept as a field so the item click in BeanRecyclerAdapter can dismiss it. showPopupWindow
     * builds a new one each time it opens.
     */
    private PopupWindow personPopwindow;
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.person_popwindow, null);
        // Measured again when the popup opens so its width matches ll at that moment, even if the
        // onStart value was read earlier.
        width =  ll.getMeasuredWidth();
        // The popup is created focusable and outside-touchable, and it is given a background
        // drawable below, so taps outside it close it.
        personPopwindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        personPopwindow.setContentView(contentView);
        personPopwindow.setOutsideTouchable(true);
        RecyclerView recycler_view = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(mLinearLayoutManager);
        // Gives the adapter the shared workerList, including the placeholder at index 0, so
        // position 0 always means all workers.
        BeanRecyclerAdapter beanRecyclerAdapter = new BeanRecyclerAdapter(this,workerList);
        recycler_view.setAdapter(beanRecyclerAdapter);
        personPopwindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchors the dropdown directly below ll_select.
        personPopwindow.showAsDropDown(ll_select);

    }

    /**
     * Requests one page of 20 items for tid at the current pageIndex, with workerId only when a
     * worker is selected. The request is tagged with the activity. On success the items are
     * appended, pageIndex advances, and loadMore receives the new index and the number of items
     * just received.
     */
    public void getclothesTidyDayList() {
        HttpParams params = new HttpParams();
        // Null or empty both mean unfiltered, so the parameter is omitted.
        if(workerId != null && workerId.length()>0) {
            params.put("workerId", workerId);
        }
        params.put("pageIndex",pageIndex);
        params.put("tid", tid);
        params.put("pageSize",20);

        OkGo.<LzyResponse<ConsolidationRecordDetailBean>>post("https://gw.laundry.example/order/acc/soa/clothesTidy/dayList")
                .tag(this)
                .params(params)
                .execute(new DialogCallback<LzyResponse<ConsolidationRecordDetailBean>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<ConsolidationRecordDetailBean>> response) {
                        ConsolidationRecordDetailBean recordBeans = response.body().getData();
                        List<ConsolidationRecordDetailBean.ListBean> msgList;
                        // A null list counts as an empty page. msgList still gets a value so that
                        // loadMore receives 0 instead of failing.
                        if(recordBeans.getList() != null) {
                             msgList = recordBeans.getList();
                            consolidationRecordDetailBeans.addAll(msgList);
                        }else {
                             msgList = new ArrayList<>();
                        }
                        // Incremented on every success, even for an empty page. After the first
                        // refresh it is 2, so the next load-more asks for page 2.
                        pageIndex = pageIndex + 1;
                        commonAdapter.notifyDataSetChanged();
                        mListView.loadMore(pageIndex, msgList.size());
                    }

                    @Override
                    public void onError(Response<LzyResponse<ConsolidationRecordDetailBean>> response) {
                        // Failures only show a toast, and rows that are already loaded stay on
                        // screen.
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(ConsolidationRecordDetailActivity.this, "获取列表失败：" + error.getInfo(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
    /**
     * Appends a remark to garment cid for the given yyyy-MM-dd day. On success the whole list is
     * reloaded through onRefresh so the new remark appears.
     */
    public void addRemark(String cid, String day, String remark) {
        OkGo.<LzyResponse<String>>post("https://gw.laundry.example/order/acc/soa/clothesTidy/addRemark")
                .tag(this)
                .params("cid", cid)
                .params("day", day)
                .params("remark", remark)
                .execute(new DialogCallback<LzyResponse<String>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        onRefresh();
                    }
                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        super.onError(response);
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(ConsolidationRecordDetailActivity.this, "更新失败：" + error.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Replaces the remark identified by id, which is the row's rid. Used only when the row has
     * exactly one remark, and a success reloads the list from page one.
     */
    public void updateLog(String id, String remark) {
        OkGo.<LzyResponse<Void>>post("https://gw.laundry.example/order/acc/soa/clothesTidy/updateLog")
                .tag(this)
                .params("id", id)
                .params("remark", remark)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        onRefresh();
                    }
                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(ConsolidationRecordDetailActivity.this, "更新失败：" + error.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
    /**
     * Removes garment cid from the record. On success the list is reloaded and clothesCount is
     * lowered locally, so the header changes, for example from "共12件" to "共11件", without the count
     * being fetched again.
     */
    public void removeLog(String cid) {
        OkGo.<LzyResponse<Void>>post("https://gw.laundry.example/order/acc/soa/clothesTidy/removeLog")
                .tag(this)
                .params("cid", cid)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        onRefresh();
                        clothesCount--;
                        tv_number.setText("共"+clothesCount+"件");
                    }
                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(ConsolidationRecordDetailActivity.this, "移除失败：" + error.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
    @Override
    public void onLoadMoreList() {
        getclothesTidyDayList();
    }
    /**
     * Converts dp to pixels by adding 0.5, or -0.5 for negative input, before int truncation,
     * which rounds to the nearest pixel on both sides of zero. Example: 134dp at density 2.75 is
     * 368.5, plus 0.5 gives 369.0, so the result is 369.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        float f;
        if (dpValue < 0.0F) {
            f = -0.5F;
        } else {
            f = 0.5F;
        }
        return (int) (dpValue * scale + f);
    }

    @Override
    public synchronized void onRefresh() {
        pageIndex = 1;
        consolidationRecordDetailBeans.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    /**
     * Lists the workers in the dropdown. It reads the activity's workerId to highlight the current
     * choice and writes it when an entry is tapped.
     */
    public class BeanRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<ConsolidationRecordBean.ListBean.WorkerListBean> mDatas;

        public BeanRecyclerAdapter(Context context, List<ConsolidationRecordBean.ListBean.WorkerListBean> list) {
            this.mContext = context;
            this.mDatas = list;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_person, parent, false);
            return new NormalHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            String name = mDatas.get(position).getName();
            NormalHolder normalHolder = (NormalHolder) holder;
            normalHolder.itemView.setTag(position);
            normalHolder.tv_name.setText(name);
            // The divider is hidden only under the last entry, and it is set explicitly for every
            // row.
            if (position == mDatas.size() - 1){
                normalHolder.line.setVisibility(View.GONE);
            }else {
                normalHolder.line.setVisibility(View.VISIBLE);
            }
            // Highlights the entry whose employeeId equals the current filter. With workerId ""
            // the placeholder at index 0 is the highlighted one.
            if(workerId.equals(mDatas.get(position).getEmployeeId())){
                normalHolder.tv_name.setTextColor(Color.parseColor("#2084D9"));
            }else {
                normalHolder.tv_name.setTextColor(Color.parseColor("#666666"));
            }
            normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking an entry sets the filter and the label, reloads from page one with
                    // the new workerId, then closes the popup.
                    workerId = mDatas.get(position).getEmployeeId();
                    tv_person.setText(mDatas.get(position).getName());
                    onRefresh();
                    personPopwindow.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Holds the name text and divider from item_person so onBindViewHolder can set them
         * without looking them up again.
         */
        public class NormalHolder extends RecyclerView.ViewHolder {



            public TextView tv_name;
            public View line;
            public NormalHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                line = itemView.findViewById(R.id.line);
            }
        }
    }

}
