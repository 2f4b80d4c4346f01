/*
 * Lets the user change an order's street address and district, then submit the change to the
 * server. initUI reads the order, user and merchant ids, address, service region and district from
 * the intent, pre-fills the address field and wires the submit button. initData reads the stored
 * shop to show its city and asks the server for that city's districts, which fill the pull-down
 * menu. A TextWatcher enables the submit button only while the trimmed address is non-empty.
 * Submitting posts the address, shown city, selected district and the intent's service region, and
 * on success returns RESULT_OK once a confirmation bubble has hidden.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DistrictBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.popwin.PullDownMenu;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

public class EditAddressActivity extends BaseActivity {
    private EditText mEditAddress;
    private TextView mTvCity;
    private Button mBtnSubEditaddress;
    private PullDownMenu mPullDownMenuDistrict;
    /**
     * Taken from the intent to pre-fill the address field.
     */
    private String address;
    /**
     * Taken from the intent; a non-empty value is preselected in the district menu instead of the
     * first district.
     */
    private String district;
    /**
     * Taken from the intent and sent unchanged with the update.
     */
    private String serviceRegion;

    @Override
    public void initUI() {
        setToolBarTitle("编辑地址");

        String userId = getIntent().getStringExtra("userId");
        String orderId = getIntent().getStringExtra("orderId");
        String merchantId = getIntent().getStringExtra("merchantId");
        address = getIntent().getStringExtra("address");
        serviceRegion = getIntent().getStringExtra("serviceRegion");
        OkLogger.i("serviceRegiontest:" + serviceRegion);
        district = getIntent().getStringExtra("district");
        mEditAddress = (EditText) findViewById(R.id.edit_address);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mBtnSubEditaddress = (Button) findViewById(R.id.btn_sub_editaddress);
        mPullDownMenuDistrict = (PullDownMenu) findViewById(R.id.tvPullDownMenu_district);

            // Only a non-null, non-empty address is copied into the field.
            if (address != null) {
                if (address.length() > 0)
                    mEditAddress.setText(address);
        }
        // The three ids are intent values captured once here, and the click sends them with each
        // submit.
        mBtnSubEditaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrderAdress(orderId, userId, merchantId);
            }
        });
        // The watcher is attached after the pre-fill, so setting the initial text does not change
        // the button. Its state stays as the layout defines it until the first edit.
        addTextChangedListener();

    }

    private void addTextChangedListener() {
        mEditAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so an address of only spaces counts as empty and disables
                // the button.
                String address = mEditAddress.getText().toString().trim();
                if (address != null && address.length() > 0) {
                    mBtnSubEditaddress.setBackgroundResource(R.drawable.shape_login_btn_pressed);
                    mBtnSubEditaddress.setEnabled(true);
                } else {
                    mBtnSubEditaddress.setBackgroundResource(R.drawable.shape_login_btn_normal);
                    mBtnSubEditaddress.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateOrderAdress(String orderId, String userId, String merchantId) {
        // The same trim as in the watcher, so the server never receives leading or trailing
        // spaces.
        String address = mEditAddress.getText().toString().trim();
        OkGo.<LzyResponse<Void>>post("https://api.laundry-app.example/xyjacc/soa/appApi/updateOrderInfo")
                .tag(this)
                .params("orderId", orderId)
                .params("userId", userId)
                .params("originalMid", merchantId)
                .params("address", address)
                .params("city", mTvCity.getText().toString())
                .params("district", mPullDownMenuDistrict.getTopTitle())
                .params("serviceRegion", serviceRegion)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // setResult and finish run only after the bubble has hidden, so the caller
                        // gets RESULT_OK once the success message is gone.
                        LemonBubble.showRightAutoHide(EditAddressActivity.this, "添加地址成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Both buttons only dismiss, so the screen stays open and the user can
                        // edit and submit again.
                        DialogUtils.showMessageDialog(EditAddressActivity.this, R.mipmap.img_error, "添加地址失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog mdialog) {
                                mdialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog mdialog) {
                                mdialog.dismiss();
                            }
                        });
                    }
                });


    }


    @Override
    public void initData() {
        loadSpinner();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    private void loadSpinner() {
        // The city shown here, read from the stored shop, is also the city sent with the update.
        ShopBean shopBean = AppUtils.getShopBean(EditAddressActivity.this);
        mTvCity.setText(shopBean.getCity());
        List<String> stringrgion = new ArrayList<>();
        // A null service region leaves the list empty. Otherwise each comma-separated piece
        // becomes one entry, so "A,B" gives [A, B].
        if (shopBean.getServiceRegion() != null) {
            String[] split = shopBean.getServiceRegion().split(",");
            for (int i = 0; i < split.length; i++) {
                stringrgion.add(split[i]);
            }
        }

        // The district menu is filled only when this request succeeds.
        getDistrictByCity(shopBean.getCity());
    }

    private void getDistrictByCity(String city) {
        OkGo.<LzyResponse<DistrictBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/getDistrictByCity")
                .tag(this)
                .params("city", city)
                .execute(new DialogCallback<LzyResponse<DistrictBean>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<DistrictBean>> response) {
                        List<String> stringListType = new ArrayList<>();
                        List<DistrictBean.District> mlistdistrict = response.body().getData().getDistrict();
                        // District names keep the order the server returned, which decides which
                        // district is first.
                        for (DistrictBean.District item : mlistdistrict) {
                            stringListType.add(item.getDistrict());
                        }
                        // A non-empty district from the intent is preselected. Otherwise the first
                        // district is preselected. With no districts and no district passed in the
                        // menu is never filled.
                        if (district != null && district.length() > 0) {
                            mPullDownMenuDistrict.setData(district, stringListType, false);
                        } else if (stringListType.size() > 0) {
                            mPullDownMenuDistrict.setData(stringListType.get(0), stringListType, false);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<DistrictBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Unlike a failed update, confirming this dialog finishes the activity, so
                        // the user cannot continue without a district list.
                        DialogUtils.showMessageDialog(EditAddressActivity.this, R.mipmap.img_error, "地址获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog mdialog) {
                                mdialog.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(Dialog mdialog) {
                                mdialog.dismiss();
                            }
                        });

                    }
                });
    }
}
