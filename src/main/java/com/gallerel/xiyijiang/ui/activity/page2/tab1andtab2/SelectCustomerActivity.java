/*
 * Lets the user pick a customer from a member list and returns merchantId, name, phone and userId
 * to the caller through setResult, or creates a new member when no match exists. A stored flag
 * chooses the data source: either a local member database, synced from the server by timestamp and
 * queried on every keystroke, or server-side paging driven by pull-to-refresh and load-more. In
 * paged mode, onRefresh resets pageIndex and calls onLoadMoreList, whose callbacks feed updateUi.
 * updateUi advances pageIndex and replays any keyword typed while a request was in flight, using
 * the isSearch and search fields. When a search finds nothing, updateUi prefills the new-member
 * form from the keyword, and the confirm button calls createMember. Picks that need more data go
 * through MemberDetailActivity or ComplementMemberActivity under request code 22, and
 * onActivityResult copies the returned customer fields into this page's own result.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.UserIdBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 选择顾客
public class SelectCustomerActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Current keyword. It is sent as keyWords in paged mode and passed to the local database query
     * in local mode; an empty value means no filter.
     */
    private String searchContext = "";//搜索关键词

    /**
     * Order id taken from the starting intent, only passed on to ComplementMemberActivity so the
     * completed member can be tied to that order.
     */
    private String mOrderId;

    private ClearEditText sc_edit_search;
    private TextView sc_tv_number;
    /**
     * Backing list shared by the adapter, the item click handler and the header logic in
     * convertPosition, so every change must be followed by an adapter notify.
     */
    private List<UserListMemberBean.ListDTO> memberBeanList;  //数据源
    private CommonAdapter<UserListMemberBean.ListDTO> commonAdapter;
    /**
     * Next page to request in paged mode. onRefresh resets it to 1, and updateUi increments it
     * after each page arrives, so after the first page of 20 it is 2.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout sc_lv;
    private LinearLayout sc_empty_ll;
    private TextView sc_empty_text;
    private LinearLayout sc_ll_none;
    private TextView sc_tv_ok;
    private EditText sc_edit_phone;
    private EditText sc_edit_name;
    /**
     * Chooses between the local-database mode (true) and the server-paging mode (false) for the
     * whole life of the page.
     */
    private boolean hasPullAllMemberFlag = false;

    @Override
    public void initUI() {
        // Read once here with a default of false, so a missing preference falls back to server
        // paging.
        hasPullAllMemberFlag = (boolean) SPUtils.get(this, SPUtils.getPullAllMemberFinish(), false);
        sc_edit_search = (ClearEditText) findViewById(R.id.sc_edit_search);
        sc_tv_number = (TextView) findViewById(R.id.sc_tv_number);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        sc_lv = (EmptyLayout) findViewById(R.id.sc_lv);
        sc_empty_ll = (LinearLayout) findViewById(R.id.sc_empty_ll);
        sc_empty_text = (TextView) findViewById(R.id.sc_empty_text);
        sc_ll_none = (LinearLayout) findViewById(R.id.sc_ll_none);
        sc_edit_phone = (EditText) findViewById(R.id.sc_edit_phone);
        sc_edit_name = (EditText) findViewById(R.id.sc_edit_name);
        sc_tv_ok = (TextView) findViewById(R.id.sc_tv_ok);
        autoEdit();
    }

    /**
     * Puts the cursor in the search box when the page opens, so the user can type a keyword
     * straight away.
     */
    private void autoEdit() {
        sc_edit_search.setFocusable(true);//设置输入框可聚焦
        sc_edit_search.setFocusableInTouchMode(true);//设置触摸聚焦
        sc_edit_search.requestFocus();//请求焦点
    }

    @Override
    public void initData() {
        setToolBarTitle("选择顾客");
        // Registration is needed for onEvent to receive UpDataListEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mOrderId = getIntent().getStringExtra("orderId");
        memberBeanList = new ArrayList<>();
        // Adapter over memberBeanList. Only convertPosition fills rows, because the shop header
        // needs the previous row's data.
        commonAdapter = new CommonAdapter<UserListMemberBean.ListDTO>(SelectCustomerActivity.this, memberBeanList, R.layout.item_select_customer) {

            @Override
            public void convert(ViewHolder helper, UserListMemberBean.ListDTO item) {

            }

            // Binds one row: an optional shop header, an avatar or a first-letter badge, the name,
            // a phone or member-number line, and a detail link.
            @Override
            public void convertPosition(ViewHolder helper, UserListMemberBean.ListDTO item, int position) {
                OkLogger.i("oldTitle" + position);
                String currentTitle = item.getOriginalShopName();//会员注册门店名称
                // Shows the shop name as a group header only where it changes. For rows with shop
                // names A, A, B, row 0 shows A (first row), row 1 hides it because it matches row
                // 0, and row 2 shows B. An empty current name always hides the header.
                if (position != 0 && !StringUtils.isEmpty(memberBeanList.get(position - 1).getOriginalShopName())) {
                    String lastTitle = memberBeanList.get(position - 1).getOriginalShopName();
                    if (lastTitle.equals(memberBeanList.get(position).getOriginalShopName())) {
                        helper.setVisibility(R.id.title, View.GONE);
                    } else {
                        if (StringUtils.isEmpty(currentTitle)) {
                            helper.setVisibility(R.id.title, View.GONE);
                        } else {
                            helper.setVisibility(R.id.title, View.VISIBLE);
                            helper.setText(R.id.title, currentTitle);
                        }
                    }
                } else {
                    if (StringUtils.isEmpty(currentTitle)) {
                        helper.setVisibility(R.id.title, View.GONE);
                    } else {
                        helper.setVisibility(R.id.title, View.VISIBLE);
                        helper.setText(R.id.title, currentTitle);
                    }
                }


                // A null name becomes empty so the trim and isEmpty checks below cannot fail.
                String name = item.getName();
                if (name == null) {
                    name = "";
                }
                String avatarUrl = "";
                UserListMemberBean.ListDTO.WxInfoBean wxInfo = item.getWxInfo();
                ImageView head = (ImageView) helper.getView(R.id.iv_head);
                // avatarUrl stays empty unless a WeChat avatar exists; the name block below uses
                // that to choose between the image and the letter badge.
                if (wxInfo != null) {
                    //头像
                    avatarUrl = wxInfo.getAvatarUrl();

                    if (!TextUtils.isEmpty(avatarUrl)) {
                        Picasso.with(SelectCustomerActivity.this)
                                .load(avatarUrl)
                                .resize(100, 100)
                                .placeholder(R.mipmap.morentouxiang)
                                .error(R.mipmap.morentouxiang)
                                .transform(new CircleTransform())
                                .tag(avatarUrl)
                                .into(head);
                    } else {
                        Picasso.with(SelectCustomerActivity.this).load(R.mipmap.morentouxiang).into(head);
                    }
                } else {
                    Picasso.with(SelectCustomerActivity.this).load(R.mipmap.morentouxiang).into(head);
                }

                String charName = "";
                // A blank name shows the default image and a placeholder label instead of a letter
                // badge, because there is no first character to show.
                if (TextUtils.isEmpty(name.trim())) {
                    helper.setVisibility(R.id.tv_head, View.GONE);
                    helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    name = "暂无姓名";
                    helper.setText(R.id.tv_member_name, name);

                } else if (!TextUtils.isEmpty(name)) {
                    // Without an avatar, the first character of the trimmed name is shown as a
                    // text badge in place of the image; for a name like " Li", the badge is "L".
                    if (TextUtils.isEmpty(avatarUrl)) {
                        charName = name.trim().charAt(0) + "";
                        helper.setVisibility(R.id.tv_head, View.VISIBLE);
                        helper.setText(R.id.tv_head, charName);
                        helper.setVisibility(R.id.iv_head, View.GONE);
                    } else {
                        helper.setVisibility(R.id.tv_head, View.GONE);
                        helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    }
                    helper.setText(R.id.tv_member_name, name.trim());
                }


                // Priority for the second line is phone, then "No." followed by the member number,
                // then a placeholder when both are empty.
                String phone = item.getPhone();
                String memberNum = item.getMemberNum();
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(memberNum)) {
                    helper.setText(R.id.tv_member_phone, "暂无手机号码");
                } else {
                    if (!TextUtils.isEmpty(phone)) {
                        helper.setText(R.id.tv_member_phone, phone);
                    } else if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(memberNum)) {
                        helper.setText(R.id.tv_member_phone, "No." + memberNum);
                    } else {
                        helper.setText(R.id.tv_member_phone, phone);
                    }
                }

                // Opens the member detail page for this row under request code 22; a row without
                // userId does nothing.
                helper.setOnClickListener(R.id.ll_memberDetail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getUserId() == null) {
                            return;
                        }
                        Intent mIntent = new Intent(SelectCustomerActivity.this, MemberDetailActivity.class);
                        mIntent.putExtra("showShopValue", false);
                        mIntent.putExtra("userId", item.getUserId());
                        mIntent.putExtra("merchantId", item.getMerchantId());
                        mIntent.putExtra("startType", 1);
                        //进入页面
                        startActivityForResult(mIntent, 22);
                    }
                });
            }
        };
        // A row tap either returns the member at once or first asks for the missing data.
        sc_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posted before branching, so listeners get type 3 on every row tap. onEvent here
                // ignores it, because only type 0 closes this page.
                EventBus.getDefault().post(new UpDataListEvent(3));
                String phone = memberBeanList.get(position).getPhone();
                // A member with a phone is returned to the caller directly, together with the
                // WeChat nickname and, only when non-empty, the avatar URL.
                if (phone != null && phone.length() > 0) {
                    Intent mIntent = new Intent();
                    UserListMemberBean.ListDTO memberBean = memberBeanList.get(position);
                    mIntent.putExtra("name", memberBean.getName());
                    mIntent.putExtra("phone", memberBean.getPhone());
                    mIntent.putExtra("merchantId", memberBean.getMerchantId());
                    mIntent.putExtra("userId", memberBean.getUserId());
                    UserListMemberBean.ListDTO.WxInfoBean wxInfo = memberBean.getWxInfo();
                    if (wxInfo != null) {
                        mIntent.putExtra("wxname", wxInfo.getNickName());
                        if (!TextUtils.isEmpty(wxInfo.getAvatarUrl())) {
                            mIntent.putExtra("avatarUrl", wxInfo.getAvatarUrl());
                        }
                    }
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                } else {
                    //进入填写会员信息底页
                    Intent mIntent = new Intent(SelectCustomerActivity.this, ComplementMemberActivity.class);
                    // A member without a phone is sent to ComplementMemberActivity to fill in
                    // details. Its result comes back through onActivityResult under the same
                    // request code 22.
                    mIntent.putExtra("userId", memberBeanList.get(position).getUserId());
                    mIntent.putExtra("merchantId", memberBeanList.get(position).getMerchantId());
                    mIntent.putExtra("name", memberBeanList.get(position).getName());
                    //填写会员进入填写完整信息页面
                    mIntent.putExtra("orderId", mOrderId);
                    startActivityForResult(mIntent, 22);
                }

            }
        });

        // The confirm button of the empty-result form validates the typed phone before creating a
        // member.
        sc_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dashes are removed because updateUi prefills the phone field in 3-4-4 form with
                // dashes, and the check must see bare digits.
                String phone = sc_edit_phone.getText().toString().replace("-", "");
                if (TextUtils.isEmpty(phone) || !RegexUtils.isMobile(phone)) {
                    DialogUtils.showMessageDialog(SelectCustomerActivity.this, R.mipmap.img_error, "请输入用户真实手机号码\n或10开头的11位模拟手机号", "模拟号用于用户标识，该号不会收到短信通知", "", "我知道了", false, SelectCustomerActivity.this.getResources().getColor(R.color.dialog_et_hint_text_color), new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                createMember();
            }
        });

        sc_lv.setAdapter(commonAdapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);

        // Local mode: every edit queries the database immediately and pull-to-refresh is switched
        // off. Paged mode: a MyTextWatcher, bound to the refresh layout, delivers keywords and the
        // list pages on scroll.
        if (hasPullAllMemberFlag) {
            sc_edit_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The keyword is trimmed before the local query, so spaces alone count as an
                    // empty filter.
                    searchContext = s.toString().trim();
                    onRefresh();
                }

            });
            // Local results come from the database, so pull-to-refresh would have nothing to
            // fetch.
            refreshLayout.setEnabled(false);
            // Syncs changes since the stored timestamp; after a successful sync it calls onRefresh
            // so the list reflects them.
            getLastMemberList();
        } else {
            // Gives the list the page size, which it compares with each page's count in loadMore.
            sc_lv.getListView().setPageSize(pageSize);
            sc_edit_search.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
                @Override
                public void load(String str) {
                    // The new keyword is always stored in both searchContext and search before the
                    // request check.
                    OkGo.getInstance().cancelTag(this);
                    searchContext = str;
                    search = str;
                    // With no request in flight, search is cleared and the refresh starts now.
                    // Otherwise search keeps the keyword, and updateUi or onError replays it once
                    // the current request ends, so only the latest keyword is fetched next.
                    if (!isSearch) {
                        OkLogger.i("-->可进入--》");
                        search = null;
                        isSearch = true;
                        onRefresh();
                    } else {
                        OkLogger.i("-->正在加载--》");
                    }
                }
            }, refreshLayout));

            // Both pull-to-refresh and load-more end up in onRefresh or onLoadMoreList, which
            // share pageIndex.
            refreshLayout.setOnRefreshListener(this);
            sc_lv.setOnMoreListViewListener(this, refreshLayout);
            //开始刷新
            refreshLayout.setRefreshing(true);
        }
        // Runs in both modes. Local mode shows database results at once while the sync runs; paged
        // mode requests page 1 under the spinner started just above.
        onRefresh();

    }

    /**
     * 收到类型为0的事件时关闭页面
     *
     * @param msg
     */
    @Subscribe
    public void onEvent(UpDataListEvent msg) {
        // Type 0 closes the page; any other type, such as the 3 posted by a row tap, is ignored
        // here.
        if (msg.getType() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initData so the bus no longer holds this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_customer;
    }


    /**
     * True while a search started by the paged-mode watcher is waiting for its response.
     */
    private boolean isSearch;
    /**
     * Keyword typed while a request was in flight, to be replayed when it finishes; null when
     * nothing is pending.
     */
    private String search;

    @Override
    public void onLoadMoreList() {
        // Requests one page of members with status 3, tagged with the activity. keyWords is added
        // only for a non-empty keyword, so an empty one lists all members.
        PostRequest<LzyResponse<UserListMemberBean>> request = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.laundry.example/soa/appApi/listUser")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("pageSize", pageSize)
                .params("status", 3);
        if (searchContext != null && searchContext.length() > 0) {
            request.params("keyWords", searchContext);
        }
        request.execute(new JsonCallback<LzyResponse<UserListMemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {
                final List<UserListMemberBean.ListDTO> memberList = response.body().getData().getList();
                // Page 1 replaces the list instead of appending. It also swaps the list area and
                // the empty-result form depending on whether the page has any rows.
                if (pageIndex == 1) {
                    memberBeanList.clear();
                    sc_lv.clearAll();
                    commonAdapter.notifyDataSetInvalidated();
                    if (memberList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        sc_ll_none.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        sc_ll_none.setVisibility(View.GONE);
                    }
                }
                // The count shows the server's total, not this page's size, so it stays correct
                // while pages are appended.
                sc_tv_number.setText("查找出" + response.body().getData().getCount() + "个会员");
                updateUi(memberList);
            }

            @Override
            public void onError(Response<LzyResponse<UserListMemberBean>> response) {
                super.onError(response);
                // A failed first page goes through updateUi with an empty list, so the
                // empty-result branches there still run, for example prefilling the form from a
                // phone-shaped keyword.
                if (pageIndex == 1) {
                    sc_tv_number.setText("查找出" + 0 + "个会员");
                    updateUi(new ArrayList<UserListMemberBean.ListDTO>());
                } else {
                    // A failed later page still clears the in-flight flag and replays a pending
                    // keyword, so typing during the failure is not lost.
                    isSearch = false;
                    if (search != null) {
                        searchContext = search;
                        search = null;
                        onRefresh();
                    }
                }

                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(SelectCustomerActivity.this, "搜索失败", httpErrorException);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, stopping the spinner and re-enabling
                // pull-to-refresh.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });
    }

    private void updateUi(List<UserListMemberBean.ListDTO> memberList) {
        // Taken before pageIndex is incremented below, so it is true only for pages after the
        // first. An empty second page then keeps the rows already shown.
        boolean loadingMore = !hasPullAllMemberFlag && pageIndex > 1;
        // In local mode each query returns the whole filtered set, so the list is replaced and the
        // count is the result size.
        if (hasPullAllMemberFlag) {
            memberBeanList.clear();
            sc_lv.clearAll();
            if (memberList.size() == 0) {
                refreshLayout.setVisibility(View.GONE);
                sc_ll_none.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                sc_ll_none.setVisibility(View.GONE);
            }
            sc_tv_number.setText("查找出" + memberList.size() + "个会员");
        } else {
            // Paged mode: advancing here makes the next onLoadMoreList fetch the following page.
            // The replay below then handles a keyword typed during the request; its onRefresh
            // resets pageIndex to 1.
            pageIndex++;
            OkLogger.i("memberList.size：" + memberList.size() + "\nsearchContext" + searchContext);
            isSearch = false;
            if (search != null) {
                searchContext = search;
                search = null;
                onRefresh();
                OkLogger.i("-->在加载--》");
            }
        }

        // Any non-empty result is appended. In paged mode this is added to the rows already shown,
        // and in local mode to the list just cleared above.
        if (memberList != null && memberList.size() > 0) {
            memberBeanList.addAll(memberList);
            sc_tv_number.setVisibility(View.VISIBLE);
            sc_empty_ll.setVisibility(View.INVISIBLE);
            sc_ll_none.setVisibility(View.INVISIBLE);
            commonAdapter.notifyDataSetChanged();
            // loadMore receives the incremented page and this page's size; a size under pageSize
            // tells the list view there is nothing more to fetch.
            if (!hasPullAllMemberFlag) {
                sc_lv.loadMore(pageIndex, memberList.size());
            }
        } else if (loadingMore) {
            //加载更多无数据时保留已显示的会员
            sc_lv.loadMore(pageIndex, 0);
        } else if (!TextUtils.isEmpty(searchContext)
                && RegexUtils.isMobile(searchContext)) {
            // An empty search that looks like a mobile number opens the new-member form with that
            // number and moves the cursor to the name field.
            memberBeanList.clear();
            commonAdapter.notifyDataSetChanged();
            sc_tv_number.setVisibility(View.INVISIBLE);
            sc_empty_ll.setVisibility(View.INVISIBLE);
            sc_ll_none.setVisibility(View.VISIBLE);
            // Splits the keyword into groups of 3, 4 and 4 characters joined by dashes; the
            // confirm button strips the dashes again.
            String head = searchContext.substring(0, 3) + "-";
            head += searchContext.substring(3, 7) + "-";
            head += searchContext.substring(7, 11);
            sc_edit_phone.setText(head);

            sc_edit_name.setText("");
            sc_edit_name.requestFocus();
        } else if (!TextUtils.isEmpty(searchContext)
                && RegexUtils.isContainsCn2(searchContext)) {
            // An empty search for Chinese text opens the form with the keyword as the name and
            // moves the cursor to the phone field.
            memberBeanList.clear();
            commonAdapter.notifyDataSetChanged();
            sc_tv_number.setVisibility(View.INVISIBLE);
            sc_empty_ll.setVisibility(View.INVISIBLE);
            sc_ll_none.setVisibility(View.VISIBLE);
            sc_edit_phone.requestFocus();
            sc_edit_phone.setText("");
            sc_edit_name.setText(searchContext);
        } else {
            // Any other empty result, including no keyword at all, shows the plain empty message
            // instead of the form.
            sc_tv_number.setVisibility(View.INVISIBLE);
            sc_empty_ll.setVisibility(View.VISIBLE);
            sc_ll_none.setVisibility(View.INVISIBLE);
            sc_empty_text.setText("暂无该会员信息");
            memberBeanList.clear();
            commonAdapter.notifyDataSetChanged();
        }

    }

    //创建会员
    private void createMember() {
        // The stored merchantId is read here only to build the sign parameter.
        final String merchantId = (String) SPUtils.get(this, "merchantId", "");

        PostRequest<LzyResponse<UserIdBean>> request = OkGo.<LzyResponse<UserIdBean>>post("https://api.laundry.example/soa/appApi/createMember")
                .tag(this);

        // sign is the MD5 of a fixed prefix joined with the merchantId; the request also carries
        // phone and contact when they are present.
        request.params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + merchantId));
        String phone = sc_edit_phone.getText().toString().replace("-", "");
        // phone is sent only when it passes the mobile check, and contact only when the name is
        // non-empty.
        if (phone != null && phone.length() > 0 && RegexUtils.isMobile(phone)) {
            request.params("phone", phone);
        }
        String name = sc_edit_name.getText().toString();
        if (name != null && name.length() > 0) {
            request.params("contact", name);
        }

        // DialogCallback is given this activity, and the result is returned only from onSuccess.
        request.execute(new DialogCallback<LzyResponse<UserIdBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<UserIdBean>> response) {
                //成功后，通知列表刷新，
                EventBus.getDefault().post(new UpDataListEvent(7));
                zhuGeTrack("新增会员-【提交】按钮点击量");

                LzyResponse<UserIdBean> body = response.body();
                UserIdBean data = body.getData();
                // The new member's id is read from the nested id object of the response.
                String userId = data.getUserId().get$oid();

                // The returned merchantId is the stored one, not a value from the response.
                final String merchantId = (String) SPUtils.get(SelectCustomerActivity.this, "merchantId", "");

                Intent mIntent = new Intent();
                mIntent.putExtra("merchantId", merchantId);
                mIntent.putExtra("name", name);
                mIntent.putExtra("phone", phone);
                mIntent.putExtra("userId", userId);
                setResult(Activity.RESULT_OK, mIntent);
                finish();

            }

            @Override
            public void onError(Response<LzyResponse<UserIdBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(SelectCustomerActivity.this, "新增用户失败", httpErrorException);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the member detail page and the complement page use code 22. Their RESULT_OK data
        // becomes this page's result and the page closes, so the caller gets the customer in one
        // step.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            String merchantId = data.getStringExtra("merchantId");
            String name = data.getStringExtra("name");
            String wxname = data.getStringExtra("wxname");
            String phone = data.getStringExtra("phone");
            String userId = data.getStringExtra("userId");
            //把返回的顾客信息继续回传，并关闭选择顾客页面
            Intent mIntent = new Intent();
            mIntent.putExtra("merchantId", merchantId);
            mIntent.putExtra("name", name);
            mIntent.putExtra("wxname", wxname);
            mIntent.putExtra("phone", phone);
            mIntent.putExtra("userId", userId);
            setResult(Activity.RESULT_OK, mIntent);
            finish();

        }
    }

    @Override
    public void onRefresh() {
        // Local mode re-queries the database with the current keyword. Paged mode restarts at page
        // 1, which makes onLoadMoreList clear the list.
        if (hasPullAllMemberFlag) {
            updateUi(GApp.memberDbHelper.getMemberList(searchContext));
        } else {
            pageIndex = 1;
            onLoadMoreList();
            OkLogger.i("------>onRefresh");
        }
    }

    private void getLastMemberList() {
        String memberLastTime = (String) SPUtils.get(this, SPUtils.getMemberLastTime(), "");
        // Without a stored timestamp no sync runs, and the list keeps what the initial onRefresh
        // loaded from the database.
        if (StringUtils.isEmpty(memberLastTime)) {
            return;
        }
        PostRequest<LzyResponse<UserListMemberBean>> postRequest = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.laundry.example/soa/appApi/getLastMemberList").tag(this);

        HttpParams params = new HttpParams();
        params.put("lastTime", memberLastTime);
        postRequest.params(params);
        postRequest.execute(new JsonCallback<LzyResponse<UserListMemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {
                UserListMemberBean data = response.body().getData();
                List<UserListMemberBean.ListDTO> list = data.getList();
                // The last record's lastTime is saved as the start of the next sync, and only when
                // non-empty.
                if (list.size() > 0) {
                    //查询数据中最后一条数据时间，用于下一次查询
                    UserListMemberBean.ListDTO member = list.get(list.size() - 1);
                    if (!StringUtils.isEmpty(member.getLastTime())) {
                        SPUtils.put(SelectCustomerActivity.this, SPUtils.getMemberLastTime(), member.getLastTime());
                    }

                    // synType 0 删除本地会员，1 新增或更新本地会员
                    for (UserListMemberBean.ListDTO synMemberBean : list) {
                        // Each record is applied on its own: synType 0 deletes by _id, 1 inserts
                        // or updates. A record that throws is only logged, so the rest of the
                        // batch is still applied.
                        try {
                            if (synMemberBean.getSynType() == 0) {
                                GApp.memberDbHelper.delete(synMemberBean.get_id());
                            } else if (synMemberBean.getSynType() == 1) {
                                GApp.memberDbHelper.insertOrUpdateMemberBeanListDTO(synMemberBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Re-queries the database so the list shows the synced records, even when the
                // batch was empty.
                onRefresh();
            }

            // A failed sync leaves the timestamp unchanged and the list as the earlier onRefresh
            // showed it.
            @Override
            public void onError(Response<LzyResponse<UserListMemberBean>> response) {
            }
        });


    }

    /**
     * Looks up one member by userId and originalMid on the server and writes the result into the
     * local member database.
     */
    private void getUserInfo(String userId, String memberMerchantId) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("originalMid", memberMerchantId);
        PostRequest<LzyResponse<MemberBean>> memberSearch = OkGo.<LzyResponse<MemberBean>>post("https://api.laundry.example/soa/appApi/findUserByParam")
                .tag(this)
                .params(httpParams);
        memberSearch.execute(new JsonCallback<LzyResponse<MemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                LzyResponse<MemberBean> body = response.body();
                MemberBean memberBean = body.getData();

                // Saves the fetched member to the local database, which local mode searches, so it
                // shows up on the next query.
                GApp.memberDbHelper.updateOrInsertMemberBean(memberBean);
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {


            }
        });
    }
}
