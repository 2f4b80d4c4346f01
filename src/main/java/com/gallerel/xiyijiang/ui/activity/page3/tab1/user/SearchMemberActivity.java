/*
 * Searches a shop's members by name, phone, number or landline and lists them, either from a local
 * member database or from a paged server endpoint. A saved flag read in initData chooses the
 * source once. The local path rebuilds the whole list on every edit. The server path requests
 * pages of pageSize rows through onLoadMoreList and appends them in jsonCallback and updateUi.
 * isSearch and activeRequests are shared by the text listeners, onLoadMoreList and onFinish to
 * keep server searches from overlapping, and the add button opens member creation prefilled from
 * the search text.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * description：搜索会员
 */
public class SearchMemberActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private TextView tv_member_static;
    private EmptyLayout mListView;
    private EditText mEditSearch;
    private CommonAdapter commonAdapter;
    //集合
    private List<UserListMemberBean.ListDTO> memberBeanList;
    private LinearLayout ll_none;
    /**
     * True while a server search is in flight; the editor search action and the search button
     * start nothing while it is set.
     */
    private boolean isSearch;
    /**
     * Number of server requests started by onLoadMoreList whose onFinish has not yet run; when it
     * drops back to zero, onFinish clears isSearch.
     */
    private int activeRequests;
    /**
     * Current search text; null until the user types, then sent as keyWords to the server or
     * passed to the local query by onRefresh.
     */
    private String searchContext;
    private TextView sc_tv_ok;
    /**
     * Next page to request from the server; onRefresh resets it to 1 and updateUi advances it
     * after each received page.
     */
    private int pageIndex = 1;
    /**
     * Rows per server page, used both as the request's pageSize parameter and as the list view's
     * page size.
     */
    private int pageSize = 20;
    /**
     * Signed-in merchant read from SPUtils; compared with each tapped member's merchant to decide
     * whether to pass the original shop name.
     */
    private String merchantId;
    //标识  是否已经全部拉下来（本地数据库搜索）
    private boolean hasPullAllMemberFlag = false;

    @Override
    public void initUI() {
        setToolBarTitle("搜索会员");
    }

    @Override
    public void initData() {
        // Read once, so the mode chosen here fixes which listeners are attached for the life of
        // the activity.
        hasPullAllMemberFlag = (boolean) SPUtils.get(this, SPUtils.getPullAllMemberFinish(), false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tv_member_static = (TextView) findViewById(R.id.tv_member_static);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        sc_tv_ok = (TextView) findViewById(R.id.sc_tv_ok);
        merchantId = (String) SPUtils.get(this, "merchantId", "");
        mEditSearch.setHint("姓名/手机号/编号/座机");
        // Local mode: every edit, search key or button tap re-queries the local database through
        // onRefresh, so no in-flight guard is kept here.
        if (hasPullAllMemberFlag) {
            mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideSoftInput();
                        onRefresh();
                    }
                    // Returning false leaves the event unconsumed, so the editor's own handling of
                    // the action still runs.
                    return false;
                }
            });
            mEditSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Trimmed here, so surrounding spaces never reach the local query.
                    searchContext = editable.toString().trim();
                    onRefresh();
                }
            });

            findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftInput();
                    onRefresh();
                }
            });
            // Pull-to-refresh is switched off in local mode, where each query already returns the
            // full result.
            refreshLayout.setEnabled(false);
        } else {
            // Server mode: results arrive in pages, and scrolling further asks for the next page
            // through onLoadMoreList.
            mListView.getListView().setPageSize(pageSize);
            mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // isSearch lets only one server request run at a time, and empty text never
                        // starts one. The flag is cleared once the last running request finishes.
                        if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                            hideSoftInput();
                            isSearch = true;
                            onRefresh();
                        }
                    }
                    return false;
                }
            });

            // Typed text reaches load through MyTextWatcher, which is also handed refreshLayout.
            mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
                @Override
                public void load(String search) {
                    searchContext = search;
                    // Typed text cancels a server request still loading and searches the new text
                    // instead. A cancelled request reports nothing, so its count is dropped here.
                    if (!TextUtils.isEmpty(search)) {
                        OkLogger.i("-->可进入--》");
                        OkGo.getInstance().cancelTag(SearchMemberActivity.this);
                        activeRequests = 0;
                        isSearch = true;
                        onRefresh();
                    }
                }
            }, refreshLayout));

            findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        isSearch = true;
                        onRefresh();
                    }
                }
            });

            // Pull-to-refresh and reaching the list end both lead to server requests; the spinner
            // is shown up front for the request started by the final onRefresh call.
            refreshLayout.setOnRefreshListener(this);
            mListView.setOnMoreListViewListener(this, refreshLayout);
            refreshLayout.setRefreshing(true);
        }
        mEditSearch.setFocusable(true);
        mEditSearch.setFocusableInTouchMode(true);
        mEditSearch.requestFocus();
        // Keeps the keyboard open as the screen appears so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The adapter is built over this list, so rows are changed in memberBeanList and then
        // announced with the notify calls.
        memberBeanList = new ArrayList<>();
        commonAdapter = new CommonAdapter<UserListMemberBean.ListDTO>(this, memberBeanList, R.layout.item_member_search) {
            @Override
            public void convert(ViewHolder helper, UserListMemberBean.ListDTO item) {

            }

            @Override
            public void convertPosition(ViewHolder helper, UserListMemberBean.ListDTO item, int position) {
                OkLogger.i("oldTitle" + position);
                String oldTitle = item.getOriginalShopName();
                if (position != 0 && !StringUtils.isEmpty(memberBeanList.get(position).getOriginalShopName()) && memberBeanList.get(position).getOriginalShopName().equals(memberBeanList.get(position - 1).getOriginalShopName())) {
                    //前头视图隐藏掉
                    helper.setVisibility(R.id.title, View.GONE);
                } else {
                    //不相等显示
                    if (StringUtils.isEmpty(oldTitle)) {
                        helper.setVisibility(R.id.title, View.GONE);
                    } else {
                        helper.setVisibility(R.id.title, View.VISIBLE);
                        helper.setText(R.id.title, oldTitle);
                    }
                }
                String name = item.getName();
                if (name == null) {
                    name = "";
                }
                // imgUrl stays empty when wxInfo is null or has no avatar URL, and only then can
                // the name initial replace the image head below.
                String imgUrl = "";
                UserListMemberBean.ListDTO.WxInfoBean wxInfo = item.getWxInfo();
                ImageView img_head = (ImageView) helper.getView(R.id.iv_head);
                if (wxInfo != null) {
                    imgUrl = wxInfo.getAvatarUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The avatar is fetched at 100x100, cropped by CircleTransform and tagged
                        // with its URL; the default head image shows while loading and on error.
                        Picasso.with(SearchMemberActivity.this).load(imgUrl).resize(100, 100)
                                .placeholder(R.mipmap.morentouxiang)
                                .error(R.mipmap.morentouxiang)//错误占位图
                                .transform(new CircleTransform()).tag(imgUrl).into(img_head);
                    } else {
                        Picasso.with(SearchMemberActivity.this).load(R.mipmap.morentouxiang).into(img_head);
                    }
                } else {
                    Picasso.with(SearchMemberActivity.this).load(R.mipmap.morentouxiang).into(img_head);
                }
                // A blank name shows the placeholder label with the image head. Otherwise, without
                // an avatar, the first character of the trimmed name becomes a text head, e.g.
                // name " Li" gives "L"; trimming first means charAt(0) never meets an empty
                // string.
                if (TextUtils.isEmpty(name.trim())) {
                    helper.setVisibility(R.id.tv_head, View.GONE);
                    helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    helper.setText(R.id.tv_member_name, "暂无姓名");
                } else {
                    if (!TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(imgUrl)) {
                            char b = name.trim().charAt(0);
                            helper.setVisibility(R.id.tv_head, View.VISIBLE);
                            helper.setText(R.id.tv_head, b + "");
                            helper.setVisibility(R.id.iv_head, View.GONE);
                        } else {
                            helper.setVisibility(R.id.tv_head, View.GONE);
                            helper.setVisibility(R.id.iv_head, View.VISIBLE);
                        }
                        helper.setText(R.id.tv_member_name, name.trim());
                    }
                }
                // The second line shows the member number when the search text equals it exactly,
                // else the phone, else the number, else the no-phone placeholder. For search
                // "1024" and member number 1024 with a phone set, it shows "No.1024".
                String phone = "暂无手机号码";
                String mphone = item.getPhone();
                String no = item.getMemberNum();
                //搜索会员编号
                if (!TextUtils.isEmpty(searchContext) && searchContext.equals(no)) {
                    phone = "No." + no;
                } else {
                    if (!TextUtils.isEmpty(mphone)) {
                        phone = mphone;
                    } else if (!TextUtils.isEmpty(no)) {
                        phone = "No." + no;
                    }
                }
                helper.setText(R.id.tv_member_phone, phone);
                if (!TextUtils.isEmpty(item.getOpenid())) { //小星星
                    helper.setVisibility(R.id.img_xxt, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_xxt, View.GONE);
                }
                // The icon shows when either wxInfo is present or isBindWx is 1.
                if (wxInfo != null || item.getIsBindWx() == 1) { //绑定微信
                    helper.setVisibility(R.id.img_wx, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_wx, View.GONE);
                }
                // For types 0, 1 and 2 exactly one of the three group icons is shown; any other
                // type changes none of them.
                int type = item.getDefaultGroupType();
                if (type == 0) {
                    helper.setVisibility(R.id.img_fhy, View.VISIBLE);
                    helper.setVisibility(R.id.img_gjz, View.GONE);
                    helper.setVisibility(R.id.img_yjz, View.GONE);
                } else if (type == 1) {
                    helper.setVisibility(R.id.img_yjz, View.VISIBLE);
                    helper.setVisibility(R.id.img_gjz, View.GONE);
                    helper.setVisibility(R.id.img_fhy, View.GONE);
                } else if (type == 2) {
                    helper.setVisibility(R.id.img_gjz, View.VISIBLE);
                    helper.setVisibility(R.id.img_fhy, View.GONE);
                    helper.setVisibility(R.id.img_yjz, View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions beyond the loaded members are ignored.
                if (position > memberBeanList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(SearchMemberActivity.this, MemberDetailActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("userId", memberBeanList.get(position).getUserId());
                intent.putExtra("merchantId", memberBeanList.get(position).getMerchantId());
                intent.putExtra("position", position);
                // The original shop name is passed only for members whose merchant differs from
                // the signed-in one.
                if (merchantId != null && !merchantId.equals(memberBeanList.get(position).getMerchantId())) {
                    intent.putExtra("originalShopName", memberBeanList.get(position).getOriginalShopName());
                }
                startActivity(intent);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        sc_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchMemberActivity.this, AddMemberActivity.class);
                // Search text prefills the new member: as phone when RegexUtils.isMobile accepts
                // it and as name when RegexUtils.isContainsCn2 does; the two checks run
                // independently.
                if (searchContext != null && searchContext.length() > 0) {
                    if (RegexUtils.isMobile(searchContext)) {
                        intent.putExtra("phone", searchContext);
                    }
                    if (RegexUtils.isContainsCn2(searchContext)) {
                        intent.putExtra("name", searchContext);
                    }
                }
                startActivity(intent);
            }
        });
        // Initial load: searchContext is still null here, so the local query gets null and the
        // server request is sent without keyWords.
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_member;
    }

    /**
     * Shared callback for every server page request; both methods are synchronized on this
     * callback object.
     */
    JsonCallback<LzyResponse<UserListMemberBean>> jsonCallback =
            new JsonCallback<LzyResponse<UserListMemberBean>>() {
                @Override
                public synchronized void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {
                    // The total label uses the server's count, not the number of rows in this
                    // page.
                    List<UserListMemberBean.ListDTO> list = response.body().getData().getList();
                    tv_member_static.setText("会员共计" + response.body().data.getCount() + "个");
                    // A first page replaces the list instead of appending to it, and switches
                    // between the list and the empty view depending on whether it has rows.
                    if (pageIndex == 1) {
                        memberBeanList.clear();
                        mListView.clearAll();
                        commonAdapter.notifyDataSetInvalidated();
                        if (list.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            ll_none.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                            ll_none.setVisibility(View.GONE);
                        }
                    }
                    updateUi(list);
                }

                @Override
                public synchronized void onFinish() {
                    super.onFinish();
                    // Runs after success and failure alike, so the spinner stops and
                    // pull-to-refresh is re-enabled either way.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                    // The count never stays below zero, and isSearch is cleared only when no
                    // request is left running.
                    if (--activeRequests <= 0) {
                        activeRequests = 0;
                        isSearch = false;
                    }
                }
            };

    /**
     * Shows one batch of members. In local mode the batch is the whole result and replaces the
     * list, its size becoming the total. In server mode it is one page appended to the rows
     * jsonCallback kept.
     */
    private void updateUi(List<UserListMemberBean.ListDTO> listDTOList) {
        if (hasPullAllMemberFlag) {
            tv_member_static.setText("会员共计" + listDTOList.size() + "个");
            memberBeanList.clear();
            mListView.clearAll();
            memberBeanList.addAll(listDTOList);
            commonAdapter.notifyDataSetChanged();
            if (listDTOList.size() == 0) {
                refreshLayout.setVisibility(View.GONE);
                ll_none.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                ll_none.setVisibility(View.GONE);
            }
        } else {
            // pageIndex moves on after each appended page, so the next onLoadMoreList asks for the
            // following page. loadMore is given the new index and this page's row count. For
            // example, after the first page of 20 rows, pageIndex is 2 and the row count is 20.
            pageIndex++;
            memberBeanList.addAll(listDTOList);
            commonAdapter.notifyDataSetChanged();
            mListView.loadMore(pageIndex, listDTOList.size());
            OkLogger.i("-->加载结束");
            // isSearch goes back to false after a page of results has arrived, and in onFinish
            // once no request is left running, a failed one included. After that, the next typed
            // or submitted search can start a request.
            isSearch = false;
        }
    }

    @Override
    public void onLoadMoreList() {
        // Counted before sending, so onFinish can tell when the last overlapping request has
        // ended.
        activeRequests++;
        isSearch = true;
        // Tagged with this activity, so the text watcher's cancelTag call can cancel it.
        PostRequest<LzyResponse<UserListMemberBean>> querRequest = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/listUser")//
                .tag(this)//
                .params("pageIndex", pageIndex)//
                .params("pageSize", pageSize);//
        //搜索
        //如果输入框不是空值
        if (searchContext != null && searchContext.length() > 0) {
            querRequest.params("keyWords", searchContext);
        }
        querRequest.execute(jsonCallback);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard using the search field's window token.
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
    }

    @Override
    public synchronized void onRefresh() {
        // Local mode re-queries the database for the current text. Server mode restarts from page
        // 1, and jsonCallback clears the old rows when that page arrives.
        if (hasPullAllMemberFlag) {
            updateUi(GApp.memberDbHelper.getMemberList(searchContext));

        } else {
            //刷新从第一页开始
            pageIndex = 1;
            onLoadMoreList();
        }
    }

}
