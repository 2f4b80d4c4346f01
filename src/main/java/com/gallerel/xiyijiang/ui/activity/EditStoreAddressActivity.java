/*
 * Creates or edits an address-book entry for a merchant. initData reads "userId" and an optional
 * serialized AddressBookList. When the list is present, the screen uses the edit title and
 * prefills the form; otherwise it uses the new-address title. Tapping the region label opens a
 * CityPickerView that writes the separate province, city and district fields. Submit validates the
 * form in checkPhone, and updateOrderAdress posts it to the insert endpoint. On success the
 * activity returns RESULT_OK with no data after the bubble hides; on failure a dialog shows the
 * error.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.gallerel.xiyijiang.bean.AddressBookList;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EditStoreAddressActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_store_address;
    }

    EditText edit_name;
    EditText edit_phone;
    TextView tv_prefix_address;
    EditText edit_address;
    TextView btn_update_submit;
    /**
     * Created and bound in onCreate. Each tap on the region label gives it a new config and
     * listener.
     */
    CityPickerView mPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicker = new CityPickerView();
        mPicker.init(this);
    }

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

    /**
     * Empty until prefilled or picked, so the default-selection checks in onClick skip unset
     * parts.
     */
    String province = "", city = "";
    String district = "";

    @Override
    public void initData() {
        try {
            userId = getIntent().getStringExtra("userId");
            addressBookList = (AddressBookList) getIntent().getSerializableExtra("AddressBookList");
            // This null check decides the mode. A list means edit: it prefills the form, and
            // updateOrderAdress later sends its id. Null means a new entry.
            if (null != addressBookList) {
                setToolBarTitle("编辑地址");
                edit_name.setText(addressBookList.getName());
                edit_phone.setText(addressBookList.getTel());
                province = addressBookList.getProvince();
                city = addressBookList.getCity();
                district = addressBookList.getDistrict();
                tv_prefix_address.setText(province + city + district);
                edit_address.setText(addressBookList.getAddress());
            } else {
                setToolBarTitle("新建地址");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        CityConfig cityConfig = new CityConfig.Builder().build();
        if (v.getId() == tv_prefix_address.getId()) {
            // Hides the keyboard before the picker appears.
            KeyBoardUtils.hideKeybord(edit_phone);
            cityConfig.setConfirmTextColorStr("#2084D9");
            cityConfig.setTitle("选择地址");
            // Defaults are nested: a district is applied only when a province and a city are set,
            // so the picker opens at the deepest level that is known.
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
                    ToastUtils.showLongToast(EditStoreAddressActivity.this, "已取消");
                }
            });

            //显示
            mPicker.showCityPicker();
        } else if (v.getId() == btn_update_submit.getId()) {

            checkPhone();

        }


    }

    /**
     * checkPhone fills this snapshot of the form, and updateOrderAdress reads it.
     */
    String phone, name, provinceCityDistrict = "", address;

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops the submit.
     */
    private void checkPhone() {
        name = edit_name.getText().toString();
        phone = edit_phone.getText().toString();
        provinceCityDistrict = tv_prefix_address.getText().toString();
        address = edit_address.getText().toString();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Phone is required here. An empty value is rejected here first, so the next check is
        // reached only with a non-empty phone and then tests its format.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(phone) && !RegexUtils.isMobile(phone)) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // This tests the label text. The request itself sends province, city and district
        // separately.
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

    /**
     * Both modes post to the same insert endpoint. The body differs only in whether "id" is
     * present.
     */
    private void updateOrderAdress() {
        JSONObject jsonObject = new JSONObject();
        try {
            // "id" is added only in edit mode. A new entry is sent without the key.
            if (null != addressBookList) {
                jsonObject.put("id", addressBookList.get_id());
            }
            // pMid and merchantId fall back to "" when the preference is missing, so both keys are
            // always sent.
            jsonObject.put("pMid", (String) SPUtils.get(this, "pMid", ""));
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
        OkGo.<LzyResponse<Void>>post("https://api.example/shop-merchant/shopacc/soa/express/merchant/addressBook/insert")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {


                        // Closing waits until the bubble has hidden. The result carries no data,
                        // so the caller has to reload its list to see the change.
                        LemonBubble.showRightAutoHide(EditStoreAddressActivity.this, "添加地址成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);
                                setResult(Activity.RESULT_OK);
                                finish();

                            }
                        });

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // The server's error info becomes the dialog text. Both buttons just
                        // dismiss the dialog and leave the form as it is for a retry.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EditStoreAddressActivity.this, R.mipmap.img_error, "添加地址失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
    /**
     * Null in create mode and set in initData in edit mode. updateOrderAdress reads it to decide
     * whether to send "id".
     */
    AddressBookList addressBookList;
}
