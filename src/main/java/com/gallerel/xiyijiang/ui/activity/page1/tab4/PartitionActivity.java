/*
 * Gives two entry points from the hanger-partition screen, each gated by a per-user permission key
 * checked through ToolsUtils.getPermissions. The region entry checks its permission at tap time
 * and opens EditAreaActivity directly. The hanger configuration entry first posts to the server
 * for the merchant's hanger settings. Only when that request succeeds does it check the
 * hanger-code permission and open EditAllotSignActivity with the returned record id. A failed
 * request shows an error dialog instead, and a missing permission on either path shows a toast
 * rather than navigating.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.EditAllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.EditAreaActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * Description：挂牌分区
 */
public class PartitionActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_partition;
    }

    @Override
    public void initUI() {
        setToolBarTitle("挂牌分区");
        //挂牌配置进入
        findViewById(R.id.ll_guapai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadConfiguration();
            }
        });
        //分区进入
        findViewById(R.id.ll_fenqu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission key "app_config_region_mode" decides whether EditAreaActivity
                // opens; without it the user only sees the no-permission toast.
                if (ToolsUtils.getPermissions(PartitionActivity.this, "app_config_region_mode")) {
                    Intent intent = new Intent(PartitionActivity.this, EditAreaActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(PartitionActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 描述：配置进入
     */
    private void loadConfiguration() {
        // Tagging the request with this activity groups it under that tag in OkGo, and
        // DialogCallback receives this activity so it has a context to show progress while the
        // request runs.
        OkGo.<LzyResponse<HangBeanList>>post(Urls.URL_getMerchantHangere)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<HangBeanList>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<HangBeanList>> response) {
                        // The server may return data with no id; then ids stays null and
                        // EditAllotSignActivity receives a null "id" extra.
                        IdBean id = response.body().getData().getId();
                        String ids = null;
                        if (id != null) {
                            ids = id.get$oid();
                        }
                        // The hanger-code permission is checked only after the response arrives,
                        // so the configuration request is sent even for users who will then see
                        // the no-permission toast.
                        if (ToolsUtils.getPermissions(PartitionActivity.this, "app_config_hanger_code_mode")) {
                            Intent intent = new Intent(PartitionActivity.this, EditAllotSignActivity.class);
                            intent.putExtra("id", ids);
                            // Request code 23 marks this launch so that any result
                            // EditAllotSignActivity returns can be told apart from other launches.
                            startActivityForResult(intent, 23);
                        } else {
                            Toast.makeText(PartitionActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<HangBeanList>> response) {
                        // The dialog title is fixed and its message comes from the error parsed
                        // out of the response; both dialog buttons just dismiss it.
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(PartitionActivity.this, R.mipmap.img_error,
                                "配置进入失败", error.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
}
