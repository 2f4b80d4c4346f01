/*
 * Collects a new member's details on a form, registers the member with the server, then either
 * opens the member's detail screen or hands the member back to the caller. initUI binds views and
 * builds the birthday dialog. initData wires the clicks, fills phone and name from the intent, and
 * starts the district request that builds the address picker. Pressing submit runs
 * isMemberNameORPhone, which may check the name on the server and ask for confirmation before
 * calling createMember; the int type passed down that chain decides what happens after success.
 * Group selection and the address picker fill groupId, mCity, mArea and mBuilding, which
 * createMember reads.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DistrictBean;
import com.gallerel.xiyijiang.bean.ExistingBean;
import com.gallerel.xiyijiang.bean.ExistsBean;
import com.gallerel.xiyijiang.bean.GroupBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.Convert;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own View.OnClickListener, so every view registered in initData is handled by
 * the single onClick switch below.
 */
public class AddMemberActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBtnNext;
    private TextView mBtnAccount;
    private LinearLayout mLlCreate;
    private EditText mEditName;
    private EditText mEditAddress;
    private TextView mTvPrefixAddress;
    private EditText mEditPhone;
    private EditText edit_member_num;
    private EditText mEditCredits;
    private EditText mEditNote;
    private EditText mEditOwe;
    private TextView mTvBrith;
    /**
     * Address picker with three columns. It stays null until the district request in
     * getDistrictByCity succeeds, so tapping the address prefix before then does nothing.
     */
    private OptionsPickerView pvNoLinkOptions;
    /**
     * Service regions split from the shop's comma-separated string. They form the third picker
     * column, and the selected one becomes mBuilding.
     */
    private ArrayList<String> stringrgion;
    /**
     * District names returned by the server, in server order; they form the second picker column.
     */
    private ArrayList<String> stringListType;
    /**
     * Holds only the shop's own city, so the first picker column has a single entry.
     */
    private ArrayList<String> stringListCity;
    /**
     * Set only by the address picker. createMember sends city, district and serviceRegion only
     * when mCity is non-empty.
     */
    private String mCity;
    private String mBuilding;
    private String mArea;
    private String mPhone;
    private String mName;
    /**
     * Server-assigned user id of the created member, passed to the detail screen or back to the
     * caller.
     */
    private String mUserId;
    private TextView mTvUserSex;
    private LinearLayout ll_group;
    private TextView tv_grop;
    /**
     * Id of the chosen or newly created group. It stays null if no group is picked, and
     * createMember sends it as groupId either way.
     */
    private String groupId;
    /**
     * Last group list fetched by getGrop; its dialogs use it to resolve a tapped index and to
     * check for duplicate names.
     */
    private List<GroupBean.GroupsDTO> groupBeans;
    private DatePickerDialog datePickerDialog;
    private TextView tv_collection;
    private LinearLayout ll_collection;
    private EditText edit_zuoji;

    private String[] datas = new String[]{"男", "女"};

    @Override
    public void initUI() {
        setToolBarTitle("新增会员");
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mBtnAccount = (TextView) findViewById(R.id.btn_account);
        mLlCreate = (LinearLayout) findViewById(R.id.ll_create);

        mEditName = (EditText) findViewById(R.id.edit_name);
        mTvUserSex = (TextView) findViewById(R.id.tv_user_sex);
        tv_grop = (TextView) findViewById(R.id.tv_grop);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        mTvPrefixAddress = (TextView) findViewById(R.id.tv_prefix_address);
        mEditAddress = (EditText) findViewById(R.id.edit_address);
        edit_member_num = (EditText) findViewById(R.id.edit_member_num);
        mTvBrith = (TextView) findViewById(R.id.tv_brith);//会员生日
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditCredits = (EditText) findViewById(R.id.edit_credits);
        mEditNote = (EditText) findViewById(R.id.edit_note);
        mEditOwe = (EditText) findViewById(R.id.edit_owe);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        ll_collection.setVisibility(View.GONE);
        edit_zuoji = (EditText) findViewById(R.id.edit_zuoji);

        // The birthday dialog is built once, preset to today's date, and reused on every tap of
        // the birthday field.
        Calendar c = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, so month 2 with day 5 gives "03-05".
                        // Only month and day are kept, and this text is what createMember sends as
                        // birth.
                        mTvBrith.setText(String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public void initData() {
        ll_group.setOnClickListener(this);
        mTvPrefixAddress.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnAccount.setOnClickListener(this);
        mTvBrith.setOnClickListener(this);
        mTvUserSex.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        // Caps the name at 15 characters and the member number at 10.
        mEditName.addTextChangedListener(buildTextWatcher(mEditName, 15));
        edit_member_num.addTextChangedListener(buildTextWatcher(edit_member_num, 10));
        // The caller may fill in phone and name; missing or empty extras leave the fields blank.
        mPhone = getIntent().getStringExtra("phone");
        mName = getIntent().getStringExtra("name");
        if (mPhone != null && mPhone.length() > 0) {
            mEditPhone.setText(mPhone);
        }
        if (mName != null && mName.length() > 0) {
            mEditName.setText(mName);
        }
        // A non-empty orderId switches the screen to return mode: the account button (submit type
        // 2) is shown and the create section is hidden. Otherwise the create section with the next
        // button (type 1) is shown. INVISIBLE keeps the hidden view's space in the layout.
        OrderId = getIntent().getStringExtra("orderId");
        if (OrderId != null && OrderId.length() > 0) {
            mBtnAccount.setVisibility(View.VISIBLE);
            mLlCreate.setVisibility(View.INVISIBLE);
        } else {
            mBtnAccount.setVisibility(View.INVISIBLE);
            mLlCreate.setVisibility(View.VISIBLE);
        }
        // Starts the district request; the address picker exists only after it succeeds.
        loadSpinner();
    }

    /**
     * Order id from the launching intent; used only to decide which submit button is visible.
     */
    private String OrderId;

    /**
     * Returns a watcher that trims over-long input. The limit is the outer count parameter; the
     * same-named parameters of beforeTextChanged and onTextChanged shadow it there but are not
     * used.
     */
    public TextWatcher buildTextWatcher(final EditText et, final int count) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With count 15, pasting 18 characters keeps the first 15 and puts the cursor at
                // the end. setText fires this callback again, but the length then equals the
                // limit, so it does not trim a second time.
                if (s.length() > count) {
                    ToastUtils.showShort("限" + count + "字");
                    et.setText(s.subSequence(0, count));
                    et.setSelection(count);
                }
            }
        };
    }


    /**
     * Builds the first and third picker columns from the stored shop record, then requests the
     * districts for the second column.
     */
    private void loadSpinner() {
        ShopBean shopBean = AppUtils.getShopBean(this);
        String city = shopBean.getCity();
        stringListCity = new ArrayList<>();
        stringListCity.add(city);
        stringrgion = new ArrayList<>();
        if (shopBean != null) {
            String str = shopBean.getServiceRegion();
            if (str != null) {
                // For example, "A,B,C" yields three regions. A null region string leaves the list
                // empty, and the picker then gets null as its third column.
                String cutString[] = str.split(",");
                for (int i = 0; i < cutString.length; i++) {
                    stringrgion.add(cutString[i]);
                }
            }
        }
        // The picker is assembled in the district callback because the district column comes from
        // the server.
        getDistrictByCity(city);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_member;
    }

    /**
     * Dispatches every view registered in initData by its id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Type 1 leads to the member detail screen after creation; type 2 returns the
                // member to the caller with RESULT_OK.
                isMemberNameORPhone(1);
                break;
            case R.id.btn_account:
                isMemberNameORPhone(2);
                break;
            case R.id.ll_group:
                getGrop();
                break;
            case R.id.tv_brith:
                // Prevents a second show while the dialog is already up.
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                    // Once the dialog is showing its views exist, so the DatePicker can be found
                    // in the decor view. The first nested child of its first child is then hidden.
                    DatePicker dp = DateUtils.findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
                    if (dp != null) {
                        ((ViewGroup) (((ViewGroup) dp.getChildAt(0)).getChildAt(0))).getChildAt(0).setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_collection:
                String str = tv_collection.getText().toString();
                // The toggle goes by the label text. A label starting with the collapse word hides
                // the history section; any other label shows it. The section starts hidden from
                // initUI.
                if (str.startsWith("收起")) {
                    tv_collection.setText("历史信息补录 ∨");
                    ll_collection.setVisibility(View.GONE);
                } else {
                    tv_collection.setText("收起 ∧");
                    ll_collection.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_prefix_address:
                // The picker is null until districts load, so the tap is ignored before then.
                if (pvNoLinkOptions != null) {
                    pvNoLinkOptions.show();
                }
                break;
            case R.id.tv_user_sex:
                // The dialog's confirm action sets male and its cancel action sets female, so
                // either button makes a choice.
                DialogUtils.showSexDialog(this, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        mTvUserSex.setText("男");
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        mTvUserSex.setText("女");
                    }
                });
                break;
        }
    }

    /**
     * Creates a group on the server. On success it stores the returned id in groupId and shows the
     * name, so a later createMember files the member under that group. Errors go only to the base
     * callback.
     */
    public void addGrop(final String groupName) {
        PostRequest<LzyResponse<GroupBean.GroupsDTO>> request = OkGo.<LzyResponse<GroupBean.GroupsDTO>>post("https://api.laundry-service.example/xyjacc/soa/appApi/newMemberGroup")
                .tag(this);
        request.params("name", groupName);
        request.execute(new JsonCallback<LzyResponse<GroupBean.GroupsDTO>>() {
            @Override
            public void onSuccess(Response<LzyResponse<GroupBean.GroupsDTO>> response) {
                groupId = response.body().getData().get_id();
                Toast.makeText(AddMemberActivity.this, response.body().info, Toast.LENGTH_LONG).show();
                tv_grop.setText(groupName);
            }

            @Override
            public void onError(Response<LzyResponse<GroupBean.GroupsDTO>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Fetches existing groups behind a progress dialog. If groups exist, a list dialog lets the
     * user pick one (which sets groupId) or use its other action to name a new group. With no
     * groups, the name dialog opens at once.
     */
    public void getGrop() {
        PostRequest<LzyResponse<GroupBean>> request = OkGo.<LzyResponse<GroupBean>>post("https://api.laundry-service.example/xyjacc/soa/appApi/queryMemberGroup")
                .tag(this);
        request.execute(new DialogCallback<LzyResponse<GroupBean>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<GroupBean>> response) {
                groupBeans = response.body().getData().getGroups();
                if (groupBeans != null && groupBeans.size() > 0) {
                    DialogUtils.showGroupListDialog(AddMemberActivity.this, groupBeans, new DialogUtils.MyDialogIdInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                            DialogUtils.showAddGroupDialog(AddMemberActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
                                @Override
                                public void determine(Dialog dialog, final String text) {
                                    dialog.dismiss();
                                    if (groupBeans.size() != 0) {
                                        // Looks for an exact name match. A match asks for
                                        // confirmation and returns; otherwise addGrop runs once,
                                        // when the last entry is reached without a match. Example:
                                        // names [A, B] and input "C" have no match at i=0 and none
                                        // at i=1, the last index, so addGrop("C") runs.
                                        for (int i = 0; i < groupBeans.size(); i++) {
                                            if (text.equals(groupBeans.get(i).getName())) {
                                                DialogUtils.showMessageDialog(AddMemberActivity.this, R.mipmap.img_error, "该分组名称已经存在是否继续新增", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                                    @Override
                                                    public void determine(Dialog dialog) {
                                                        dialog.dismiss();
                                                        addGrop(text);
                                                    }

                                                    @Override
                                                    public void cancel(Dialog dialog) {
                                                        dialog.dismiss();

                                                    }
                                                });
                                                return;
                                            } else {
                                                if (i == groupBeans.size() - 1) {
                                                    addGrop(text);
                                                }
                                            }
                                        }
                                    } else {
                                        addGrop(text);
                                    }
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void determine(Dialog dialog, int index) {
                            dialog.dismiss();
                            // index is the tapped position in groupBeans, so the shown name and
                            // groupId come from the same entry.
                            tv_grop.setText(groupBeans.get(index).getName());
                            groupId = groupBeans.get(index).get_id();
                        }
                    });

                } else {
                    DialogUtils.showAddGroupDialog(AddMemberActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
                        @Override
                        public void determine(Dialog dialog, String text) {
                            dialog.dismiss();
                            addGrop(text);
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 判断会员名称和手机号码
     */
    private void isMemberNameORPhone(final int type) {
        // A phone is required in every branch: a name alone only brings up the dialog asking for a
        // phone. Both inputs are trimmed before checking.
        String name = mEditName.getText().toString().trim();
        final String phone = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(phone)) {
                //phone不为空,验证phone是否正确
                if (!RegexUtils.isMobile(phone)) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // With no name, contact is sent as null and no duplicate-name check runs.
                    createMember(null, phone, type);//不存在姓名,新增用户
                }
            } else {
                Toast.makeText(this, "请输入姓名或者手机号", Toast.LENGTH_SHORT).show();
            }
        } else {
            //name不为空,输入了真实姓名但是需要判断手机号码
            if (!TextUtils.isEmpty(phone)) {
                if (!RegexUtils.isMobile(phone)) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Only a named member goes through the server-side duplicate check before
                    // creation.
                    isMemberNameExists(name, phone, type);
                }
            } else {
                // The dialog asks for the user's real mobile number or an 11-digit simulated
                // number starting with 10; the simulated number only identifies the user and
                // receives no SMS. Nothing is submitted.
                DialogUtils.showMessageDialog(this, R.mipmap.img_error, "请输入用户真实手机号码\n或10开头的11位模拟手机号", "模拟号用于用户标识，该号不会收到短信通知", "",
                        "我知道了", false, getResources().getColor(R.color.dialog_et_hint_text_color), new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * 判断会员是否存在 contact
     *
     * @param contact 会员姓名
     */
    private void isMemberNameExists(final String contact, final String phone, final int type) {
        // Asks the server whether a member with this name exists. A duplicate only prompts the
        // user; it does not block creation.
        PostRequest<LzyResponse<ExistsBean>> request = OkGo.<LzyResponse<ExistsBean>>post("https://api.laundry-service.example/xyjacc/soa/appApi/isMemberNameExists")
                .tag(this);
        request.params("contact", contact);//用户姓名

        request.execute(new DialogCallback<LzyResponse<ExistsBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<ExistsBean>> response) {
                ExistsBean existsBean = response.body().getData();
                // Both paths end in createMember with the same type, so the behaviour after
                // creation does not change.
                if (existsBean.isExists()) {
                    //存在则提示用户昵称重复否则直接新增
                    hintNickName(contact, phone, type);
                } else {
                    createMember(contact, phone, type);//不存在姓名,新增用户
                }
            }

            @Override
            public void onError(Response<LzyResponse<ExistsBean>> response) {
                // Turns the failed response into an error whose info text is shown under a fixed
                // failure title.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(AddMemberActivity.this, R.mipmap.img_error, "判断用户名称是否存在失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Confirm goes on to createMember with the duplicate name; cancel drops the submission.
     */
    private void hintNickName(final String contact, final String phone, final int type) {
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, "姓名重复是否继续新增", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                createMember(contact, phone, type);
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();

            }
        });
    }

    /**
     * 新增会员
     */
    private void createMember(final String contact, final String phone, final int type) {
        // Local copy of the member. It is filled alongside the request params and stored in the
        // member database only after the server returns the ids.
        final UserListMemberBean.ListDTO memberDao = new UserListMemberBean.ListDTO();
        String merchantId = (String) SPUtils.get(this, "merchantId", "");

        HttpParams params = new HttpParams();
        // The sign param is an MD5 digest of a fixed prefix joined to the stored merchant id. A
        // missing merchant id falls back to the empty-string default.
        params.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + merchantId));
        params.put("contact", contact);
        params.put("phone", phone);
        params.put("groupId", groupId);
        // pMid from shared preferences is sent as originalMid and also kept on the local copy.
        params.put("originalMid", SPUtils.get(this, "pMid", "").toString());
        memberDao.setPhone(phone);
        memberDao.setMerchantId(merchantId);
        memberDao.setName(contact);
        memberDao.setpMid(SPUtils.get(this, "pMid", "").toString());

        // The optional fields below are added only when non-empty, so blank values for them are
        // never sent.
        String memberNum = edit_member_num.getText().toString();
        if (!TextUtils.isEmpty(memberNum)) {
            params.put("memberNum", memberNum);
            memberDao.setMemberNum(memberNum);
        }

        // The male label is sent as 1 and any other non-empty label as 2; an empty label sends no
        // sex.
        String sex = mTvUserSex.getText().toString();
        if (sex != null && sex.length() > 0) {
            if (sex.equals("男")) {
                params.put("sex", 1);
            } else {
                params.put("sex", 2);
            }
        }
        String birth = mTvBrith.getText().toString();
        if (birth != null && birth.length() > 0) {
            params.put("birth", birth);
        }
        String address = mEditAddress.getText().toString();
        if (address != null && address.length() > 0) {
            params.put("address", address);
        }
        // District and service region are sent together with city because they come from the same
        // picker selection.
        if (mCity != null && mCity.length() > 0) {
            params.put("city", mCity);
            params.put("district", mArea);
            params.put("serviceRegion", mBuilding);
        }

        String zuoji = edit_zuoji.getText().toString();
        if (zuoji != null && zuoji.length() > 0) {
            params.put("fixedPhone", zuoji);
            memberDao.setFixedPhone(zuoji);
        }

        String credites = mEditCredits.getText().toString();
        if (credites != null && credites.length() > 0) {
            // Amount text is converted to a long by AmountUtils.changeY2FLong. Only results above
            // zero are sent, so zero or negative entries are dropped.
            long creditLine = AmountUtils.changeY2FLong(credites);
            if (creditLine > 0) {
                params.put("creditLine", creditLine);
            }
        }

        // The debt uses the same conversion and the same positive-only rule as the credit line.
        String debt = mEditOwe.getText().toString();
        if (debt != null && debt.length() > 0) {
            long debtl = AmountUtils.changeY2FLong(debt);
            if (debtl > 0) {
                params.put("debt", debtl);
            }
        }
        String note = mEditNote.getText().toString();
        if (note != null && note.length() > 0) {
            params.put("note", note);
        }

        PostRequest<LzyResponse<MemberBean>> request = OkGo.<LzyResponse<MemberBean>>post("https://api.laundry-service.example/xyjacc/soa/appApi/createMember")
                .tag(this);
        request.params(params);
        request.execute(new DialogCallback<LzyResponse<MemberBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                // Both ids arrive as objects holding an $oid string. They complete the local copy,
                // which is then saved with the current time.
                MemberBean memberBean = response.body().getData();
                String _id = memberBean.get_id().get$oid();
                mUserId = memberBean.getUserId().get$oid();
                memberDao.set_id(_id);
                memberDao.setUserId(mUserId);
                memberDao.setCreateTime(DateUtils.getNowTimeString());
                GApp.memberDbHelper.insertOrUpdateMemberBeanListDTO(memberDao);
                // The next steps wait until the success bubble has hidden, so the user sees the
                // confirmation before leaving the screen.
                LemonBubble.showRightAutoHide(AddMemberActivity.this, "新增会员成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        // Posts a list-refresh event with code 7 for subscribers, then records a
                        // tracking event for the submit button.
                        EventBus.getDefault().post(new UpDataListEvent(7));
                        zhuGeTrack("新增会员-【提交】按钮点击量");

                        switch (type) {
                            case 1:
                                Intent intent1 = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
                                intent1.putExtra("showShopValue", false);
                                intent1.putExtra("userId", mUserId);
                                intent1.putExtra("merchantId", (String) SPUtils.get(AddMemberActivity.this, "merchantId", ""));
                                startActivity(intent1);
                                AddMemberActivity.this.finish();
                                break;
                            // Return mode: hands userId, name and phone back to the launching
                            // screen.
                            case 2:
                                Intent intentId = new Intent();
                                intentId.putExtra("userId", mUserId);
                                intentId.putExtra("name", contact);
                                intentId.putExtra("phone", phone);
                                setResult(RESULT_OK, intentId);
                                AddMemberActivity.this.finish();
                                break;
                        }

                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Logs the raw exception message before the error is classified.
                OkLogger.i("TEST" + response.getException().getMessage());

                // Code -2 is treated as an existing member: the exception message is parsed as
                // JSON to get that member's merchant id, and the confirm button opens its detail
                // screen, queried by phone. Any other code just shows the server's info text.
                if (httpErrorException.getCode() == -2) {
                    final ExistingBean existingBean = Convert.fromJson(response.getException().getMessage(), ExistingBean.class);//解析的是正确的数据
                    DialogUtils.showMessageDialog(AddMemberActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "取消", "前往", true, new DialogUtils.MyDialogInterface() {

                        @Override
                        public void determine(Dialog dialog) {
                            Intent intent = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
                            intent.putExtra("showShopValue", false);
                            intent.putExtra("queryStr", phone);
                            intent.putExtra("merchantId", existingBean.getData().getMerchantId().get$oid());
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();

                        }
                    });

                } else {
                    DialogUtils.showMessageDialog(AddMemberActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * 获取地址
     */
    private void getDistrictByCity(final String city) {
        // Loads the districts for the shop's city behind a progress dialog. Success builds the
        // address picker; failure shows an address-load error with the server's info.
        PostRequest<LzyResponse<DistrictBean>> request = OkGo.<LzyResponse<DistrictBean>>post("https://api.laundry-service.example/xyjacc/soa/appApi/getDistrictByCity")
                .tag(this);
        request.params("city", city);
        request.execute(new DialogCallback<LzyResponse<DistrictBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<DistrictBean>> response) {
                // Rebuilt on every success in server order, so picker indices match districtList.
                stringListType = new ArrayList<>();
                List<DistrictBean.District> districtList = response.body().getData().getDistrict();
                for (DistrictBean.District bean : districtList) {
                    stringListType.add(bean.getDistrict());
                }
                // The picker is rebuilt from scratch in this callback, because its district column
                // depends on the response.
                pvNoLinkOptions = new OptionsPickerView.Builder(AddMemberActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // The size guards keep an empty column from throwing; with an empty
                        // column, that value keeps its previous value, initially null.
                        if (stringListCity.size() > 0) {
                            mCity = stringListCity.get(options1);
                        }

                        if (stringListType.size() > 0) {
                            mArea = stringListType.get(option2);
                        }

                        if (stringrgion.size() > 0) {
                            mBuilding = stringrgion.get(options3);
                        }

                        // The label shows city and district only. The service region is kept for
                        // the request but not displayed.
                        mTvPrefixAddress.setText(mCity + " " + mArea);
                    }
                })
                        .build();
                // The three columns are passed as separate lists, and options1, option2 and
                // options3 each index their own list. An empty region list is passed as null.
                pvNoLinkOptions.setNPicker(stringListCity, stringListType, stringrgion.size() > 0 ? stringrgion : null);

            }

            @Override
            public void onError(Response<LzyResponse<DistrictBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                DialogUtils.showMessageDialog(AddMemberActivity.this, R.mipmap.img_error, "地址获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Adds nothing to the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
