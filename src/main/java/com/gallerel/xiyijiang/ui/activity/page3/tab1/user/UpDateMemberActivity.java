/*
 * Lets staff edit an existing member's profile and send the changes to the server. initUI binds
 * the form views, caps the name and member-number lengths and prepares a birthday picker. initData
 * fills the form from the MemberBean passed in the intent, wires the click handlers and starts
 * loading districts for the shop's city into an address picker. Submitting goes through
 * checkPhone, which may first run an existence check and an SMS step, then updateUserInfo posts
 * either a plain update or an account merge. The picker and group dialogs write into shared fields
 * (groupId, mCity, mArea, mBuilding), and updateUserInfo reads them at submit time.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DistrictBean;
import com.gallerel.xiyijiang.bean.ExistsBean;
import com.gallerel.xiyijiang.bean.GroupBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.UserIdBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.dialog.CheckCodeDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpDateMemberActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvBrith;
    private TextView mTvUserSex;
    /**
     * Choices for the sex dialog. Index 0 corresponds to the stored sex code 1 and index 1 to code
     * 2, matching the mapping in initData and updateUserInfo.
     */
    private String[] datas = {"男", "女"};
    private DatePickerDialog datePickerDialog;
    private EditText mEditName;
    private TextView mTvPrefixAddress;
    private EditText mEditAddress;
    private EditText edit_phone;
    private OptionsPickerView pvNoLinkOptions;
    /**
     * Set only when the user picks from the address picker. While it is null or empty,
     * updateUserInfo leaves out the city, district and service region parameters.
     */
    private String mCity;
    /**
     * Holds exactly one entry, the shop's city, so the picker's first column has a single choice.
     */
    private ArrayList<String> stringListCity;
    private ArrayList<String> stringrgion;
    private ArrayList<String> stringListType;
    private String mArea;
    private String mBuilding;
    private EditText edit_zuoji;
    private EditText edit_note;
    private TextView btn_update_submit;
    private MemberBean memberBean;
    /**
     * Taken from the intent. When true, the phone field receives focus so the missing number can
     * be typed straight away.
     */
    private boolean isNoPhone = false;
    /**
     * Stays null until a group is picked from the list or created through addGrop. updateUserInfo
     * uses that null to decide whether to send oldMerchantId.
     */
    private String groupId;
    private TextView tv_grop;
    private String oldMerchantId;
    private EditText edit_member_num;
    /**
     * The phone number the member had on entry. checkPhone compares the typed number against it to
     * decide whether the number changed.
     */
    private String oldPhone;

    @Override
    public void initUI() {
        setToolBarTitle("修改会员");
        tv_grop = (TextView) findViewById(R.id.tv_grop);
        mEditName = (EditText) findViewById(R.id.edit_name);
        edit_member_num = (EditText) findViewById(R.id.edit_member_num);
        mTvUserSex = (TextView) findViewById(R.id.tv_user_sex);
        mTvPrefixAddress = (TextView) findViewById(R.id.tv_prefix_address);
        mEditAddress = (EditText) findViewById(R.id.edit_address);
        mTvBrith = (TextView) findViewById(R.id.tv_brith);
        btn_update_submit = (TextView) findViewById(R.id.btn_update_submit);
        edit_zuoji = (EditText) findViewById(R.id.edit_zuoji);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_note = (EditText) findViewById(R.id.edit_note);
        // The name is capped at 15 characters and the member number at 10.
        mEditName.addTextChangedListener(buildTextWatcher(mEditName, 15));
        edit_member_num.addTextChangedListener(buildTextWatcher(edit_member_num, 10));
        Calendar c = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. For example, 5 March gives month=2
                // and is shown as "03-05". Only month and day are stored, with no year.
                mTvBrith.setText(String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The limit is the outer count parameter, which the inner onTextChanged parameter of the same
     * name does not affect. Each call returns a watcher with its own firstInput flag, so a watcher
     * must not be shared between fields.
     */
    public TextWatcher buildTextWatcher(final EditText et, final int count) {
        return new TextWatcher() {
            // The first change this watcher receives is let through without a length check.
            boolean firstInput = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (firstInput) {
                    firstInput = false;
                    return;
                }
                // With a limit of 15, pasting 16 characters shows the toast, keeps the first 15
                // and puts the caret at the end. The setText call fires this method again, but the
                // length is now 15, so it does not loop.
                if (s.length() > count) {
                    ToastUtils.showShort("限" + count + "字");
                    et.setText(s.subSequence(0, count));
                    et.setSelection(count);
                }
            }
        };
    }

    @Override
    public void initData() {
        // Everything after this depends on the member passed in the intent. If it is absent, an
        // error dialog is shown and the method returns before any listener is set or the districts
        // are loaded.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        if (memberBean == null) {
            DialogUtils.showMessageDialog(UpDateMemberActivity.this, R.mipmap.img_error,
                    "用户信息不存在", "", "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            return;
        }
        isNoPhone = getIntent().getBooleanExtra("isNoPhone", false);
        if (isNoPhone) {
            // 无手机号获取焦点直接填写
            edit_phone.requestFocus();
        }
        mEditName.setText(memberBean.getName());
        tv_grop.setText(memberBean.getGroupName());
        // Only the codes 1 and 2 fill the sex field. Any other code leaves it as the layout set
        // it.
        switch (memberBean.getSex()) {
            case 1:
                mTvUserSex.setText("男");
                break;
            case 2:
                mTvUserSex.setText("女");
                break;
        }
        String birth = memberBean.getBirth();
        if (birth != null && birth.length() > 0) {
            mTvBrith.setText(birth);
        }
        String member_num = memberBean.getMemberNum();
        if (!TextUtils.isEmpty(member_num)) {
            edit_member_num.setText(member_num);
        }
        // The full prefix address is shown on the label only, so mCity stays unset and the stored
        // city is not resent unless the user picks again.
        String prefix = memberBean.getAllAddress();
        if (prefix != null && prefix.length() > 0) {
            mTvPrefixAddress.setText(prefix);
        }
        String address = memberBean.getAddress();
        if (address != null && address.length() > 0) {
            mEditAddress.setText(address);
        }
        String note = memberBean.getNote();
        if (note != null && note.length() > 0) {
            edit_note.setText(note.trim());
        }
        mTvPrefixAddress.setOnClickListener(this);
        mTvBrith.setOnClickListener(this);
        tv_grop.setOnClickListener(this);
        mTvUserSex.setOnClickListener(this);
        btn_update_submit.setOnClickListener(this);
        // 固定电话
        edit_zuoji.setText(TextUtils.isEmpty(memberBean.getFixedPhone()) ? memberBean.getFixPhone() : memberBean.getFixedPhone());
        // 手机号
        String phone = memberBean.getPhone();
        // oldPhone is recorded only for a non-empty number, and checkPhone uses this to stop a
        // saved number from being cleared.
        if (!TextUtils.isEmpty(phone)) {
            edit_phone.setText(phone);
            oldPhone = phone;
        }
        loadSpinner();
    }

    /**
     * Builds the column data for the address picker from the shop stored by AppUtils, then asks
     * the server for that city's districts.
     */
    private void loadSpinner() {
        // 以本店铺所在城市加载可选区域
        ShopBean shopBean = AppUtils.getShopBean(this);
        String city = shopBean.getCity();

        stringListCity = new ArrayList<>();
        stringListCity.add(city);
        stringrgion = new ArrayList<>();
        // The service regions are a comma-separated list. If reading or splitting it throws, for
        // example on a null value, the exception is swallowed and the region list stays empty, so
        // the picker later shows only two columns.
        try {
            String[] split = shopBean.getServiceRegion().split(",");
            for (int i = 0; i < split.length; i++) {
                stringrgion.add(split[i]);
            }
        } catch (Exception e) {
        }
        // The picker exists only after this request succeeds. Until then, tapping the address
        // label does nothing.
        getDistrictByCity(city);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_up_date_member;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_submit:
                checkPhone();
                break;
            case R.id.tv_brith:
                // The dialog is reused across taps. The isShowing guard stops a second show while
                // it is open.
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                    // 隐藏年份，只选择月和日
                    DatePicker dp = DateUtils.findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
                    if (dp != null) {
                        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_grop:
                getGrop();
                break;
            case R.id.tv_prefix_address:
                if (pvNoLinkOptions != null) {
                    pvNoLinkOptions.show();
                }
                break;
            case R.id.tv_user_sex:
                // No item is preselected (-1). Picking an item closes the dialog and shows the
                // chosen label, which updateUserInfo later converts back to a code.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setTitle("选择性别")
                        .setSingleChoiceItems(datas, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mTvUserSex.setText(datas[which]);
                            }
                        });
                alertDialog.show();
                break;
        }
    }

    /**
     * Fetches the merchant's member groups. If any exist, a list is shown; choosing one sets the
     * label and groupId, and cancelling the list opens a dialog for a new group name. With no
     * groups, the new-name dialog opens directly.
     */
    public void getGrop() {
        PostRequest<LzyResponse<GroupBean>> post = OkGo.<LzyResponse<GroupBean>>post("https://api.laundry.example/xyjacc/soa/appApi/queryMemberGroup").tag(this);
        post.execute(new DialogCallback<LzyResponse<GroupBean>>(UpDateMemberActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<GroupBean>> response) {
                final List<GroupBean.GroupsDTO> groupBeans = response.body().getData().getGroups();
                if (groupBeans != null && groupBeans.size() > 0) {
                    DialogUtils.showGroupListDialog(UpDateMemberActivity.this, groupBeans,
                            new DialogUtils.MyDialogIdInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                    //列表里没有的
                                    DialogUtils.showAddGroupDialog(UpDateMemberActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog, final String text) {

                                            dialog.dismiss();
                                            // The outer check already guarantees a non-empty list
                                            // here, so the loop branch runs.
                                            if (groupBeans.size() != 0) {

                                                // The typed name is compared with each group in
                                                // turn. For groups ["A","B"], typing "B" finds a
                                                // match at i=1 and asks for confirmation before
                                                // adding. Typing "C" reaches i=1, the last index,
                                                // without a match and calls addGrop directly.
                                                for (int i = 0; i < groupBeans.size(); i++) {
                                                    if (text.equals(groupBeans.get(i).getName())) {
                                                        DialogUtils.showMessageDialog(UpDateMemberActivity.this, R.mipmap.img_error,
                                                                "该分组名称已经存在是否继续新增", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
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
                                                    }
                                                    if (i == groupBeans.size() - 1) {
                                                        addGrop(text);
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
                                public void determine(Dialog dialog, int id) {
                                    dialog.dismiss();
                                    // The id passed back is used as an index into the same
                                    // groupBeans list that the dialog was built from.
                                    tv_grop.setText(groupBeans.get(id).getName());
                                    groupId = groupBeans.get(id).get_id();
                                }
                            });
                } else {
                    DialogUtils.showAddGroupDialog(UpDateMemberActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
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
     * Creates a group with the typed name. On success it stores the returned id in groupId, so the
     * next submit moves the member into it, updates the label and toasts the server's info text.
     */
    public void addGrop(final String text) {
        PostRequest<LzyResponse<GroupBean.GroupsDTO>> post = OkGo.<LzyResponse<GroupBean.GroupsDTO>>post("https://api.laundry.example/xyjacc/soa/appApi/newMemberGroup").tag(this);
        post.params("name", text);
        post.execute(new JsonCallback<LzyResponse<GroupBean.GroupsDTO>>() {

            @Override
            public void onSuccess(Response<LzyResponse<GroupBean.GroupsDTO>> response) {
                groupId = response.body().getData().get_id();
                Toast.makeText(UpDateMemberActivity.this, response.body().info, Toast.LENGTH_LONG).show();
                tv_grop.setText(text);
            }

            @Override
            public void onError(Response<LzyResponse<GroupBean.GroupsDTO>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Checks the phone and name before anything is sent. An empty phone is rejected if the member
     * already had one, and also rejected if the name is empty too. Otherwise the update is sent
     * with an empty phone. A non-empty phone must pass RegexUtils.isMobile.
     */
    private void checkPhone() {
        String phoneTemp = edit_phone.getText().toString();
        String nameTemp = mEditName.getText().toString();
        if (TextUtils.isEmpty(phoneTemp)) {
            if (!TextUtils.isEmpty(oldPhone)) {
                Toast.makeText(this, "手机号不能修改为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(nameTemp)) {
                Toast.makeText(this, "姓名和手机号不能同时为空", Toast.LENGTH_SHORT).show();
                return;
            }
            updateUserInfo("", false);
        } else {
            if (RegexUtils.isMobile(phoneTemp)) {
                if (!phoneTemp.equals(oldPhone)) {
                    // 手机号修改过（旧手机号为空时一定修改过），先检测手机号是否存在
                    isPhoneExist(phoneTemp);
                } else {
                    // When the number is the member's own unchanged phone, it is sent without the
                    // existence check or SMS step.
                    updateUserInfo(phoneTemp, false);
                }
            } else {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server whether the new number is already registered. If it is, the SMS check dialog
     * must pass before the merge request is sent with the number it reports. If it is not, a plain
     * update is sent.
     */
    private void isPhoneExist(final String phone) {
        PostRequest<LzyResponse<ExistsBean>> post = OkGo.<LzyResponse<ExistsBean>>post(Urls.URL_isPhoneExist)
                .params("phone", phone);
        post.execute(new DialogCallback<LzyResponse<ExistsBean>>(UpDateMemberActivity.this, "检验手机是否存在本平台...") {
            @Override
            public void onSuccess(Response<LzyResponse<ExistsBean>> response) {
                boolean isExists = response.body().getData().isExists();
                if (isExists) {
                    // 验证码
                    CheckCodeDialog checkCodeDialog = new CheckCodeDialog(UpDateMemberActivity.this,
                            R.style.myDialogTheme, "修改手机号需进行短信校验", phone);
                    checkCodeDialog.show();
                    checkCodeDialog.setOnPassClickListener(new CheckCodeDialog.OnPassClickListener() {
                        @Override
                        public void pass(String phone) {
                            updateUserInfo(phone, true);
                        }
                    });
                } else {
                    // 不存在直接修改
                    updateUserInfo(phone, false);
                }
            }

            @Override
            public void onError(Response<LzyResponse<ExistsBean>> response) {
                // A failed check only shows the error. Nothing is submitted, and the user can tap
                // submit again.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(UpDateMemberActivity.this, R.mipmap.img_error,
                        "检验手机号失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * isPhoneNumExist selects the merge endpoint with overwrite=1 instead of the normal update.
     * Both requests carry the same member fields built below.
     */
    private void updateUserInfo(String phoneTemp, boolean isPhoneNumExist) {
        PostRequest<LzyResponse<UserIdBean>> post;
        if (isPhoneNumExist) {
            // 手机号已存在时合并账户
            post = OkGo.<LzyResponse<UserIdBean>>post("https://api.laundry.example/xyjacc/soa/appApi/mergeAccountForApp").tag(this);
            post.params("overwrite", 1);
        } else {
            post = OkGo.<LzyResponse<UserIdBean>>post("https://api.laundry.example/xyjacc/soa/appApi/updateUserInfoNew").tag(this);
        }
        post.params("phone", phoneTemp);
        post.params("userId", memberBean.getUserId().get$oid());
        post.params("memberId", memberBean.get_id().get$oid());
        // oldMerchantId is filled from the member only when a group was chosen or created here.
        // Otherwise it keeps its earlier value.
        if (groupId != null) {
            oldMerchantId = memberBean.getMerchantId().get$oid();
        }
        post.params("groupId", groupId);
        post.params("oldMerchantId", oldMerchantId);
        // originalMid comes from the "pMid" preference, or an empty string if that preference is
        // not set.
        post.params("originalMid", SPUtils.get(this, "pMid", "").toString());
        String contact = mEditName.getText().toString().trim();
        // A blank name is sent as a single space, not as an empty value.
        if (contact.length() == 0) {
            contact = " ";
        }
        String num = edit_member_num.getText().toString();

        // Member number, birth and fixed phone are sent only when non-empty, whereas address and
        // note are always sent, as an empty string when blank.
        if (!TextUtils.isEmpty(num)) {
            post.params("memberNum", num);
        }

        // Any non-empty label other than the first choice is sent as sex 2.
        String userSex = mTvUserSex.getText().toString();
        if (userSex != null && userSex.length() > 0) {
            if (userSex.equals("男")) {
                post.params("sex", 1);
            } else {
                post.params("sex", 2);
            }
        }
        String birth = mTvBrith.getText().toString();
        if (birth != null && birth.length() > 0) {
            post.params("birth", birth);
        }
        String address = mEditAddress.getText().toString();
        if (address != null && address.length() > 0) {
            post.params("address", address);
        } else {
            post.params("address", "");
        }
        // The district and service region are sent together with the city. mBuilding may still be
        // null if the shop has no service regions.
        if (mCity != null && mCity.length() > 0) {
            post.params("city", mCity);
            post.params("district", mArea);
            post.params("serviceRegion", mBuilding);
        }
        //固定电话
        String fixedPhone = edit_zuoji.getText().toString();
        if (fixedPhone != null && fixedPhone.length() > 0) {
            post.params("fixedPhone", fixedPhone);
        }
        post.params("contact", contact);
        String note = edit_note.getText().toString();
        if (note != null && note.length() > 0) {
            post.params("note", note);
        } else {
            post.params("note", "");
        }
        // On success, the bubble hides first. Only then are the list update event (code 8) posted
        // and the activity closed, so the finish waits for the bubble.
        post.execute(new DialogCallback<LzyResponse<UserIdBean>>(UpDateMemberActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<UserIdBean>> response) {

                LemonBubble.showRightAutoHide(UpDateMemberActivity.this, "修改会员成功", new LemonBubbleLifeCycleDelegate.Adapter() {

                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                });

            }

            @Override
            public void onError(Response<LzyResponse<UserIdBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(UpDateMemberActivity.this, R.mipmap.img_error,
                        "修改会员失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void getDistrictByCity(String city) {
        PostRequest<LzyResponse<DistrictBean>> post = OkGo.<LzyResponse<DistrictBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getDistrictByCity").tag(this);
        post.params("city", city);
        post.execute(new DialogCallback<LzyResponse<DistrictBean>>(UpDateMemberActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<DistrictBean>> response) {
                // The district column is rebuilt from the response. The picker is then created and
                // its selection listener turns column indexes back into the city, district and
                // region strings.
                stringListType = new ArrayList<>();
                List<DistrictBean.District> districtList = response.body().getData().getDistrict();
                for (DistrictBean.District district : districtList) {
                    stringListType.add(district.getDistrict());
                }
                pvNoLinkOptions = new OptionsPickerView.Builder(UpDateMemberActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 indexes the one-entry city list, options2 the district list and
                        // options3 the service region list.
                        mCity = stringListCity.get(options1);
                        mArea = stringListType.get(options2);
                        // Without service regions there is no third column, so mBuilding is left
                        // unchanged.
                        if (stringrgion.size() > 0) {
                            mBuilding = stringrgion.get(options3);
                        }
                        mTvPrefixAddress.setText(mCity + " " + mArea);
                    }
                }).build();
                // Passing null for the third list gives a two-column picker when the shop has no
                // service regions.
                pvNoLinkOptions.setNPicker(stringListCity, stringListType, stringrgion.size() > 0 ? stringrgion : null);
            }

            // Without districts the address cannot be edited, so confirming the error dialog
            // closes the activity. Cancelling it keeps the form open without a picker.
            @Override
            public void onError(Response<LzyResponse<DistrictBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(UpDateMemberActivity.this, R.mipmap.img_error,
                        "地址获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                finish();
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
