/*
 * Searches members by phone or name and hands the chosen one back to the caller as name, phone and
 * userId extras. Each change in the search box calls loadMemberList, whose response goes to
 * showMembers. showMembers either fills the list through the shared memberList and memberAdapter
 * or, when nothing matches, shows an empty message or a new-member form prefilled from the
 * keyword. Picking a member with a phone returns at once; a member without a phone, or the detail
 * button, opens another screen with request code 22, and onActivityResult forwards that screen's
 * result. submitNewMember creates a member from the form and returns it the same way, and an
 * UpDataListEvent of type 0 finishes the screen.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.page3.tab1.OtherMemberDetailActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.MemberListBean;
import com.gallerel.xiyijiang.bean.UserIdBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.PhoneUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.utils.SpUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @function 作用：选择用户
 **/

public class SelectCustomerActivity extends BaseActivity {

    private ClearEditText searchEditText;
    private TextView numberTextView;
    private ListView listView;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Adapter over memberList; showMembers attaches it to listView only when a search returns
     * rows, and every other state sets the list's adapter to null.
     */
    private CommonAdapter<MemberBean> memberAdapter;
    /**
     * Backing list handed to memberAdapter and read by position in the item click handler; it is
     * assigned only in initData and afterwards cleared and refilled in place.
     */
    private List<MemberBean> memberList;
    /**
     * Latest non-empty text of the search box; loadMemberList compares it with the keyword it
     * captured to discard stale responses, and showMembers uses it to prefill the new-member form.
     */
    private String searchKeyword;
    /**
     * Order id from the launching intent, passed on to the detail and complement screens.
     */
    private String orderId;

    /**
     * Form for adding a member, shown by showMembers when a search finds nothing but the keyword
     * passes the phone or name check.
     */
    private LinearLayout noneLayout;
    private EditText phoneEdit;
    private EditText nameEdit;
    private TextView okButton;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_customer;
    }

    @Override
    public void initView() {
        searchEditText = (ClearEditText) findViewById(R.id.sc_edit_search);
        numberTextView = (TextView) findViewById(R.id.sc_tv_number);
        listView = (ListView) findViewById(R.id.sc_lv);
        emptyLayout = (LinearLayout) findViewById(R.id.sc_empty_ll);
        emptyIcon = (ImageView) findViewById(R.id.sc_empty_icon);
        emptyText = (TextView) findViewById(R.id.sc_empty_text);
        noneLayout = (LinearLayout) findViewById(R.id.sc_ll_none);
        phoneEdit = (EditText) findViewById(R.id.sc_edit_phone);
        nameEdit = (EditText) findViewById(R.id.sc_edit_name);
        okButton = (TextView) findViewById(R.id.sc_tv_ok);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text starts a new search, so each change sends its own request;
                // clearing the box resets to the prompt state and drops the current rows instead.
                // This branch calls memberList.clear(), so it depends on initData having created
                // the list.
                if (s != null && s.length() > 0) {
                    searchKeyword = s + "";
                    loadMemberList();
                } else {
                    numberTextView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    noneLayout.setVisibility(View.INVISIBLE);
                    emptyText.setText("请输入会员");
                    memberList.clear();
                    listView.setAdapter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        setTitleText("选择顾客");
        // Paired with the unregister call in onDestroy; while registered, onEvent finishes this
        // screen on a type 0 event.
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");

        memberList = new ArrayList<>();
        // Binds one row; each optional field or its container is hidden with GONE when absent, so
        // a reused row view does not keep showing a field from the member it held before.
        memberAdapter = new CommonAdapter<MemberBean>(this, memberList, R.layout.item_select_customer) {
            @Override
            public void convert(ViewHolder viewHolder, final MemberBean member) {
                // name
                String name = member.getName();
                if (name != null && name.length() > 0) {
                    viewHolder.setText(R.id.item_sc_tv_name, name);
                    viewHolder.setVisibility(R.id.item_sc_tv_name, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.item_sc_tv_name, View.GONE);
                }
                // phone
                String phone = member.getPhone();
                if (phone != null && phone.length() > 0) {
                    viewHolder.setText(R.id.item_sc_tv_phone, phone);
                    viewHolder.setVisibility(R.id.item_sc_tv_phone, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.item_sc_tv_phone, View.GONE);
                }
                // wx
                Picasso.with(SelectCustomerActivity.this).cancelRequest((ImageView) viewHolder.getView(R.id.item_sc_header));
                final WxInfoBean wxInfoBean = member.getWxInfo();
                boolean isDisPlayImg = false;   // 是否需要显示头像
                if (wxInfoBean != null) {
                    String wx = wxInfoBean.getNickName();
                    if (wx != null && wx.length() > 0) {
                        viewHolder.setText(R.id.item_sc_tv_wechatid, "微信号: " + wx);
                        viewHolder.setVisibility(R.id.item_sc_tv_wechatid, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.item_sc_tv_wechatid, View.GONE);
                    }
                    String imgURL = wxInfoBean.getAvatarUrl();
                    if (imgURL != null && imgURL.length() > 0) {
                        ImageView imageView = (ImageView) viewHolder.getView(R.id.item_sc_header);
                        // Loads the avatar resized to 100 by 100 and passed through
                        // CircleTransform; isDisPlayImg records that a real avatar URL exists, so
                        // the header click can pass it on.
                        Picasso.with(SelectCustomerActivity.this).load(imgURL).resize(100, 100).transform(new CircleTransform()).into(imageView);
                        isDisPlayImg = true;
                    } else {
                        viewHolder.setImageResource(R.id.item_sc_header, R.mipmap.ic_img_head);
                    }
                } else {
                    viewHolder.setVisibility(R.id.item_sc_tv_wechatid, View.GONE);
                    viewHolder.setImageResource(R.id.item_sc_header, R.mipmap.ic_img_head);
                }
                // tag
                List<String> tag = member.getTag();
                if (tag != null && tag.size() > 0) {
                    // Only the first tag is shown; tags ["A", "B"] display just "A".
                    viewHolder.setText(R.id.item_sc_tv_tag, tag.get(0));
                    viewHolder.setVisibility(R.id.item_sc_tv_tag, View.VISIBLE);
                    viewHolder.setVisibility(R.id.item_sc_ll_tag, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.item_sc_ll_tag, View.GONE);
                }
                // address
                String address = nonNull(member.getCity()) + nonNull(member.getDistrict()) + nonNull(member.getServiceRegion()) + nonNull(member.getAddress());
                // nonNull turns every missing part into an empty string, so address is never null,
                // and the row is hidden only when all four parts are null or empty; city "X" with
                // the rest null gives "X".
                if (address != null && !"".equals(address)) {
                    viewHolder.setText(R.id.item_sc_tv_address, address);
                    viewHolder.setVisibility(R.id.item_sc_tv_address, View.VISIBLE);
                    viewHolder.setVisibility(R.id.item_sc_ll_address, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.item_sc_ll_address, View.GONE);
                }

                // 详情按钮点击事件
                viewHolder.setOnClickListener(R.id.item_sc_ll_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectCustomerActivity.this, OtherMemberDetailActivity.class);
                        // Started with request code 22, the same code used for the complement
                        // screen, so onActivityResult handles both results alike.
                        intent.putExtra("userId", member.getUserId().get$oid());
                        intent.putExtra("orderId", orderId);
                        startActivityForResult(intent, 22);
                    }
                });
                // 头像点击事件
                final boolean showAvatar = isDisPlayImg;
                viewHolder.setOnClickListener(R.id.item_sc_header, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.a("dev---" + showAvatar);
                        Intent intent = new Intent(SelectCustomerActivity.this, HeaderPortraitActivity.class);
                        // Without an avatar URL, the portrait screen opens with no imgUrl extra.
                        if (showAvatar) {
                            intent.putExtra("imgUrl", wxInfoBean.getAvatarUrl());
                        }
                        startActivity(intent);
                    }
                });
            }
        };

        // listview条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posted on every item click, before the branch, so it also goes out when the
                // member still has to be completed on the complement screen.
                EventBus.getDefault().post(new UpDataListEvent(3));
                String phone = memberList.get(position).getPhone();
                // A member with a phone is returned to the caller directly; one without a phone
                // first goes through ComplementMemberActivity, whose result comes back through
                // onActivityResult.
                if (phone != null && phone.length() > 0) {
                    Intent intent = new Intent();
                    MemberBean member = memberList.get(position);
                    intent.putExtra("name", member.getName());
                    intent.putExtra("phone", member.getPhone());
                    intent.putExtra("userId", member.getUserId().get$oid());
                    WxInfoBean wxInfoBean = member.getWxInfo();
                    if (wxInfoBean != null) {
                        // wxname is set only when the member has WeChat info, so the caller may
                        // receive no such extra.
                        intent.putExtra("wxname", wxInfoBean.getNickName());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(SelectCustomerActivity.this, ComplementMemberActivity.class);
                    intent.putExtra("userId", memberList.get(position).getUserId().get$oid());
                    intent.putExtra("name", memberList.get(position).getName());
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, 22);
                }
            }
        });

        // 新增用户-提交按钮点击事件
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewMember();
            }
        });
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type 0 closes this screen; the types 3 and 7 posted from this class are ignored
        // here.
        if (event.getType() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initData, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    // 通过手机号或名称查找用户
    private void loadMemberList() {
        // Captures the keyword this request was made for; the response handler compares it with
        // searchKeyword to notice text that changed while the request was in flight.
        final String keyword = searchKeyword;
        c request = com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/getMemberList")
                .tag(this)
                .params("status", 3);
        // The keyword filter is added only when non-empty; the only caller, onTextChanged, calls
        // this only with text, so it is normally present. The request also asks for a page size of
        // 20 and status 3.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            request.params("phoneOrName", searchKeyword);
        }
        request.params("pageSize", 20)
                .execute(new JsonCallback<LzyResponse<MemberListBean>>() {
                    @Override
                    public void a(e<LzyResponse<MemberListBean>> response) {
                        // Drops the response when the box was cleared or the keyword changed after
                        // the request went out. Typing "ab" then "abc" makes the reply for "ab" be
                        // ignored, so an older reply cannot overwrite newer results or the cleared
                        // prompt.
                        if (searchEditText.getText().length() == 0 || !keyword.equals(searchKeyword)) {
                            return;
                        }
                        List<MemberBean> members = response.c().getData().getMemberList();
                        showMembers(members);
                    }

                    @Override
                    public void a() {
                        super.a();
                    }
                });
    }

    /**
     * Maps null to an empty string, so address parts can be joined without producing the text
     * "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // 显示返回的会员信息
    private void showMembers(List<MemberBean> memberList) {
        // The parameter shadows the field: memberList here is the server's list, while
        // this.memberList is the adapter's backing list. A null result counts as zero members.
        int memberNumber = memberList == null ? 0 : memberList.size();
        d.a("memberList" + memberNumber + "\nsearchContext" + searchKeyword);
        // Cleared in every branch, so the item click handler never reads rows left over from an
        // earlier search.
        this.memberList.clear();
        if (memberList != null && memberNumber > 0) {
            numberTextView.setVisibility(View.VISIBLE);
            // Five results show as "查找出5个会员".
            numberTextView.setText("查找出" + memberNumber + "个会员");
            emptyLayout.setVisibility(View.INVISIBLE);
            noneLayout.setVisibility(View.INVISIBLE);
            this.memberList.addAll(memberList);

            // The adapter is set again here because the other branches and the empty-text path set
            // it to null.
            listView.setAdapter(memberAdapter);
            memberAdapter.notifyDataSetChanged();
        } else if (PhoneUtils.isPhoneNumber(searchKeyword)) {   // 手机号
            listView.setAdapter(null);
            numberTextView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            noneLayout.setVisibility(View.VISIBLE);
            // Formats the number in groups of 3-4-4, so "12345678901" becomes "123-4567-8901"; the
            // substring calls need at least 11 characters or they throw. submitNewMember strips
            // the dashes again.
            String phone = searchKeyword.substring(0, 3) + "-";
            phone = phone + searchKeyword.substring(3, 7) + "-";
            phone = phone + searchKeyword.substring(7, 11);
            phoneEdit.setText(phone);
            nameEdit.setText("");
            nameEdit.requestFocus();
        } else if (PhoneUtils.isName(searchKeyword)) {   // 姓名
            listView.setAdapter(null);
            numberTextView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            noneLayout.setVisibility(View.VISIBLE);
            phoneEdit.requestFocus();
            phoneEdit.setText("");
            nameEdit.setText(searchKeyword);
        } else {
            // Any other keyword shows the not-found message without offering the form.
            numberTextView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.INVISIBLE);
            emptyText.setText("暂无该会员信息");
            listView.setAdapter(null);
        }
    }

    /**
     * 新增用户-提交
     */
    private void submitNewMember() {
        // merchantId falls back to an empty string when nothing is stored; it is appended to a
        // constant prefix and passed to SignUtils.getSign to build the sign parameter.
        String merchantId = (String) SpUtils.get(this, "merchantId", "");
        c request = com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/createMember")
                .tag(this);
        request.params("sign", SignUtils.getSign("SIGN_SALT_PLACEHOLDER" + merchantId));
        // Removes the dashes added by showMembers, so "123-4567-8901" is sent as "12345678901".
        final String phone = phoneEdit.getText().toString().replace("-", "");
        if (phone != null && phone.length() > 0) {
            // A phone that fails the check is left out rather than rejected, and an empty name is
            // omitted too, so the request may carry neither field.
            if (PhoneUtils.isPhoneNumber(phone)) {
                request.params("phone", phone);
            }
        }
        final String contact = nameEdit.getText().toString();
        if (contact != null && contact.length() > 0) {
            request.params("contact", contact);
        }
        request.execute(new ResponseCallback<LzyResponse<UserIdBean>>(this) {
            @Override
            public void a(e<LzyResponse<UserIdBean>> response) {
                // This handler posts a type 7 event, records a tracking event, returns the new
                // member to the caller and finishes.
                EventBus.getDefault().post(new UpDataListEvent(7));
                trackEvent("新增会员-【提交】按钮点击量");
                String userId = response.c().getData().getUserId().get$oid();
                Intent intent = new Intent();
                // Returns the name as typed and the phone only when it was sent. Only userId comes
                // from the server response.
                intent.putExtra("name", contact);
                intent.putExtra("phone", phone.length() > 0 && PhoneUtils.isPhoneNumber(phone) ? phone : "");
                intent.putExtra("userId", userId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void b(e<LzyResponse<UserIdBean>> response) {
                // This handler shows a dialog with the response message and a single close button;
                // unlike the one in TutorialActivity, the button passes no follow-up action to
                // dialog.a, so nothing here finishes the activity.
                com.dialog.lemondialog.a_2.c("新增用户失败", response.d().getMessage())
                        .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, com.dialog.lemondialog.d button, b_2 which) {
                                dialog.a(null);
                            }
                        })}).a(SelectCustomerActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens started with request code 22 return name, phone and userId; these are
        // copied into a new result and this screen finishes, passing the choice up to its own
        // caller. Other request codes, or a result that is not OK, leave this screen open.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            String member = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String userId = data.getStringExtra("userId");
            Intent intent = new Intent();
            intent.putExtra("name", member);
            intent.putExtra("phone", phone);
            intent.putExtra("userId", userId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
