/*
 * Shows a software-update screen with an optional header for the newest release and a list of
 * downloadable builds fetched from the server. The header is filled from an AppUpdateBean passed
 * in the launching intent, and the list is filled by a POST request whose results go into
 * dataBeanList, which the adapter reads directly. Either download path compares the installed
 * version code with the offered one and, if newer, hands an address to
 * UpdateAppManager.showDownloadDialog. When storage permission is missing, the address is parked
 * in urlPath, permission is requested with code 1, and onPermissionsGranted finishes the download
 * from urlPath.
 */
package com.gallerel.xiyijiang.ui.activity.page1;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.DownBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.manager.UpdateAppManager;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagementActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private RecyclerView recyclerView;
    private DownListRecyclerAdapter adapter;
    /**
     * The same list instance is given to the adapter, so clearing and refilling it here and
     * calling notifyDataSetChanged is how the list view gets updated.
     */
    private List<DownBean> dataBeanList = new ArrayList<>();
    private EmptyLayout emptyLayout;
    private LinearLayout appIssueLayout;
    private TextView tv_name, tv_time, tv_desc, currentAppVersion;
    private TextView down;//最新版

    /**
     * Stays null when the intent carries no "appUpdateBean" extra; the header listeners read it
     * without a null check.
     */
    private AppUpdateBean appUpdateBean;
    private int versionCode;//当前的版本号
    private UpdateAppManager updateAppManager;
    /**
     * Holds the download address across the permission request, because the grant callback
     * receives no address of its own.
     */
    private String urlPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_management;
    }

    @Override
    public void initUI() {
        appIssueLayout = findViewById(R.id.appIssueLayout);
        tv_name = (TextView) findViewById(R.id.tv_name);
        down = findViewById(R.id.down);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        currentAppVersion = (TextView) findViewById(R.id.currentAppVersion);

        //最新版的下载按钮点击事件
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer comparison of installed and offered version codes, for example 12 < 13
                // starts a download, while 13 or an equal 12 shows the already-latest dialog
                // instead.
                if (versionCode < appUpdateBean.getVersion()) {
                    // Downloading goes straight to the dialog only when every permission in
                    // updateAppManager.perssiom is already held.
                    if (EasyPermissions.hasPermissions(DownloadManagementActivity.this, updateAppManager.perssiom)) {
                        updateAppManager.showDownloadDialog(appUpdateBean.getApkFile());
                    } else {
                        // Stored before requesting so onPermissionsGranted can use it once the
                        // user agrees.
                        urlPath = appUpdateBean.getApkFile();
                        requestEasyPermissions();
                        OkLogger.i("hasPermissions:无");
                    }
                } else {
                    DialogUtils.showMessageDialog(DownloadManagementActivity.this, R.mipmap.img_error, "已经是最新版本", "", "关闭", new DialogUtils.MyDialogInterface() {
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


        tv_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full update text in a dialog, useful when the header's description
                // field cannot show all of it.
                DialogUtils.showNoButtonTextDialog(DownloadManagementActivity.this, appUpdateBean.getUpdateContent(), null);
            }
        });

    }

    @Override
    public void initData() {
        setToolBarTitle("软件更新");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DownListRecyclerAdapter(this, dataBeanList);
        recyclerView.setAdapter(adapter);

        // Read once here; both the header button and every list row compare against this value.
        versionCode = AppUtils.getVersionCode(this);
        // currentAppVersion is looked up in initUI, so initUI must have run before this line.
        currentAppVersion.setText("您当前的版本是：" + versionCode);
        // Must be created before any download click, because both click paths and the permission
        // callbacks dereference it.
        updateAppManager = new UpdateAppManager(this);

        //显示最新版的更新内容并获取下载列表
        softwareUpdate();
    }

    private void getLabList() {
        PostRequest<LzyResponse2<DownBean>> request = OkGo.<LzyResponse2<DownBean>>post("https://gw.laundry.example/merchant/acc/soa/lab/getLabList")
                .tag(this);
        request.execute(new DialogCallback<LzyResponse2<DownBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse2<DownBean>> response) {
                // The server list replaces the local list rather than being appended, so repeated
                // loads do not duplicate rows.
                List<DownBean> data = response.body().data;
                dataBeanList.clear();
                dataBeanList.addAll(data);
                if (dataBeanList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    // The empty placeholder appears only when the release header is also hidden,
                    // so a screen showing just the header is not marked empty.
                    if (appIssueLayout.getVisibility() == View.GONE)
                        emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<LzyResponse2<DownBean>> response) {
                HttpErrorException info = HttpExceptionUtils.getHttpErrorException(response);
                // Choosing the confirm button closes the whole screen, while the other button only
                // closes the dialog.
                DialogUtils.showMessageDialog(DownloadManagementActivity.this, R.mipmap.img_error, "下载列表获取失败", info.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        DownloadManagementActivity.this.finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void download(String id) {
        // Posts the row id and expects the response data to be the actual download address for
        // that build.
        PostRequest<LzyResponse<String>> request = OkGo.<LzyResponse<String>>post("https://gw.laundry.example/merchant/acc/soa/lab/go/download")
                .tag(this)
                .params("id", id);
        request.execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                String data = response.body().getData();

                if (EasyPermissions.hasPermissions(DownloadManagementActivity.this, updateAppManager.perssiom)) {
                    updateAppManager.showDownloadDialog(data);
                } else {
                    // Same hand-off as the header button: the address waits in urlPath until
                    // permission is granted.
                    urlPath = data;
                    requestEasyPermissions();
                    OkLogger.i("hasPermissions:无");
                }
            }

            @Override
            public void onError(Response<LzyResponse<String>> response) {
                HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(DownloadManagementActivity.this, R.mipmap.img_error, "下载列表获取失败", error.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        DownloadManagementActivity.this.finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void requestEasyPermissions() {
        // Shows an explanation banner above the system permission prompt requested on the next
        // line.
        ToolsUtils.showTopDialog(this, "使用【存储】权限说明：", "为了实现应用下载及更新，需要访问您的【存储】权限，您如果拒绝开启，将无法使用上述功能。");
        // Request code 1 is the value that onPermissionsGranted switches on to resume the
        // download.
        EasyPermissions.requestPermissions(this, "请允许使用存储权限，以便应用下载及更新。", 1, updateAppManager.perssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 1:
                // Uses whichever address was stored last, from either the header button or a list
                // row.
                updateAppManager.showDownloadDialog(urlPath);
                break;
            default:
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the user has chosen not to be asked again, only the system settings screen can
        // grant the permission, so the settings dialog is opened.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    private void softwareUpdate() {
        // The header data comes only from the launching intent; this screen never fetches it over
        // the network.
        appUpdateBean = (AppUpdateBean) this.getIntent().getSerializableExtra("appUpdateBean");
        if (appUpdateBean != null) {
            appIssueLayout.setVisibility(View.VISIBLE);
            tv_name.setText("正式版(版本号" + appUpdateBean.getVersion() + ")");
            // The creation time is nested in an object and its raw value is passed to
            // ToolsUtils.getData for display.
            tv_time.setText("更新日期：" + ToolsUtils.getData(appUpdateBean.getCreateTime().get$date()));
            tv_desc.setText(appUpdateBean.getUpdateContent());
        } else {
            appIssueLayout.setVisibility(View.GONE);
        }
        // The list is loaded whether or not a header was shown, and the header's visibility set
        // above decides the empty-state handling.
        getLabList();
    }

    /**
     * Binds DownBean rows to the item_down layout; it is an inner class so its click handler can
     * call download and read versionCode.
     */
    public class DownListRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<DownBean> mDatas;

        public DownListRecyclerAdapter(Context mContext, List<DownBean> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_down, parent, false);
            return new NormalHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // All three fields are read from the shared list at bind time, so rows reflect the
            // data present at the last notifyDataSetChanged.
            String versionNo = mDatas.get(position).getVersionNo();
            String updateTime = mDatas.get(position).getUpdateTime();
            String remark = mDatas.get(position).getRemark();

            NormalHolder mHolder = (NormalHolder) holder;
            mHolder.tv_name.setText("最新版(版本号" + versionNo + ")");
            mHolder.tv_time.setText("更新日期：" + updateTime);
            mHolder.tv_desc.setText(remark);

            //下载
            mHolder.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // versionNo must be a decimal integer string for this comparison; for example
                    // versionCode 12 and "13" triggers a download, while "12" shows the
                    // already-latest dialog.
                    if (versionCode < Integer.parseInt(versionNo)) {
                        //去获取地址后下载
                        download(mDatas.get(position).getId());
                    } else {
                        DialogUtils.showMessageDialog(DownloadManagementActivity.this, R.mipmap.img_error, "已经是最新版本", "", "确定", new DialogUtils.MyDialogInterface() {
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

        @Override
        public int getItemCount() {
            // Counts the shared list directly, so an empty server result gives zero rows.
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public TextView tv_name, tv_time, tv_desc, down;

            /**
             * Views are looked up once per holder and reused on every bind.
             */
            public NormalHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
                down = itemView.findViewById(R.id.down);
            }
        }

    }

}
