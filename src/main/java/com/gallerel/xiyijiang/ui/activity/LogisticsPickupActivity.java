/*
 * Books a courier shipment for one order from a screen anchored to the bottom of the display. With
 * type 0 the user's address is the sender; with type 1 the merchant's address is the sender. On
 * start it reads the intent extras and posts for the order's addresses. It then fills an upper
 * sender row and a lower receiver row, plus a default pickup window. Tapping an address row opens
 * an editor or address book for a result, which replaces one bean in the shared addressInfo and
 * redraws both rows. Tapping the time row fetches slots and opens a picker. Confirm validates the
 * shown fields and the start time, then runs an order check, whose success triggers order creation
 * and ends with RESULT_OK.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AddressInfo;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.TimeRange;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.other.StoreAddressBookActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.dialog.SelectTimeDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsPickupActivity extends Activity implements View.OnClickListener {
    /**
     * Read from the "type" extra, defaulting to 0 when absent. The value 1 swaps which stored
     * address is drawn in which row, and which one is sent as sendBook or recBook.
     */
    private int type = 0;//类型 1 是寄件 0 是取件
    private String orderId;
    /**
     * Holds the slot as "day time" text, which ToolsUtils.dateToStamp parses on confirm. It is set
     * from the server's default range in updateUIPickUp or from the slot picker, and confirm needs
     * both ends to be non-empty.
     */
    private String pickupStartTime;
    private String pickupEndTime;
    /**
     * Assigned only by the address-info response. Both address clicks, onActivityResult, timeRange
     * and orderCreate read it, so those paths depend on that response having arrived.
     */
    AddressInfo addressInfo;
    LinearLayout ll_mailingAddress;
    ImageView img_cancel;
    /**
     * The tv_name, tv_phone and tv_address views form the upper (sender) row, and the views
     * suffixed 2 form the lower (receiver) row. Confirm validates these displayed texts, not the
     * beans.
     */
    TextView tv_name;
    TextView tv_phone;
    TextView tv_address;
    LinearLayout ll_toAddress;
    TextView tv_name2;
    TextView tv_phone2;
    TextView tv_address2;
    LinearLayout ll_timeOfAppointment;
    TextView tv_timeOfAppointment;
    TextView tvPairedDevices;
    Button btn_sure;
    private String userId;

    private boolean isPickUp = true;
    /**
     * A request code names the bean type the result carries, not the row tapped: 1 returns a
     * UserAddrBean extra and 2 returns a MerchantAddrBean extra. With type 1 the upper row
     * therefore uses code 2.
     */
    private static final int REQUESTCODE_TYPE_MAILING_ADDRESS = 1;
    private static final int REQUESTCODE_TYPE_TO_ADDRESS = 2;
    /**
     * Taken from the "pointOrderPick" extra, defaulting to false, and passed unchanged into the
     * order-create body.
     */
    private boolean pointOrderPick;
    /**
     * Builds the bottom sheet: a transparent background, full width, content height and bottom
     * gravity. initUI must run before initData, because initData writes a view and starts the
     * request whose result fills the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_logistics_pickup);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        initUI();
        initData();
    }

    /**
     * Binds the views. The two address rows, the time row and confirm all go through onClick. The
     * cancel icon just finishes, so the caller gets the default RESULT_CANCELED.
     */
    public void initUI() {
        ll_mailingAddress = findViewById(R.id.ll_mailingAddress);
        img_cancel = findViewById(R.id.img_cancel);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        ll_toAddress = findViewById(R.id.ll_toAddress);
        tv_name2 = findViewById(R.id.tv_name2);
        tv_phone2 = findViewById(R.id.tv_phone2);
        tv_address2 = findViewById(R.id.tv_address2);
        ll_timeOfAppointment = findViewById(R.id.ll_timeOfAppointment);
        tv_timeOfAppointment = findViewById(R.id.tv_timeOfAppointment);
        tvPairedDevices = findViewById(R.id.tvPairedDevices);
        btn_sure = findViewById(R.id.btn_sure);
        ll_mailingAddress.setOnClickListener(this);
        ll_toAddress.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        ll_timeOfAppointment.setOnClickListener(this);
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogisticsPickupActivity.this.finish();
            }
        });
    }

    /**
     * Missing extras give type 0, null ids and pointOrderPick false. The label text depends on
     * type, and the address request runs last, once every field it sends is set.
     */
    public void initData() {
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getStringExtra("orderId");
        userId = getIntent().getStringExtra("userId");
        pointOrderPick = getIntent().getBooleanExtra("pointOrderPick", false);
        if (type == 1) {
            tvPairedDevices.setText("京东物流送件");
        } else {
            tvPairedDevices.setText("京东物流取件");
        }
        addressBookItem();

    }


    /**
     * Dispatches taps on the two address rows, the time row and the confirm button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mailingAddress:
                // With type 1 the upper row shows the merchant address, so it opens the store
                // address book. Otherwise it opens the user address editor, seeded with the
                // current user address and the order id.
                if (type == 1) {
                    Intent intentStoreAddress = new Intent(this, StoreAddressBookActivity.class);
                    intentStoreAddress.putExtra("userId", userId);
                    startActivityForResult(intentStoreAddress, REQUESTCODE_TYPE_TO_ADDRESS);
                } else {
                    Intent intentEditAddress = new Intent(this, EditAddressActivity2.class);
                    intentEditAddress.putExtra("userId", userId);
                    intentEditAddress.putExtra("orderId", orderId);
                    intentEditAddress.putExtra("UserAddrBean", addressInfo.getUserAddr());
                    startActivityForResult(intentEditAddress, REQUESTCODE_TYPE_MAILING_ADDRESS);
                }
                break;
            case R.id.ll_toAddress:
                // The mirror of the upper row: for each type, the row that shows the merchant goes
                // to the store address book and the row that shows the user goes to the editor.
                if (type == 1) {
                    Intent intentEditAddress = new Intent(this, EditAddressActivity2.class);
                    intentEditAddress.putExtra("userId", userId);
                    intentEditAddress.putExtra("orderId", orderId);
                    intentEditAddress.putExtra("UserAddrBean", addressInfo.getUserAddr());
                    startActivityForResult(intentEditAddress, REQUESTCODE_TYPE_MAILING_ADDRESS);
                } else {
                    Intent intentStoreAddress = new Intent(this, StoreAddressBookActivity.class);
                    intentStoreAddress.putExtra("userId", userId);
                    startActivityForResult(intentStoreAddress, REQUESTCODE_TYPE_TO_ADDRESS);
                }
                break;
            case R.id.ll_timeOfAppointment:
                timeRange();
                break;
            // Checks run in a fixed order: sender name, phone and address, then the receiver's,
            // then the slot. The first failure shows a toast and stops. The name "无" is the
            // placeholder updateUIPickUp writes for a missing name, so it is rejected the same as
            // a blank one.
            case R.id.btn_sure:
                String name = tv_name.getText().toString().trim();
                if (TextUtils.isEmpty(name) || "无".equals(name)) {
                    ToastUtils.showShort("寄件人名称不能为空");
                    return;
                }
                // A phone must be non-empty and also pass RegexUtils.isMobile; each case gets its
                // own toast.
                String phone = tv_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("寄件人手机号码不能为空");
                    return;
                }
                if (!RegexUtils.isMobile(phone)) {
                    ToastUtils.showShort("寄件人手机号码错误");
                    return;
                }
                String address = tv_address.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort("寄件地址不能为空");
                    return;
                }
                String name2 = tv_name2.getText().toString().trim();
                if (TextUtils.isEmpty(name2) || "无".equals(name2)) {
                    ToastUtils.showShort("收件人名称不能为空");
                    return;
                }
                String phone2 = tv_phone2.getText().toString().trim();
                if (TextUtils.isEmpty(phone2)) {
                    ToastUtils.showShort("收件人手机号码不能为空");
                    return;
                }
                if (!RegexUtils.isMobile(phone2)) {
                    ToastUtils.showShort("收件人手机号码错误");
                    return;
                }
                String address2 = tv_address2.getText().toString().trim();
                if (TextUtils.isEmpty(address2)) {
                    ToastUtils.showShort("收件地址不能为空");
                    return;
                }
                // Both ends come either from the server default or from the picker; if neither has
                // supplied them, confirm stops here.
                if (TextUtils.isEmpty(pickupStartTime) || TextUtils.isEmpty(pickupEndTime)) {
                    ToastUtils.showShort("请选择预约时间");
                    return;
                }
                // A start time earlier than now resets only the label. pickupStartTime keeps the
                // old value, so confirming again without choosing a new slot fails the same way.
                // If parsing throws, the trace is printed and the flow goes on to orderCheck.
                try {
                    long timeStamp = ToolsUtils.dateToStamp(pickupStartTime);
                    if (timeStamp < System.currentTimeMillis()) {
                        ToastUtils.showShort("请重新选择预约时间");
                        tv_timeOfAppointment.setText("请选择预约时间");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The order is only created inside orderCheck's success callback; it is never
                // created directly from here.
                orderCheck();
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. The request code decides which bean is read from the
     * returned data and written into addressInfo. Both rows are then redrawn through
     * _updateUIPickUp, which applies the type 1 swap again so the new bean lands in the right row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_TYPE_MAILING_ADDRESS) {
                AddressInfo.UserAddrBean userAddrBean = (AddressInfo.UserAddrBean) data.getSerializableExtra("UserAddrBean");
                addressInfo.setUserAddr(userAddrBean);
                try {
                    _updateUIPickUp(addressInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUESTCODE_TYPE_TO_ADDRESS) {
                AddressInfo.MerchantAddrBean merchantAddrBean = (AddressInfo.MerchantAddrBean) data.getSerializableExtra("MerchantAddrBean");
                addressInfo.setMerchantAddr(merchantAddrBean);
                try {
                    _updateUIPickUp(addressInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Posts userId, orderId, isPickUp and the stored merchantId, defaulting to "". On success it
     * keeps body.data as addressInfo and draws it. On error it shows the server message, and both
     * dialog buttons close the screen, because every later step needs these addresses.
     */
    private void addressBookItem() {
        //配置POST请求的URL地址和post参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("orderId", orderId);//订单的唯一标识
            // isPickUp is true for type 0 and false for type 1, the same rule orderCreate uses.
            if (type == 1) {
                jsonObject.put("isPickUp", false);
            } else {
                jsonObject.put("isPickUp", true);
            }
            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag(this) groups the request under this activity, so OkGo can cancel it by tag. The
        // same pattern is used for the other requests.
        OkGo.<LzyResponse<AddressInfo>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/express/app/addressInfo")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<AddressInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<AddressInfo>> response) {

                        LzyResponse<AddressInfo> body = response.body();
                        // If data is null, the redraw throws, the exception is printed, and the
                        // rows stay empty while addressInfo remains null.
                        addressInfo = body.data;
                        try {
                            _updateUIPickUp(addressInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<AddressInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(LogisticsPickupActivity.this, R.mipmap.img_error, "寄件地址获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {

                            @Override
                            public void determine(Dialog dialog) {
                                LogisticsPickupActivity.this.finish();
                                dialog.dismiss();

                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                LogisticsPickupActivity.this.finish();
                                dialog.dismiss();
                            }
                        });
                    }
                });

    }

    /**
     * updateUIPickUp always draws its UserAddrBean in the upper row and its MerchantAddrBean in
     * the lower row. For type 1 this copies the merchant fields into a new UserAddrBean and the
     * user fields into a new MerchantAddrBean, so the merchant appears on top. The copies are for
     * display only; addressInfo keeps its original roles.
     */
    private void _updateUIPickUp(AddressInfo addressInfo) throws Exception {
        if (type == 1) {
            AddressInfo.MerchantAddrBean merchantAddrBean = new AddressInfo.MerchantAddrBean();
            AddressInfo.UserAddrBean userAddrBean = new AddressInfo.UserAddrBean();
            AddressInfo.MerchantAddrBean merchant_addr = addressInfo.getMerchantAddr();
            AddressInfo.UserAddrBean user_addr = addressInfo.getUserAddr();
            // If a side is null, its fresh bean stays empty but is still drawn. That row then
            // shows name "无" with blank phone and address, which confirm rejects.
            if (merchant_addr != null) {
                userAddrBean.set_id(merchant_addr.get_id());
                userAddrBean.setDistrict(merchant_addr.getDistrict());
                userAddrBean.setCity(merchant_addr.getCity());
                userAddrBean.setProvince(merchant_addr.getProvince());
                userAddrBean.setAddress(merchant_addr.getAddress());
                userAddrBean.setName(merchant_addr.getName());
                userAddrBean.setTel(merchant_addr.getTel());
            }
            if (user_addr != null) {
                merchantAddrBean.set_id(user_addr.get_id());
                merchantAddrBean.setDistrict(user_addr.getDistrict());
                merchantAddrBean.setCity(user_addr.getCity());
                merchantAddrBean.setProvince(user_addr.getProvince());
                merchantAddrBean.setAddress(user_addr.getAddress());
                merchantAddrBean.setName(user_addr.getName());
                merchantAddrBean.setTel(user_addr.getTel());
            }
            updateUIPickUp(addressInfo.getTimeRange(), userAddrBean, merchantAddrBean);
        } else {
            updateUIPickUp(addressInfo.getTimeRange(), addressInfo.getUserAddr(), addressInfo.getMerchantAddr());
        }

    }


    /**
     * A null bean leaves its row untouched. An empty name becomes "无". The address joins province,
     * city, district and detail with no separator, skipping empty parts: province "P", empty city,
     * district "D" and detail "X" give "PDX". The slot label is never written here.
     */
    private void updateUIPickUp(String timeRange[], AddressInfo.UserAddrBean userAddrBean, AddressInfo.MerchantAddrBean merchantAddrBean) throws Exception {
        if (userAddrBean != null) {
            String name = userAddrBean.getName();
            if (TextUtils.isEmpty(name)) {
                name = "无";
            }
            tv_name.setText(name);
            String phone = userAddrBean.getTel();
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            }
            tv_phone.setText(phone);
            StringBuffer strAddress = new StringBuffer();
            String province = userAddrBean.getProvince();
            if (!TextUtils.isEmpty(province)) {
                strAddress.append(province);
            }
            String city = userAddrBean.getCity();
            if (!TextUtils.isEmpty(city)) {
                strAddress.append(city);
            }
            String district = userAddrBean.getDistrict();
            if (!TextUtils.isEmpty(district)) {
                strAddress.append(district);
            }
            String userAddress = userAddrBean.getAddress();
            if (!TextUtils.isEmpty(userAddress)) {
                strAddress.append(userAddress);
            }
            tv_address.setText(strAddress);
        }
        if (merchantAddrBean != null) {
            String name = merchantAddrBean.getName();
            if (TextUtils.isEmpty(name)) {
                name = "无";
            }
            tv_name2.setText(name);
            String phone = merchantAddrBean.getTel();
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            }
            tv_phone2.setText(phone);
            StringBuffer strAddress = new StringBuffer();
            String province = merchantAddrBean.getProvince();
            if (!TextUtils.isEmpty(province)) {
                strAddress.append(province);
            }
            String city = merchantAddrBean.getCity();
            if (!TextUtils.isEmpty(city)) {
                strAddress.append(city);
            }
            String MerchantDistrict = merchantAddrBean.getDistrict();
            if (!TextUtils.isEmpty(MerchantDistrict)) {
                strAddress.append(MerchantDistrict);
            }
            String userAddress = merchantAddrBean.getAddress();
            if (!TextUtils.isEmpty(userAddress)) {
                strAddress.append(userAddress);
            }
            tv_address2.setText(strAddress);
        }
        // The default window is taken only when the array has at least two entries. Because
        // onActivityResult also redraws through here, a slot chosen in the picker is replaced by
        // this range whenever the range is present.
        if (timeRange != null && timeRange.length > 1) {
            pickupStartTime = timeRange[0];
            pickupEndTime = timeRange[1];
        }
    }

    /**
     * Needs both address beans, otherwise it shows a toast and sends nothing. It builds the two
     * address books from addressInfo and posts them for available slots. A non-empty list opens
     * the picker; an empty list only shows body.info; an HTTP error closes the screen.
     */
    private void timeRange() {
        if (addressInfo.getUserAddr() == null || addressInfo.getMerchantAddr() == null) {
            ToastUtils.showShort("寄件或收件地址不能为空");
            return;
        }
        //配置POST请求的URL地址和post参数
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonSendBook = new JSONObject();
            AddressInfo.UserAddrBean userAddrBean = addressInfo.getUserAddr();
            jsonSendBook.put("name", userAddrBean.getName());
            jsonSendBook.put("tel", userAddrBean.getTel());
            jsonSendBook.put("province", userAddrBean.getProvince());
            jsonSendBook.put("city", userAddrBean.getCity());
            jsonSendBook.put("district", userAddrBean.getDistrict());
            jsonSendBook.put("address", userAddrBean.getAddress());

            JSONObject jsonRecBook = new JSONObject();
            AddressInfo.MerchantAddrBean merchantAddrBean = addressInfo.getMerchantAddr();
            jsonRecBook.put("name", merchantAddrBean.getName());
            jsonRecBook.put("tel", merchantAddrBean.getTel());
            jsonRecBook.put("province", merchantAddrBean.getProvince());
            jsonRecBook.put("city", merchantAddrBean.getCity());
            jsonRecBook.put("district", merchantAddrBean.getDistrict());
            jsonRecBook.put("address", merchantAddrBean.getAddress());
            // Same swap as orderCreate. For type 1 the merchant book is sent as sendBook, matching
            // the upper row that _updateUIPickUp draws for that type.
            if (type == 1) {
                jsonObject.put("sendBook", jsonRecBook);
                jsonObject.put("recBook", jsonSendBook);
            } else {
                jsonObject.put("sendBook", jsonSendBook);
                jsonObject.put("recBook", jsonRecBook);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse2<TimeRange>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/express/app/timeRange")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<TimeRange>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<TimeRange>> response) {
                        LzyResponse2<TimeRange> body = response.body();
                        List<TimeRange> data = body.data;
                        // A successful response with no slots keeps the screen open. Its dialog
                        // only dismisses, so the user can try again.
                        if (data == null || data.isEmpty()) {
                            DialogUtils.showMessageDialog(LogisticsPickupActivity.this, R.mipmap.img_error, "预约时间获取失败", body.info, "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            selectTime(data);
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse2<TimeRange>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Unlike the empty-list case, a failed request closes the whole screen
                        // from either button.
                        DialogUtils.showMessageDialog(LogisticsPickupActivity.this, R.mipmap.img_error, "预约时间获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                LogisticsPickupActivity.this.finish();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                LogisticsPickupActivity.this.finish();
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Posts the stored merchantId and pMid, each defaulting to "". Success ignores the body and
     * calls orderCreate. An error shows the server message in a NotifyDialog, and no order is
     * created.
     */
    private void orderCheck() {
        //配置POST请求的URL地址和post参数
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
            jsonObject.put("pMid", SPUtils.get(this, "pMid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<String>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/express/app/order/check")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        orderCreate();

                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {

                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                       NotifyDialog.BuildDialog(LogisticsPickupActivity.this).setTitle("提示")
                                .setContent1(httpErrorException.getInfo())
                                .setLeftTextOrOnClick("取消",null)
                                .setRightTextOrOnClick("前往商户后台", new NotifyDialog.OnDialogClickConfirm() {
                                    @Override
                                    public void onConfirmClick() {
                                    }
                                }).show();
                    }
                });

    }

    /**
     * Reverses the response list in place before showing it. The right column starts with the
     * times of the first entry after the reverse, which is the last entry as returned: [d1, d2,
     * d3] shows as [d3, d2, d1], with d3's times on the right. get(0) is safe because the caller
     * skips empty lists.
     */
    private void selectTime(List<TimeRange> data) {
        Collections.reverse(data);

        SelectTimeDialog.BuildDialog(this).setmDataLeft(data).setmDataRight(data.get(0).getTimeList())
                .setRightTextOrOnClick(new SelectTimeDialog.OnDialogClickConfirm() {
                    @Override
                    public void onConfirmClick(String day, String startTime, String endTime, String timeRange) {
                        tv_timeOfAppointment.setText(day + " " + timeRange);
                        pickupStartTime = day + " " + startTime;
                        pickupEndTime = day + " " + endTime;
                    }

                }).show();


    }


    /**
     * Builds the payload from the beans in addressInfo, not from the displayed texts, swapping the
     * books and isPickUp by type. It adds the stored ids, the selected window and pointOrderPick.
     * Success shows body.info, and its confirm returns RESULT_OK and closes. An error shows a
     * dialog.
     */
    private void orderCreate() {
        //配置POST请求的URL地址和post参数
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonSendBook = new JSONObject();
            AddressInfo.UserAddrBean userAddrBean = addressInfo.getUserAddr();
            jsonSendBook.put("name", userAddrBean.getName());
            jsonSendBook.put("tel", userAddrBean.getTel());
            jsonSendBook.put("province", userAddrBean.getProvince());
            jsonSendBook.put("city", userAddrBean.getCity());
            jsonSendBook.put("district", userAddrBean.getDistrict());
            jsonSendBook.put("address", userAddrBean.getAddress());

            JSONObject jsonRecBook = new JSONObject();
            AddressInfo.MerchantAddrBean merchantAddrBean = addressInfo.getMerchantAddr();
            jsonRecBook.put("name", merchantAddrBean.getName());
            jsonRecBook.put("tel", merchantAddrBean.getTel());
            jsonRecBook.put("province", merchantAddrBean.getProvince());
            jsonRecBook.put("city", merchantAddrBean.getCity());
            jsonRecBook.put("district", merchantAddrBean.getDistrict());
            jsonRecBook.put("address", merchantAddrBean.getAddress());
            // For type 1 the merchant address is sent as sendBook and the user address as recBook,
            // with isPickUp false. The else branch keeps the user as sender with isPickUp true.
            if (type == 1) {
                jsonObject.put("sendBook", jsonRecBook);
                jsonObject.put("recBook", jsonSendBook);
                jsonObject.put("isPickUp", false);//是否上门取件
            } else {
                jsonObject.put("sendBook", jsonSendBook);
                jsonObject.put("recBook", jsonRecBook);
                jsonObject.put("isPickUp", true);//是否上门取件
            }

            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
            jsonObject.put("pMid", SPUtils.get(this, "pMid", ""));
            jsonObject.put("orderId", orderId);//订单的唯一标识
            // These are the exact "day time" strings checked on confirm, sent without conversion.
            jsonObject.put("pickupStartTime", pickupStartTime);//上门取件开始时间
            jsonObject.put("pickupEndTime", pickupEndTime);//上门取件结束时间
            jsonObject.put("pointOrderPick", pointOrderPick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<String>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/express/app/order/create")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {

                        // The message shown comes from the server's info text, so the dialog's
                        // wording depends entirely on the response.
                        LzyResponse<String> body = response.body();
                        String info = body.info;
                        NotifyDialog.BuildDialog(LogisticsPickupActivity.this).setTitle("提示")
                                .setContent1(info)
                                .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                                    @Override
                                    public void onConfirmClick() {
                                        LogisticsPickupActivity.this.setResult(RESULT_OK);
                                        LogisticsPickupActivity.this.finish();
                                    }
                                }).show();


                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // The close button finishes without a result, while cancel only dismisses.
                        // Cancel keeps the screen and its entered data so the user can confirm
                        // again.
                        DialogUtils.showMessageDialog(LogisticsPickupActivity.this, R.mipmap.img_error, "订单创建失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                LogisticsPickupActivity.this.finish();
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
