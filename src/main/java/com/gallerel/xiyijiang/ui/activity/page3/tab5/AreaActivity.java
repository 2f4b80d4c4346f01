/*
 * Lets staff pick a storage region, either for a whole order or for a single hanger. The intent
 * extras read in initUI choose the mode. With a hangerCode, tapping a region posts a shelving
 * request and returns the region and the caller's row position as the activity result. Without
 * one, the tap opens ForSaleActivity for that region instead. The region list is fetched again in
 * every onResume, and the overflow menu opens a popup whose action, after a permission check,
 * opens EditAreaActivity.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.popwin.EditPopWin;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Stays null when the extra is absent, and that null is what switches item taps from shelving
     * the hanger to opening ForSaleActivity.
     */
    private String hangerCode;
    private int hangerType;
    private String orderId;
    private LinearLayout ll_root;
    private EditPopWin editAreaPopWin;
    /**
     * The caller's row index (default 0). It is never used for lookup here and is only echoed back
     * in the result bundle, so the caller can update that row.
     */
    private int position;



    @Override
    public void initUI() {
        setToolBarTitle("选择区域");
        // ll_root is only the anchor view the bottom popup is shown against in addMenu.
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        mListView = (ListView) findViewById(R.id.lv_order);
        hangerType = getIntent().getIntExtra("hangerType", 0);
        hangerCode = getIntent().getStringExtra("hangerCode");
        orderId = getIntent().getStringExtra("orderId");
        // All four extras are read once here, and every later request uses these stored values.
        position = getIntent().getIntExtra("position",0);




    }

    @Override
    public void initData() {
        // The popup's click ignores its type argument. The permission is checked on each click
        // rather than when the popup opens, so a user without it sees the popup but only gets a
        // toast.
        editAreaPopWin = new EditPopWin(this, null, "编辑分区", new EditPopWin.OnMyClickListener() {
            @Override
            public void onClick(int type) {
                editAreaPopWin.dismiss();

                // Without the permission the method returns before building the intent, so
                // EditAreaActivity is never started.
                if (!ToolsUtils.getPermissions(AreaActivity.this, "app_config_region_mode")) {
                    Toast.makeText(AreaActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(AreaActivity.this, EditAreaActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in initData reloads the list each time the screen returns to
        // the foreground, so regions changed in EditAreaActivity show up on return.
        getMerchantRegionList();

    }

    private void getMerchantRegionList() {

        GetRequest<LzyResponse<AreaBean>> request = OkGo.<LzyResponse<AreaBean>>get(Urls.URL_getMerchantRegionList)
                .tag(this);
        request.execute(new DialogCallback<LzyResponse<AreaBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<AreaBean>> response) {
                upDateUI(response.body().getData().getList());
            }

            @Override
            public void onError(Response<LzyResponse<AreaBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On failure the dialog's determine button closes this whole screen, while cancel
                // only dismisses the dialog and leaves the list empty.
                DialogUtils.showMessageDialog(AreaActivity.this, R.mipmap.img_error, "分区获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        AreaActivity.this.finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Splits the fetched regions on isForHangPoint. Only the non-hang-point ones go into listBean,
     * which backs both the adapter and the click lookup, so an adapter row index is also a valid
     * listBean index.
     */
    private void upDateUI(final List<AreaBean.ListBean> tempBean) {

        final List<AreaBean.ListBean> listBean = new ArrayList<>();
        List<AreaBean.ListBean> hangBean = new ArrayList<>();
        for (AreaBean.ListBean bean : tempBean) {
            if (bean.isForHangPoint()) {
                hangBean.add(bean);
            } else {
                listBean.add(bean);
            }
        }

        // The adapter is replaced on every fetch rather than updated, so each onResume rebuilds
        // the rows from the fresh list.
        mListView.setAdapter(new CommonAdapter<AreaBean.ListBean>(this, listBean, R.layout.item_area) {
            @Override
            public void convert(ViewHolder helper, AreaBean.ListBean item) {
                helper.setText(R.id.tv_area, item.getName());
                helper.setText(R.id.tv_desc, item.getNote());
                if (item.isForHangPoint()) {
                    helper.setBackground(R.id.ll_background, R.color.color_line_gray);
                    helper.setVisibility(R.id.tv_area_easy, View.VISIBLE);
                } else {
                    helper.setBackground(R.id.ll_background, R.color.white);
                    helper.setVisibility(R.id.tv_area_easy, View.GONE);
                }
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                AreaBean.ListBean bean = listBean.get(position);
                if (bean.isForHangPoint()) {
                    Toast.makeText(AreaActivity.this,"挂点专用分区无需上架",Toast.LENGTH_SHORT).show();
                 return;
                }

                // Mode switch: with a hanger this shelves it directly in the chosen region; for a
                // whole order it hands orderId and the region name on to ForSaleActivity.
                if (hangerCode != null) {
                    updateClothesOnShelves(bean.getName());
                } else {
                    Intent intent = new Intent(AreaActivity.this, ForSaleActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("region", bean.getName());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_listview;
    }

    /**
     * Posts every identifier taken from the intent together with the chosen region. employeeId
     * comes from stored preferences and falls back to an empty string, and status is always sent
     * as 11.
     */
    private void updateClothesOnShelves(final String region) {

        PostRequest<LzyResponse<Void>> post = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/updateClothesOnShelves")
                .tag(this)
                .params("orderId", orderId)
                .params("hangerCode", hangerCode)
                .params("hangerType", hangerType)
                .params("region", region)
                .params("employeeId", (String) SPUtils.get(this, "employeeId", ""))
                .params("status", 11);

        post.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The result is set and the activity finishes only after the success bubble has
                // hidden, so the caller receives RESULT_OK with position and region once the
                // bubble is gone.
                LemonBubble.showRightAutoHide(AreaActivity.this, "上架成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("result", region);
                        resultIntent.putExtras(bundle);
                        AreaActivity.this.setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });

            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Both buttons only dismiss the dialog, so after a failed shelving the screen
                // stays open and another region can be tried.
                DialogUtils.showMessageDialog(AreaActivity.this, R.mipmap.img_error, "上架失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    public void addMenu(Menu menu) {
        // A single icon-only item with an empty title, always shown in the toolbar.
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_tab_more);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                OkLogger.i("--->onMenuItemClick");
                //更多
                editAreaPopWin.showAtLocation(ll_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning false leaves the click unconsumed, so the platform's normal menu-item
                // handling still runs after the popup is shown.
                return false;
            }
        });
    }
}
