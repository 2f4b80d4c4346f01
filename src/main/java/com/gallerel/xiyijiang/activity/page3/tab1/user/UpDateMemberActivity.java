/*
 * Edits an existing member received as the "memberBean" extra and submits the changes. initView
 * binds the views and builds a birth-date picker that opens on today's date. initData fills the
 * form from the member, keeps the phone on record, and through initRegion builds city and
 * service-region choices from the shop. It then loads the shop city's districts, and the
 * three-column region picker exists only once that load succeeds. On submit, a changed phone is
 * validated and checked for existence on the server, and an existing number needs the code dialog
 * to be confirmed. updateMember then sends only fields that are set or changed, posts
 * UpDataListEvent(8) and closes.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DistrictBean;
import com.gallerel.xiyijiang.bean.ExistsBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.UserIdBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.utils.PhoneUtils;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.widget.dialog.InputCodeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpDateMemberActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private TextView sexText;
    private TextView regionText;
    private EditText addressEdit;
    private TextView birthText;
    private TextView submitButton;
    private MemberBean member;
    /**
     * Stays null when the member had no phone, so any non-empty phone then counts as changed.
     */
    private String originalPhone;
    private EditText fixedPhoneEdit;
    private EditText phoneEdit;
    private ArrayList<String> districtList;
    private ArrayList<String> cityList;
    private ArrayList<String> serviceRegionList;
    /**
     * The three selections are set only by the region picker callback; until the user picks,
     * region parameters are left out of the update.
     */
    private String selectedCity;
    private String selectedServiceRegion;
    private String selectedDistrict;
    private DatePickerDialog birthPicker;
    /**
     * The order matters: updateMember maps "男" to sex 1 and any other non-empty text to 2.
     */
    private String[] sexOptions = new String[]{"男", "女"};
    /**
     * Null until loadDistricts succeeds.
     */
    private com.bigkoo.pickerview.a_2 regionPicker;

    @Override
    public void initView() {
        setTitleText("修改会员");

        nameEdit = (EditText) findViewById(R.id.edit_name);
        sexText = (TextView) findViewById(R.id.tv_user_sex);
        regionText = (TextView) findViewById(R.id.tv_prefix_address);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        birthText = (TextView) findViewById(R.id.tv_brith);
        submitButton = (TextView) findViewById(R.id.btn_update_submit);
        fixedPhoneEdit = (EditText) findViewById(R.id.edit_zuoji);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);

        Calendar calendar = Calendar.getInstance();
        birthPicker = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1; year 1990, month 2, day 5 gives
                // "1990-03-05".
                birthText.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void initData() {
        Intent intentMember = getIntent();
        member = (MemberBean) intentMember.getSerializableExtra("memberBean");
        nameEdit.setText(member.getName());
        int sex = member.getSex();
        // Only codes 1 and 2 are mapped; any other value leaves sexText untouched.
        switch (sex) {
            case 1:
                sexText.setText("男");
                break;
            case 2:
                sexText.setText("女");
                break;
        }
        String birth = member.getBirth();
        if (birth != null && birth.length() > 0) {
            birthText.setText(birth);
        }
        String allAddress = member.getAllAddress();
        if (allAddress != null && allAddress.length() > 0) {
            regionText.setText(allAddress);
        }
        String address = member.getAddress();
        if (address != null && address.length() > 0) {
            addressEdit.setText(address);
        }

        regionText.setOnClickListener(this);
        birthText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Unlike the other fields, the fixed phone is set without an empty check.
        fixedPhoneEdit.setText(member.getFixedPhone());
        final String phone = member.getPhone();
        if (phone != null && phone.length() > 0) {
            phoneEdit.setText(phone);
            originalPhone = phone;
        }

        initRegion();
    }

    private void initRegion() {
        ShopBean shopBean = ShopUtils.getShopBean(this);
        String city = shopBean.getCity();
        cityList = new ArrayList<>();
        // The city column always has exactly the shop's city, so option1 can only be 0.
        cityList.add(city);
        serviceRegionList = new ArrayList<>();
        // The shop's service regions are comma-separated, so "A,B" yields two picker entries.
        String[] split = shopBean.getServiceRegion().split(",");
        for (int i = 0; i < split.length; i++) {
            serviceRegionList.add(split[i]);
        }
        loadDistricts(city);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_up_date_member;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_sex:
                new AlertDialog.Builder(this).setTitle("选择性别")
                        .setSingleChoiceItems(sexOptions, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sexText.setText(sexOptions[which]);
                            }
                        }).show();
                break;
            case R.id.tv_brith:
                if (!birthPicker.isShowing()) {
                    birthPicker.show();
                }
                break;

            case R.id.tv_prefix_address:
                // Taps before the district list has loaded do nothing.
                if (regionPicker != null) {
                    regionPicker.e();
                }
                break;

            case R.id.btn_update_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String phone = phoneEdit.getText().toString();
        // A phone that differs from the one on record (or is entered where there was none) must
        // pass isMobile and then the existence check. The unchanged phone skips the check. An
        // empty phone field needs no check and goes straight to updateMember.
        if ((originalPhone == null || !originalPhone.equals(phone)) && phone != null && phone.length() > 0) {
            if (PhoneUtils.isMobile(phone)) {
                checkPhoneExists(phone);
            } else {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            }
        } else {
            // An unchanged phone is still re-validated, so a stored phone that fails isMobile
            // blocks saving until it is corrected or cleared.
            if (PhoneUtils.isMobile(phone)) {
                updateMember(phone);
            } else if (phone.length() == 0) {
                updateMember(phone);
            } else {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkPhoneExists(final String phone) {
        com.a.a.a_2.<LzyResponse<ExistsBean>>b(ApiUrls.CHECK_PHONE_EXISTS)
                .params("phone", phone)
                .execute(new ResponseCallback<LzyResponse<ExistsBean>>(this, "检验手机是否存在本平台...") {
                    @Override
                    public void a(e<LzyResponse<ExistsBean>> response) {
                        // For a number that already exists, the update runs only from the dialog's
                        // onConfirm, using the phone the dialog passes back.
                        boolean exists = response.c().getData().isExists();
                        if (exists) {
                            InputCodeDialog inputCodeDialog = new InputCodeDialog(UpDateMemberActivity.this, R.style.myDialogTheme, "修改手机号需进行短信校验", phone);
                            inputCodeDialog.show();
                            inputCodeDialog.setInputCodeDialogListener(new InputCodeDialog.InputCodeDialogListener() {
                                @Override
                                public void onConfirm(String phone) {
                                    updateMember(phone);
                                }
                            });
                        } else {
                            updateMember(phone);
                        }
                    }

                    // A failed check shows the server message, and no update is sent.
                    @Override
                    public void b(e<LzyResponse<ExistsBean>> response) {
                        com.dialog.lemondialog.a_2.c("检验手机号失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d holder, b_2 button) {
                                        dialog.a(null);
                                    }
                                })}).a(UpDateMemberActivity.this);
                    }
                });
    }

    private void updateMember(String phone) {
        c<LzyResponse<UserIdBean>> r = com.a.a.a_2.<LzyResponse<UserIdBean>>b("https://api.shop.example/acc/soa/appApi/updateUserInfo")
                .tag(this);
        // The phone is sent only when it differs from the record, which also sends an empty phone
        // when the field was cleared.
        if (originalPhone == null || !originalPhone.equals(phone)) {
            r.params("phone", phone);
        }
        r.params("userId", member.getUserId().get$oid());
        String name = nameEdit.getText().toString().trim();
        // An empty trimmed name shows a toast and the request built so far is never executed.
        if (name.length() == 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else {
            String sex = sexText.getText().toString();
            if (sex != null && sex.length() > 0) {
                if (sex.equals("男")) {
                    r.params("sex", 1);
                } else {
                    r.params("sex", 2);
                }
            }
            String birth = birthText.getText().toString();
            if (birth != null && birth.length() > 0) {
                r.params("birth", birth);
            }

            String address = addressEdit.getText().toString();
            if (address != null && address.length() > 0) {
                r.params("address", address);
            }

            // District and service region are sent only together with a chosen city, all three
            // from the same picker selection.
            if (selectedCity != null && selectedCity.length() > 0) {
                r.params("city", selectedCity);
                r.params("district", selectedDistrict);
                r.params("serviceRegion", selectedServiceRegion);
            }
            String zuoji = fixedPhoneEdit.getText().toString();
            if (zuoji != null && zuoji.length() > 0) {
                r.params("fixedPhone", zuoji);
            }
            // The trimmed name is sent as "contact".
            r.params("contact", name);

            r.execute(new ResponseCallback<LzyResponse<UserIdBean>>(this) {
                @Override
                public void a(e<LzyResponse<UserIdBean>> response) {
                    com.dialog.hqbubble.a_2.a(UpDateMemberActivity.this, "修改会员成功", new com.dialog.hqbubble.b.a.a_2() {
                        @Override
                        public void d(f dialog, com.dialog.hqbubble.c bubble) {
                            // The event is posted before finishing, from the success bubble's
                            // callback, so subscribers get it while this screen closes.
                            EventBus.getDefault().post(new UpDataListEvent(8));
                            UpDateMemberActivity.this.finish();
                        }
                    });
                }

                @Override
                public void b(e<LzyResponse<UserIdBean>> response) {
                    com.dialog.lemondialog.a_2.c("修改会员失败", response.d().getMessage())
                            .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                @Override
                                public void a(g dialog, d holder, b_2 button) {
                                    dialog.a(null);
                                }
                            })}).a(UpDateMemberActivity.this);
                }
            });
        }

    }


    private void loadDistricts(String city) {
        // Fetches the districts of the shop's city; on success it builds the region picker, and on
        // failure it offers to leave the screen.
        com.a.a.a_2.<LzyResponse<DistrictBean>>b("https://api.shop.example/acc/soa/appApi/getDistrictByCity").tag(this).params("city", city).execute(new ResponseCallback<LzyResponse<DistrictBean>>(this) {
            @Override
            public void a(e<LzyResponse<DistrictBean>> response) {
                LzyResponse<DistrictBean> body = response.c();
                DistrictBean data = body.getData();
                List<DistrictBean.District> districts = data.getDistrict();
                districtList = new ArrayList<>();
                // The district names become the picker's second column in server order.
                for (DistrictBean.District district : districts) {
                    districtList.add(district.getDistrict());
                }
                // The picker indexes three independent lists, so indices 0, 2, 1 pick cityList[0],
                // districtList[2] and serviceRegionList[1], shown space-separated.
                regionPicker = new com.bigkoo.pickerview.a_2.a(UpDateMemberActivity.this, new com.bigkoo.pickerview.a_2.b() {
                    @Override
                    public void a(int option1, int option2, int options3, View v) {
                        selectedCity = cityList.get(option1);
                        selectedDistrict = districtList.get(option2);
                        selectedServiceRegion = serviceRegionList.get(options3);
                        regionText.setText(selectedCity + " " + selectedDistrict + " " + selectedServiceRegion);
                    }
                }).a();
                regionPicker.b(cityList, districtList, serviceRegionList);
            }

            @Override
            public void b(e<LzyResponse<DistrictBean>> response) {
                com.dialog.lemondialog.a_2.c("地址获取失败", response.d().getMessage())
                        .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d holder, b_2 button) {
                                // Unlike the other error dialogs, which pass null, this close
                                // handler passes a callback that finishes the activity, so the
                                // screen cannot be used without districts.
                                dialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        UpDateMemberActivity.this.finish();
                                    }
                                });
                            }
                        })}).a(UpDateMemberActivity.this);
            }
        });
    }

}
