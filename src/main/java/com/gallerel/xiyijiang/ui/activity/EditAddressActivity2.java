/*
 * Edits the name, phone and address of an entry identified by the "userId" and "orderId" extras,
 * then sends the change to the server. initData prefills the form from a serialized UserAddrBean
 * or, without one, fills only the detail field from an "address" extra. The province, city and
 * district fields hold the region chosen in the CityPickerView and become its starting selection
 * when it is opened again. The submit button runs checkPhone, which copies the form into fields
 * and validates them, then updateOrderAdress posts them as JSON. On success the activity waits for
 * a bubble to hide, returns RESULT_OK and finishes; on failure it shows the error in a dialog.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AddressInfo;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.KeyBoardUtils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the caller sent no "UserAddrBean" extra. On success it is overwritten with the
     * submitted values and sent back to the caller.
     */
    AddressInfo.UserAddrBean userAddrBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_address2;
    }


    EditText edit_name;
    EditText edit_phone;
    TextView tv_prefix_address;
    EditText edit_address;
    TextView btn_update_submit;

    @Override
    public void initUI() {
        edit_name = findViewById(R.id.edit_name);
        edit_phone = findViewById(R.id.edit_phone);
        tv_prefix_address = findViewById(R.id.tv_prefix_address);
        edit_address = findViewById(R.id.edit_address);
        btn_update_submit = findViewById(R.id.btn_update_submit);
        tv_prefix_address.setOnClickListener(this);
        btn_update_submit.setOnClickListener(this);
    }

    CityPickerView mPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One picker serves every tap on the region label; onClick gives it a new config and a new
        // listener on each tap.
        mPicker = new CityPickerView();
        mPicker.init(this);
    }

    @Override
    public void initData() {
        setToolBarTitle("编辑地址");

        // Any exception while reading extras or filling views is printed and ignored, so the form
        // keeps whatever was set before the failure.
        try {
            userId = getIntent().getStringExtra("userId");
            orderId = getIntent().getStringExtra("orderId");
            userAddrBean = (AddressInfo.UserAddrBean) getIntent().getSerializableExtra("UserAddrBean");
            serviceRegion = getIntent().getStringExtra("serviceRegion");
            OkLogger.i("serviceRegiontest:" + serviceRegion);
            if (userAddrBean != null) {
                edit_name.setText(userAddrBean.getName());
                edit_phone.setText(userAddrBean.getTel());
                // The three region parts are stored separately because the label joins them with
                // no separator and cannot be split again. For example, "A", "B" and "C" display as
                // "ABC".
                province = userAddrBean.getProvince();
                city = userAddrBean.getCity();
                district = userAddrBean.getDistrict();
                tv_prefix_address.setText(province + city + district);
                edit_address.setText(userAddrBean.getAddress());
            } else {
                // Without a bean only the detail field may be prefilled. A missing or empty
                // "address" extra leaves it blank, and name, phone and region always start empty.
                String address = getIntent().getStringExtra("address");

                if (address != null && address.length()>0) {
                    edit_address.setText(address);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        CityConfig cityConfig = new CityConfig.Builder().build();

        if (v.getId() == tv_prefix_address.getId()) {
            // Hides the soft keyboard through the phone field so it does not cover the picker.
            KeyBoardUtils.hideKeybord(edit_phone);
            cityConfig.setConfirmTextColorStr("#2084D9");
            cityConfig.setTitle("选择地址");
            // Defaults are nested: a city is applied only when a province is set, and a district
            // only when both are. With a province set and an empty city, the picker opens at that
            // province with no city preselected.
            if (!TextUtils.isEmpty(province)) {
                cityConfig.setDefaultProvinceName(province);
                if (!TextUtils.isEmpty(city)) {
                    cityConfig.setDefaultCityName(city);
                    if (!TextUtils.isEmpty(district)) {
                        cityConfig.setDefaultDistrict(district);
                    }
                }
            }

            mPicker.setConfig(cityConfig);
            //监听选择点击事件及返回结果
            mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
                @Override
                public void onSelected(ProvinceBean mProvince, CityBean mCity, DistrictBean mDistrict) {
                    province = mProvince.getName();
                    city = mCity.getName();
                    district = mDistrict.getName();
                    tv_prefix_address.setText(province + city + district);
                }

                @Override
                public void onCancel() {
                    ToastUtils.showLongToast(EditAddressActivity2.this, "已取消");
                }
            });


            //显示
            mPicker.showCityPicker();
        } else if (v.getId() == btn_update_submit.getId()) {

            checkPhone();

        }


    }

    /**
     * checkPhone fills this snapshot of the form, and updateOrderAdress and the success callback
     * read it, so they use the values from the moment of submission.
     */
    String phone, name, provinceCityDistrict, street, address;

    /**
     * Each check stops at the first failure with its own toast, so only one problem is reported
     * per tap.
     */
    private void checkPhone() {
        phone = edit_phone.getText().toString();
        name = edit_name.getText().toString();
        provinceCityDistrict = tv_prefix_address.getText().toString();
        street = tv_prefix_address.getText().toString();
        address = edit_address.getText().toString();

        // Phone is optional here. An empty phone passes, and only a non-empty one must satisfy
        // RegexUtils.isMobile.
        if (!TextUtils.isEmpty(phone) && !RegexUtils.isMobile(phone)) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // This tests the label text, which is non-empty once a region has been prefilled or
        // picked. The request sends the separate province, city and district fields.
        if (TextUtils.isEmpty(provinceCityDistrict)) {
            Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        updateOrderAdress();
    }

    String userId;
    String orderId;
    /**
     * Empty defaults make the TextUtils checks in onClick treat the region as unset until it is
     * prefilled or picked.
     */
    String province = "", city = "";
    String district = "";


    /**
     * Builds the body from the snapshot fields and posts it to the user address-book update
     * endpoint. The request is tagged with this activity, so OkGo can cancel it by that tag.
     */
    private void updateOrderAdress() {
        JSONObject jsonObject = new JSONObject();
        try {
            // pMid and merchantId come from SPUtils with an empty-string default, so a missing
            // preference sends "" instead of leaving the key out.
            jsonObject.put("pMid", (String) SPUtils.get(this, "pMid", ""));
            jsonObject.put("orderId", orderId);
            jsonObject.put("userId", userId);
            jsonObject.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
            jsonObject.put("province", province);
            jsonObject.put("city", city);
            jsonObject.put("district", district);
            jsonObject.put("address", address);
            jsonObject.put("name", name);
            jsonObject.put("tel", phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<Void>>post("https://api.example/shop-merchant/shopacc/soa/express/user/addressBook/update")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {


                        // The result is set only after the bubble has hidden, so the user sees the
                        // confirmation before the activity closes.
                        LemonBubble.showRightAutoHide(EditAddressActivity2.this, "添加地址成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);
                                // A passed-in bean is updated in place and returned under the same
                                // "UserAddrBean" key, so the caller can show the new values
                                // without loading them again. Without a bean the result carries no
                                // data.
                                if (userAddrBean != null) {
                                    Intent intent = new Intent();
                                    userAddrBean.setProvince(province);
                                    userAddrBean.setCity(city);
                                    userAddrBean.setDistrict(district);
                                    userAddrBean.setAddress(address);
                                    userAddrBean.setName(name);
                                    userAddrBean.setTel(phone);
                                    intent.putExtra("UserAddrBean", userAddrBean);
                                    setResult(Activity.RESULT_OK, intent);
                                } else {
                                    setResult(Activity.RESULT_OK);
                                }
                                finish();

                            }
                        });

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // The response is turned into an HttpErrorException, and its info becomes
                        // the dialog message. Both buttons only dismiss the dialog, so the form
                        // stays filled for another try.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EditAddressActivity2.this, R.mipmap.img_error, "添加地址失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private String serviceRegion;
}
