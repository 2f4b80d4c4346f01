/*
 * Edits an order's delivery address and sends it to the server. The address text, service region
 * and district come from the starting intent, and the city and region choices come from the stored
 * shop data. The district list is fetched per city over the network, preferring the incoming
 * district as the shown choice. Submitting posts the order and user ids together with the trimmed
 * address, the city label and both menus' current titles. A success dialog's button sets RESULT_OK
 * and finishes, and a district load failure finishes the screen once its dialog is closed.
 */
package com.gallerel.xiyijiang.activity.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DistrictBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.popwin.PullDownMenu;
import com.gallerel.xiyijiang.utils.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public class EditAddressActivity extends BaseActivity {
    private EditText addressEdit;
    private Button submitButton;
    private TextView cityText;
    private PullDownMenu districtMenu, regionMenu;
    /**
     * Values from the starting intent; serviceRegion and district are used as the initial menu
     * choices when non-empty.
     */
    private String address,serviceRegion,district;
    @Override
    public void initView() {
        setTitleText("编辑地址");
        final String userId = getIntent().getStringExtra("userId");
        final String orderId = getIntent().getStringExtra("orderId");
        address = getIntent().getStringExtra("address");
        serviceRegion = getIntent().getStringExtra("serviceRegion");
        d.a("serviceRegiontest:"+serviceRegion);
        district = getIntent().getStringExtra("district");
        addressEdit = (EditText) findViewById(R.id.edit_address);
        cityText=(TextView)findViewById(R.id.tv_city);
        submitButton = (Button) findViewById(R.id.btn_sub_editaddress);
        districtMenu = (PullDownMenu) findViewById(R.id.tvPullDownMenu_district);
        regionMenu = (PullDownMenu) findViewById(R.id.tvPullDownMenu_region);

        if (address!=null&&address.length()>0){
            addressEdit.setText(address);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress(orderId, userId);
            }
        });
        // The watcher is attached after the prefill, so that setText does not run it. The submit
        // button keeps its layout-defined state until the first edit.
        initAddressWatcher();
    }
    private void initAddressWatcher(){
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only while the trimmed text is non-empty, so "   " counts
                // as empty.
                String address=addressEdit.getText().toString().trim();
                if (address!=null&&address.length()>0){
                    submitButton.setBackgroundResource(R.drawable.shape_login_btn_pressed);
                    submitButton.setEnabled(true);
                }
                else {
                    submitButton.setBackgroundResource(R.drawable.shape_login_btn_normal);
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * The address is read and trimmed again at submit time. City, district and region are whatever
     * the label and menus show at the moment of the click.
     */
    private void submitAddress(String orderId, String userId) {
        String address = addressEdit.getText().toString().trim();

        //提交服务器
        ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2
                .b("https://api.laundry.example/acc/soa/appApi/updateOrderInfo").tag(this))
                .params("orderId", orderId))
                .params("userId", userId))
                .params("address", address))
                .params("city", cityText.getText().toString()))
                .params("district", districtMenu.getTopTitle()))
                .params("serviceRegion", regionMenu.getTopTitle()))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        // The button override in this success dialog is what sets RESULT_OK and
                        // closes the screen. Until it is pressed, the activity stays open.
                        com.dialog.hqbubble.a_2.a(EditAddressActivity.this, "添加地址成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, c button) {
                                super.d(dialog, button);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void b(e<LzyResponse<Void>> response) {
                        // The failure dialog shows the server's message, and its close button
                        // leaves the user on this screen to retry.
                        com.dialog.lemondialog.a_2.c("添加地址失败", response.d().getMessage()).a(
                                new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d view, b_2 button) {
                                        dialog.a(null);
                                    }
                                })}).a(EditAddressActivity.this);
                    }
                });
    }

    @Override
    public void initData() {

        loadShopInfo();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    private void loadShopInfo() {


        ShopBean shopBean= ShopUtils.getShopBean(this);


        cityText.setText(shopBean.getCity());

        List<String> regionList=new ArrayList<>();

        // The shop's regions are stored as one comma-separated string, so "A,B,C" gives three
        // entries. An empty string gives a single empty entry, and a string of only commas gives
        // none, which leaves the menu unset.
        String[] str=shopBean.getServiceRegion().split(",");

        for (int i=0;i<str.length;i++){
            regionList.add(str[i]);
        }
        // A region passed in from the intent takes priority over the first listed region as the
        // menu's initial title.
        if (serviceRegion !=null&& serviceRegion.length()>0){
            regionMenu.setData(serviceRegion,regionList,false);
        }else {
            if (regionList.size()>0)
                regionMenu.setData(regionList.get(0),regionList,false);
        }
        // Districts are fetched only for the shop's city, which is also the city shown and later
        // submitted.
        loadDistricts( shopBean.getCity());

    }
    private void loadDistricts(String city) {
        ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2
                .b("https://api.laundry.example/acc/soa/appApi/getDistrictByCity").tag(this))
                .params("city", city))
                .execute(new ResponseCallback<LzyResponse<DistrictBean>>(this ) {
                    @Override
                    public void a(e<LzyResponse<DistrictBean>> response) {
                        List<String> arrayList = new ArrayList<>();
                        // Only each district's name is kept, in response order, for the menu.
                        for (DistrictBean.District d : response.c().getData().getDistrict()) {
                            arrayList.add(d.getDistrict());
                        }

                        if (district !=null&& district.length()>0){
                            districtMenu.setData(district,arrayList,false);

                        }else {
                            // Falls back to the first district when no district came in. An
                            // empty district list leaves the menu unset.
                            if (arrayList.size()>0)
                                districtMenu.setData(arrayList.get(0),arrayList,false);
                        }



                    }

                    @Override
                    public void b(e<LzyResponse<DistrictBean>> response) {
                        com.dialog.lemondialog.a_2.c("地址获取失败", response.d().getMessage()).a(
                                new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d view, b_2 button) {
                                        // Unlike the submit failure, closing this dialog finishes
                                        // the activity, because no usable district list is
                                        // available.
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })}).a(EditAddressActivity.this);
                    }
                });
    }



}
