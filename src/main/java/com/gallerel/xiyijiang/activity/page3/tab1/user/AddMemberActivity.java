/*
 * Registers a new member: it gathers name, phone, sex, birth date, a city/district/service-region
 * prefix, street address, fixed phone and optional credit and debt amounts, and posts them to the
 * server. initData wires the click handlers, prefills name and phone from the intent and requests
 * the districts of the shop's city; the region picker is built only when that response arrives.
 * Submitting validates the input, checks whether the name already exists, asks before adding a
 * duplicate, and only then calls createMember. The action code of the pressed button decides
 * whether success opens the new member's detail page or hands the new id back to the caller.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DistrictBean;
import com.gallerel.xiyijiang.bean.ExistsBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.UserIdBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.utils.PhoneUtils;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.utils.SpUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加会员
 */

public class AddMemberActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput;
    private TextView sexView;
    private TextView birthView;
    private TextView addressPrefixView;
    private EditText addressInput;
    private EditText phoneInput;
    private TextView nextButton;
    private TextView accountButton;
    private EditText creditsInput;
    private EditText oweInput;
    private EditText fixedPhoneInput;

    /**
     * Header that toggles collectionLayout, the block holding the credit and debt inputs; the
     * layout starts hidden in initViews.
     */
    private TextView collectionView;
    private LinearLayout collectionLayout;
    private LinearLayout createLayout;
    private String name;
    private String phone;
    /**
     * Read from the intent; when non-empty the screen runs in result mode, showing accountButton
     * and hiding the normal create buttons.
     */
    private String orderId;
    /**
     * Set only when createMember gets its response, from the returned user id, and then passed on
     * to the next screen or to the caller.
     */
    private String memberId;

    private DatePickerDialog datePicker;
    /**
     * Order matters: createMember sends 1 when the label equals the first entry and 2 for anything
     * else.
     */
    private String[] sexOptions = new String[]{"男", "女"};
    /**
     * Holds only the shop's own city, so the picker's first column always has exactly one entry
     * and options1 can only be 0.
     */
    private ArrayList<String> cityList;
    private ArrayList<String> districtList;
    private ArrayList<String> serviceRegionList;
    /**
     * These three are set only by the picker's selection handler and stay null until the user
     * picks; createMember sends the region fields only once selectedCity is non-empty.
     */
    private String selectedCity;
    private String selectedDistrict;
    private String selectedServiceRegion;
    /**
     * Stays null until loadDistricts receives districts, which is why the address-prefix click
     * checks it first.
     */
    private com.bigkoo.pickerview.a_2 pickerView;

    @Override
    public void initViews() {
        setTitleText("新增会员");
        nextButton = (TextView) findViewById(R.id.btn_next);
        accountButton = (TextView) findViewById(R.id.btn_account);
        createLayout = (LinearLayout) findViewById(R.id.ll_create);
        nameInput = (EditText) findViewById(R.id.edit_name);
        sexView = (TextView) findViewById(R.id.tv_user_sex);
        addressPrefixView = (TextView) findViewById(R.id.tv_prefix_address);
        addressInput = (EditText) findViewById(R.id.edit_address);
        birthView = (TextView) findViewById(R.id.tv_brith);
        phoneInput = (EditText) findViewById(R.id.edit_phone);
        creditsInput = (EditText) findViewById(R.id.edit_credits);
        oweInput = (EditText) findViewById(R.id.edit_owe);
        collectionView = (TextView) findViewById(R.id.tv_collection);
        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
        collectionLayout.setVisibility(View.GONE);
        fixedPhoneInput = (EditText) findViewById(R.id.edit_zuoji);
        // The birth dialog opens on today's date, taken once when the views are built.
        final Calendar calendar = Calendar.getInstance();
        datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it is shifted and zero-padded; year 1990,
                        // monthOfYear 2, day 5 gives "1990-03-05", the format later sent as birth.
                        birthView.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void initData() {
        addressPrefixView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        birthView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        // A caller may prefill the form; empty or absent extras leave the inputs as they are.
        phone = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        if (phone != null && phone.length() > 0) {
            phoneInput.setText(phone);
        }
        if (name != null && name.length() > 0) {
            nameInput.setText(name);
        }
        orderId = getIntent().getStringExtra("orderId");
        if (orderId != null && orderId.length() > 0) {
            accountButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden layout's space, so the page layout does
            // not shift between the two modes.
            createLayout.setVisibility(View.INVISIBLE);
        } else {
            accountButton.setVisibility(View.INVISIBLE);
            createLayout.setVisibility(View.VISIBLE);
        }

        // Must run after the listeners are set; it starts the district request that eventually
        // makes the region picker available.
        loadRegionData();
    }

    private void loadRegionData() {
        ShopBean shopBean = ShopUtils.getShopBean(this);
        String shopCity = shopBean.getCity();
        cityList = new ArrayList<>();
        cityList.add(shopCity);
        serviceRegionList = new ArrayList<>();
        if (shopBean != null) {
            String serviceRegion = shopBean.getServiceRegion();
            if (serviceRegion != null) {
                // A comma-separated value such as "A,B" becomes two picker entries, "A" and "B"; a
                // missing value leaves the third column empty.
                String[] serviceRegions = serviceRegion.split(",");
                for (int i = 0; i < serviceRegions.length; i++) {
                    serviceRegionList.add(serviceRegions[i]);
                }
            }
        }
        // Districts are requested for the shop's city only, matching the single entry in cityList.
        loadDistricts(shopCity);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_member;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_sex:
                // Passing -1 preselects no item; picking an entry dismisses the dialog and writes
                // the label, which createMember later reads as the sex.
                new AlertDialog.Builder(this)
                        .setTitle("选择性别")
                        .setSingleChoiceItems(sexOptions, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sexView.setText(sexOptions[which]);
                            }
                        })
                        .show();
                break;
            case R.id.tv_brith:
                // Guards against opening the same dialog twice on repeated taps.
                if (!datePicker.isShowing()) {
                    datePicker.show();
                }
                break;
            case R.id.tv_prefix_address:
                // the picker only exists once the districts have been loaded
                if (pickerView != null) {
                    pickerView.e();
                }
                break;
            case R.id.tv_collection:
                // The label text itself is the toggle state: it flips between the collapse text
                // ("收起 ∧") and the expand text, and the layout's visibility follows it.
                if (collectionView.getText().toString().startsWith("收起")) {
                    collectionView.setText("历史信息补录 ∨");
                    collectionLayout.setVisibility(View.GONE);
                } else {
                    collectionView.setText("收起 ∧");
                    collectionLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_next:
                // Action 1 makes a successful create open the member's detail page.
                submit(1);
                break;
            case R.id.btn_account:
                // Action 2 makes a successful create return the id, name and phone to the calling
                // screen as a result.
                submit(2);
                break;
            default:
                break;
        }
    }

    /**
     * Needs at least a name or a phone; a phone, when given, must pass PhoneUtils.isMobile. The
     * local phone shadows the field of the same name and is what gets sent.
     */
    private void submit(final int action) {
        final String contact = nameInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        if (contact != null && contact.length() != 0) {
            if (phone == null || phone.length() <= 0) {
                // A name without a phone still goes through the duplicate-name check, and null is
                // passed so no phone value is sent.
                checkMemberExists(contact, null, action);
            } else if (!PhoneUtils.isMobile(phone)) {
                Toast.makeText(AddMemberActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            } else {
                checkMemberExists(contact, phone, action);
            }
        } else if (phone != null && phone.length() > 0) {
            if (!PhoneUtils.isMobile(phone)) {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            } else {
                // With no name there is nothing to check for duplicates, so the member is created
                // directly with a null contact.
                createMember(null, phone, action);
            }
        } else {
            Toast.makeText(this, "请输入姓名或者手机号", Toast.LENGTH_SHORT).show();
        }
    }

    //判断用户名称是否存在
    private void checkMemberExists(final String contact, final String phone, final int action) {
        // Asks the server whether a member with this contact name already exists, tagging the
        // request with this activity.
        c<LzyResponse<ExistsBean>> post = com.a.a.a_2.<LzyResponse<ExistsBean>>b("https://api.laundry.example/xyjacc/soa/appApi/isMemberNameExists")
                .tag(this)
                .params("contact", contact, new boolean[0]);
        post.execute(new ResponseCallback<LzyResponse<ExistsBean>>(this) {
            @Override
            public void a(e<LzyResponse<ExistsBean>> response) {
                // A taken name leads to a confirmation dialog instead of creating at once;
                // otherwise creation proceeds with the same arguments.
                if (response.c().getData().isExists()) {
                    confirmDuplicateAdd(contact, phone, action);
                } else {
                    createMember(contact, phone, action);
                }
            }

            @Override
            public void b(e<LzyResponse<ExistsBean>> response) {
                // Shows the response's message in a dialog whose close button passes no callback,
                // so it only dismisses and the form stays as entered.
                com.dialog.lemondialog.a_2.c("判断用户名称是否存在失败", response.d().getMessage())
                        .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialogFragment, d dialogLayout, b_2 view) {
                                dialogFragment.a(null);
                            }
                        }))
                        .a(AddMemberActivity.this);
            }
        });
    }

    /**
     * Asks whether to add a member whose name is already taken; the cancel button passes no
     * callback, so nothing further happens.
     */
    private void confirmDuplicateAdd(final String contact, final String phone, final int action) {
        new d()
                .a("姓名重复是否继续新增？")
                .b("")
                .a(new b_2("取消", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialogFragment, d dialogLayout, b_2 view) {
                        dialogFragment.a(null);
                    }
                }))
                .a(new b_2("确定", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialogFragment, d dialogLayout, b_2 view) {
                        // The callback handed over here calls createMember with the original
                        // arguments, so the create request starts only from this button.
                        dialogFragment.a(new g.a() {
                            @Override
                            public void a() {
                                createMember(contact, phone, action);
                            }
                        });
                    }
                }))
                .a(this);
    }

    private void createMember(final String contact, final String phone, final int action) {
        // Falls back to an empty string when no merchant id is stored, and that value still goes
        // into the signature.
        String merchantId = (String) SpUtils.get(this, "merchantId", "");
        com.a.a.h.c postBody = new com.a.a.h.c();
        // The signature covers a fixed prefix joined with the merchant id, so it depends on the
        // stored merchant and not on the form values.
        postBody.put("sign", SignUtils.sign("SIGN_SALT_PLACEHOLDER" + merchantId), new boolean[0]);
        postBody.put("contact", contact, new boolean[0]);
        postBody.put("phone", phone, new boolean[0]);
        // The label is empty until a sex is chosen, so the field is then omitted; "男" maps to 1,
        // any other text to 2.
        String sex = sexView.getText().toString();
        if (sex != null && sex.length() > 0) {
            if (sex.equals("男")) {
                postBody.put("sex", 1, new boolean[0]);
            } else {
                postBody.put("sex", 2, new boolean[0]);
            }
        }
        // Empty until a date is picked; otherwise in the yyyy-MM-dd form written by the date
        // dialog.
        String birth = birthView.getText().toString();
        if (birth != null && birth.length() > 0) {
            postBody.put("birth", birth, new boolean[0]);
        }
        String address = addressInput.getText().toString();
        if (address != null && address.length() > 0) {
            postBody.put("address", address, new boolean[0]);
        }
        // The three region fields go together; selectedServiceRegion may be an empty string when
        // the shop lists no service regions.
        if (selectedCity != null && selectedCity.length() > 0) {
            postBody.put("city", selectedCity, new boolean[0]);
            postBody.put("district", selectedDistrict, new boolean[0]);
            postBody.put("serviceRegion", selectedServiceRegion, new boolean[0]);
        }
        String fixedPhone = fixedPhoneInput.getText().toString();
        if (fixedPhone != null && fixedPhone.length() > 0) {
            postBody.put("fixedPhone", fixedPhone, new boolean[0]);
        }
        // Entered amounts go through MoneyUtils.parseMoney, and only a result above zero is sent,
        // so zero and unparsed input are left out; the debt below works the same way.
        String credits = creditsInput.getText().toString();
        if (credits != null && credits.length() > 0) {
            long creditLine = MoneyUtils.parseMoney(credits);
            if (creditLine > 0) {
                postBody.put("creditLine", creditLine, new boolean[0]);
            }
        }
        String owe = oweInput.getText().toString();
        if (owe != null && owe.length() > 0) {
            long debt = MoneyUtils.parseMoney(owe);
            if (debt > 0) {
                postBody.put("debt", debt, new boolean[0]);
            }
        }
        c<LzyResponse<UserIdBean>> post = com.a.a.a_2.<LzyResponse<UserIdBean>>b("https://api.laundry.example/xyjacc/soa/appApi/createMember")
                .tag(this)
                .params(postBody);
        post.execute(new ResponseCallback<LzyResponse<UserIdBean>>(this) {
            @Override
            public void a(final e<LzyResponse<UserIdBean>> response) {
                // Navigation waits for the success bubble's callback rather than running at once.
                com.dialog.hqbubble.a_2.a(AddMemberActivity.this, "新增会员成功", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f f, com.dialog.hqbubble.c bubble) {
                        // Notifies subscribers with code 7 before leaving, and records the submit
                        // click.
                        EventBus.getDefault().post(new UpDataListEvent(7));
                        AddMemberActivity.this.trackEvent("新增会员-【提交】按钮点击量");
                        memberId = response.c().getData().getUserId().get$oid();
                        // Action 1 replaces this screen with the detail page; action 2 ends it
                        // with RESULT_OK, so the caller receives userId, name and phone; any other
                        // code leaves the screen open.
                        switch (action) {
                            case 1:
                                Intent intent = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
                                intent.putExtra("userId", memberId);
                                AddMemberActivity.this.startActivity(intent);
                                AddMemberActivity.this.finish();
                                break;
                            case 2:
                                Intent resultData = new Intent();
                                resultData.putExtra("userId", memberId);
                                resultData.putExtra("name", contact);
                                resultData.putExtra("phone", phone);
                                AddMemberActivity.this.setResult(RESULT_OK, resultData);
                                AddMemberActivity.this.finish();
                                break;
                            default:
                                break;
                        }

                    }
                });
            }

            @Override
            public void b(e<LzyResponse<UserIdBean>> response) {
                // The server message is the dialog title; the close button is drawn in red and
                // only dismisses.
                String message = response.d().getMessage();
                d dialog = com.dialog.lemondialog.a_2.a(message, "");
                final b_2 actionView = new b_2("关闭", Color.RED, new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialogFragment, d dialogLayout, b_2 view) {
                        dialogFragment.a(null);
                    }
                });
                dialog.a(actionView);
                // When the message reports that the phone already exists, a second button is added
                // that opens the existing member's detail page.
                if (message.endsWith("该手机号已存在")) {
                    final b_2 actionAdd = new b_2("前往", new com.dialog.lemondialog.b.a() {
                        @Override
                        public void a(g dialogFragment, d dialogLayout, b_2 view) {
                            dialogFragment.a(new g.a() {
                                @Override
                                public void a() {
                                    Intent intent = new Intent(AddMemberActivity.this, MemberDetailActivity.class);
                                    // The detail page is looked up by the entered phone; this
                                    // screen is not finished, so going back returns to the filled
                                    // form.
                                    intent.putExtra("queryStr", phone);
                                    AddMemberActivity.this.startActivity(intent);
                                }
                            });
                        }
                    });
                    dialog.a(actionAdd);
                }
                dialog.a(AddMemberActivity.this);
            }
        });
    }

    private void loadDistricts(String city) {
        c<LzyResponse<DistrictBean>> post = com.a.a.a_2.<LzyResponse<DistrictBean>>b("https://api.laundry.example/xyjacc/soa/appApi/getDistrictByCity")
                .tag(this)
                .params("city", city, new boolean[0]);
        post.execute(new ResponseCallback<LzyResponse<DistrictBean>>(this) {
            @Override
            public void a(e<LzyResponse<DistrictBean>> response) {
                // The list is rebuilt from the response each time, so the picker's second column
                // always matches the last reply.
                districtList = new ArrayList<>();
                DistrictBean districtBean = response.c().getData();
                for (DistrictBean.District item : districtBean.getDistrict()) {
                    districtList.add(item.getDistrict());
                }
                // The selection handler maps the three column indexes back to the lists and writes
                // "city district region" into the prefix view.
                pickerView = new com.bigkoo.pickerview.a_2.a(AddMemberActivity.this, new com.bigkoo.pickerview.a_2.b() {
                    @Override
                    public void a(int options1, int option2, int options3, View v) {
                        selectedCity = cityList.get(options1);
                        selectedDistrict = districtList.get(option2);
                        // With no service regions the third column is empty, so the index is not
                        // used and an empty string is stored instead.
                        selectedServiceRegion = serviceRegionList.isEmpty() ? "" : serviceRegionList.get(options3);
                        addressPrefixView.setText(selectedCity + " " + selectedDistrict + " " + selectedServiceRegion);
                    }
                }).a();
                // The three lists are handed to the picker as its columns: the single city, the
                // loaded districts and the shop's service regions.
                pickerView.b(cityList, districtList, serviceRegionList);
            }

            @Override
            public void b(e<LzyResponse<DistrictBean>> response) {
                // Without districts the address picker can't be built, so closing this dialog also
                // finishes the whole screen.
                com.dialog.lemondialog.a_2.c("地址获取失败", response.d().getMessage())
                        .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialogFragment, d dialogLayout, b_2 view) {
                                dialogFragment.a(new g.a() {
                                    @Override
                                    public void a() {
                                        AddMemberActivity.this.finish();
                                    }
                                });
                            }
                        }))
                        .a(AddMemberActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
