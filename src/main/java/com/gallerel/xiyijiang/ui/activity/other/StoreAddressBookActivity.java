/*
 * Shows the merchant's store address book as a swipe-to-refresh list. From it the user can add,
 * edit, delete or mark an entry as default, and tapping a row returns that entry to the caller.
 * Every list load goes through addressBookList, which posts the stored merchantId and then either
 * shows the empty layout or hands the returned rows to the inner adapter. Pull-to-refresh, a
 * RESULT_OK from the add/edit screen, and every setDefault or remove response (success or error)
 * all call it again. The inner adapter binds rows and calls back into the activity's request
 * methods and its userId field.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AddressBookList;
import com.gallerel.xiyijiang.bean.AddressInfo;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.EditStoreAddressActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAddressBookActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Created in initData with the still-null mData, so the list shows no rows until the first
     * successful response calls setData.
     */
    StoreAddressBookAdapter mAdapter = null;
    private SwipeRefreshLayout refreshLayout;
    RecyclerView recycler_address;
    LinearLayout ll_createAddress;
    Button bt_createAddress;
    private EmptyLayout emptyLayout;

    /**
     * Read from the launching intent's "userId" extra and forwarded unchanged to the add and edit
     * screens.
     */
    String userId;
    /**
     * Never assigned here; the adapter keeps its own list reference, which setData replaces.
     */
    List<AddressBookList> mData = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_store_address_book;
    }

    @Override
    public void initUI() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recycler_address = (RecyclerView) findViewById(R.id.recycler_address);
        ll_createAddress = (LinearLayout) findViewById(R.id.ll_createAddress);
        bt_createAddress = (Button) findViewById(R.id.bt_createAddress);
        emptyLayout = findViewById(R.id.emptyLayout);
    }

    @Override
    public void initData() {

        setToolBarTitle("门店地址簿");

        userId = getIntent().getStringExtra("userId");

        // The same color resource is passed three times, so the refresh spinner cycles through a
        // single color.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        //创建默认的线性LayoutManager
        recycler_address.setLayoutManager(new LinearLayoutManager(this));
        //创建并设置Adapter
        mAdapter = new StoreAddressBookAdapter(this, mData);
        recycler_address.setAdapter(mAdapter);
        recycler_address.setAdapter(mAdapter);

        bt_createAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //点击添加地址
                Intent intentEditAddress = new Intent(StoreAddressBookActivity.this, EditStoreAddressActivity.class);
                intentEditAddress.putExtra("userId", userId);
                // Request code 0 serves both add and edit; onActivityResult ignores the request
                // code and reloads on RESULT_OK only.
                startActivityForResult(intentEditAddress, 0);

            }
        });

        // Initial load, shown with the DialogCallback's progress handling like every other request
        // here.
        addressBookList();
    }

    //地址簿列表
    private void addressBookList() {

        final JSONObject jsonObject = new JSONObject();
        try {
            // The merchant id comes from SPUtils with a fallback default, so the request is still
            // sent when nothing is stored.
            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<LzyResponse2<AddressBookList>> request = OkGo.<LzyResponse2<AddressBookList>>post("https://gw.laundry-shop.example/xyj-merchant/xyjacc/soa/express/merchant/addressBook/list")
                .tag(this);

        request.upJson(jsonObject).execute(new DialogCallback<LzyResponse2<AddressBookList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse2<AddressBookList>> response) {

                List<AddressBookList> addressBookList = response.body().data;

                // On an empty result the adapter keeps whatever rows it had, but the refresh
                // layout is hidden, so the list and its pull gesture disappear until a later load
                // returns rows.
                if (addressBookList.size() == 0) {

                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Replaces the adapter's list reference with the response list, so the adapter
                    // shows exactly the server's order.
                    mAdapter.setData(addressBookList);
                    mAdapter.notifyDataSetChanged();
                }
            }


            //http请求错误异常回调处理
            @Override
            public void onError(Response<LzyResponse2<AddressBookList>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(StoreAddressBookActivity.this, R.mipmap.img_error, "添加地址失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog myDialog) {
                        myDialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog myDialog) {
                        myDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Runs after both success and error, so the spinner started by a pull gesture
                // always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }


    //设置为默认地址
    private void setDefault(String id) {

        final JSONObject jsonObject = new JSONObject();
        try {
            // Only the entry id is sent; the server decides which other entry loses its default
            // flag, and the reload below picks that up.
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<LzyResponse<String>> request = OkGo.<LzyResponse<String>>post("https://gw.laundry-shop.example/xyj-merchant/xyjacc/soa/express/merchant/addressBook/setDefault")
                .tag(this);

        request.upJson(jsonObject).execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {

                ToastUtils.showLong("设置成功！");
                // Reloading redraws every row's default marker and toggle icon from server data,
                // not from a local change.
                onRefresh();

            }

            //http请求错误异常回调处理
            @Override
            public void onError(Response<LzyResponse<String>> response) {
                // The list is reloaded even on failure, so the rows reflect server state behind
                // the error dialog.
                onRefresh();

                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(StoreAddressBookActivity.this, R.mipmap.img_error, "默认地址设置失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog myDialog) {
                        myDialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog myDialog) {
                        myDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    // 删除地址簿
    final void addressBookRemove(String id) {

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            // The worker id is read from the "employeeId" preference and cast to String, so the
            // stored value is expected to be a String.
            jsonObject.put("workerId", (String) SPUtils.get(this, "employeeId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<LzyResponse<String>> request = OkGo.<LzyResponse<String>>post("https://gw.laundry-shop.example/xyj-merchant/xyjacc/soa/express/merchant/addressBook/remove")
                .tag(this);

        request.upJson(jsonObject).execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {

                ToastUtils.showLong("删除成功！");
                onRefresh();
            }

            //http请求错误异常回调处理
            @Override
            public void onError(Response<LzyResponse<String>> response) {
                // As with setDefault, the list reloads on failure as well as on success.
                onRefresh();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(StoreAddressBookActivity.this, R.mipmap.img_error, "地址删除失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog myDialog) {
                        myDialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog myDialog) {
                        myDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    @Override
    public void onRefresh() {

        addressBookList();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the list as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                onRefresh();
                break;
        }
    }

    /**
     * An inner (non-static) class, so its listeners can call the activity's userId,
     * startActivityForResult, setDefault and addressBookRemove directly.
     */
    class StoreAddressBookAdapter extends RecyclerView.Adapter<StoreAddressBookAdapter.ViewHolder> {

        private Context context = null;
        private List<AddressBookList> mData;

        public StoreAddressBookAdapter(Context context, List<AddressBookList> data) {
            this.context = context;
            this.mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_store_address_book, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The item is captured per bind, and every listener below is set again on each bind. A
            // recycled holder therefore always acts on the row it currently shows.
            AddressBookList item = mData.get(position);
            holder.tvName.setText(item.getName());
            holder.tvPhone.setText(item.getTel());
            // The parts are joined with no separator, e.g. province "P", city "C", district "D"
            // and address "12 Road" display as "PCD12 Road".
            holder.tvAddress.setText(item.getProvince() + item.getCity() + item.getDistrict() + item.getAddress());
            // Only the value 1 counts as default; any other value shows the non-default icon and
            // hides tvStaut.
            if (item.getIsDefault() == 1) {
                holder.tvStaut.setVisibility(View.VISIBLE);
                holder.tvIsDefaultAddress.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_kai));
            } else {
                holder.tvStaut.setVisibility(View.GONE);
                holder.tvIsDefaultAddress.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_guan));
            }

            holder.tvEditor.setOnClickListener(v -> {

                //点击编辑
                Intent intentEditAddress = new Intent(context, EditStoreAddressActivity.class);
                intentEditAddress.putExtra("userId", userId);
                // The row object itself is passed as an extra, which requires AddressBookList to
                // be Serializable or Parcelable.
                intentEditAddress.putExtra("AddressBookList", item);
                // This uses the enclosing activity's startActivityForResult, so the edit result
                // returns to onActivityResult and triggers a reload.
                startActivityForResult(intentEditAddress, 0);
            });

            holder.tvDelete.setOnClickListener(v -> {
                // Cancel has no listener and only closes the dialog; the remove request is sent
                // only from the confirm button.
                NotifyDialog.BuildDialog(context)
                        .setTitle("提示")
                        .setContent1("是否确认删除？")
                        .setLeftTextOrOnClick("取消", null)
                        .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                            @Override
                            public void onConfirmClick() {

                                addressBookRemove(item.get_id());
                            }
                        }).show();
            });

            holder.tvIsDefaultAddress.setOnClickListener(v -> {
                // Tapping the icon sends setDefault even for the row that is already default.
                setDefault(item.get_id());
            });

            holder.itemView.setOnClickListener(v -> {

                Intent intent = new Intent();

                // Only id, region, address, name and phone are copied; the default flag is not
                // carried to the caller.
                AddressInfo.MerchantAddrBean merchantAddrBean = new AddressInfo.MerchantAddrBean();

                merchantAddrBean.set_id(item.get_id());
                merchantAddrBean.setProvince(item.getProvince());
                merchantAddrBean.setCity(item.getCity());
                merchantAddrBean.setDistrict(item.getDistrict());
                merchantAddrBean.setAddress(item.getAddress());
                merchantAddrBean.setName(item.getName());
                merchantAddrBean.setTel(item.getTel());
                intent.putExtra("MerchantAddrBean", merchantAddrBean);

                ((StoreAddressBookActivity) context).setResult(Activity.RESULT_OK, intent);
                ((StoreAddressBookActivity) context).finish();
            });

        }

        @Override
        public int getItemCount() {
            // Guards the null list the adapter starts with, so RecyclerView sees zero items before
            // the first load.
            return mData != null ? mData.size() : 0;
        }

        /**
         * Stores the given list itself rather than a copy, then notifies RecyclerView to rebind
         * all rows.
         */
        public void setData(List<AddressBookList> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvName;
            TextView tvPhone;
            TextView tvAddress;
            TextView tvStaut;
            TextView tvEditor;
            TextView tvDelete;
            ImageView tvIsDefaultAddress;

            /**
             * The view ids come from item_store_address_book; each lookup runs once per holder
             * rather than on every bind.
             */
            ViewHolder(View itemView) {
                super(itemView);

                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
                tvStaut = (TextView) itemView.findViewById(R.id.tv_staut);
                tvEditor = (TextView) itemView.findViewById(R.id.tv_editor);
                tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
                tvIsDefaultAddress = (ImageView) itemView.findViewById(R.id.tv_isDefaultAddress);

            }
        }

    }
}
