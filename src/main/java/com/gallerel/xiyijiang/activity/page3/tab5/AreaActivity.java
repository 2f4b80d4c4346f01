/*
 * Lets the user pick a storage area from the server's area list, either to put a hanger on the
 * shelf there or to browse the items in that area. Every resume reloads the list with a GET, moves
 * hang-point areas to the end, and binds the result to the ListView. A tap on an ordinary area
 * does one of two things: it posts an on-shelf request when the launching intent carried a
 * hangerCode, or it opens ForSaleActivity for that area's name. Hang-point areas only show a
 * toast. After a successful shelve, the caller gets back the row position and chosen region as the
 * activity result.
 */
package com.gallerel.xiyijiang.activity.page3.tab5;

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

import com.dialog.hqbubble.BubbleInfo;
import com.dialog.hqbubble.BubbleView;
import com.dialog.hqbubble.HqBubble;
import com.dialog.hqbubble.base.listener.BubbleListenerAdapter;
import com.dialog.lemondialog.DialogAction;
import com.dialog.lemondialog.DialogInfo;
import com.dialog.lemondialog.DialogView;
import com.dialog.lemondialog.LemonDialog;
import com.dialog.lemondialog.listener.ActionListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.popwin.AreaMenuPopup;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private ListView listView;

    private AreaMenuPopup menuPopup;

    /**
     * These values are read once from the intent in initView. hangerType defaults to 0 and
     * hangerCode to null, which switches item taps from shelving to browsing. position defaults to
     * 0 and is only echoed back in the result.
     */
    private int hangerType;
    private String hangerCode;
    private int position;

    @Override
    public void initView() {
        setTitleText("选择区域");
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        listView = (ListView) findViewById(R.id.lv_order);

        hangerType = getIntent().getIntExtra("hangerType", 0);
        hangerCode = getIntent().getStringExtra("hangerCode");
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initData() {
        // The popup's only action closes it and opens the area editor. No result is awaited,
        // because onResume reloads the list when this screen comes back.
        menuPopup = new AreaMenuPopup(this, "编辑分区", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                Intent intent = new Intent(AreaActivity.this, EditAreaActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once keeps the list current after returning from
        // EditAreaActivity, where areas may have been added, edited or deleted.
        loadAreas();
    }

    private void loadAreas() {
        OkGo.<LzyResponse<AreaBean>>get(ApiUrls.AREA_LIST)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<AreaBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<AreaBean>> response) {
                        // The reply's data list is handed straight to showAreas, which rebuilds
                        // the adapter.
                        List<AreaBean.ListBean> list = response.body().getData().getList();
                        showAreas(list);
                    }

                    @Override
                    public void onError(Response<LzyResponse<AreaBean>> response) {
                        // A failed load leaves nothing to choose from, so closing the error dialog
                        // finishes the activity, but only after the dismiss has completed.
                        LemonDialog.error("分区获取失败", response.getException().getMessage())
                                .addActions(new DialogAction[]{new DialogAction("关闭", new ActionListener() {
                                    @Override
                                    public void onClick(DialogView dialog, DialogInfo info, DialogAction action) {
                                        dialog.dismiss(new DialogView.OnDismissListener() {
                                            @Override
                                            public void onDismissed() {
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .show(AreaActivity.this);
                    }
                });
    }

    private void showAreas(List<AreaBean.ListBean> list) {

        // areas for hang points are listed after the others
        final List<AreaBean.ListBean> countForHangPoint = new ArrayList<>();
        final List<AreaBean.ListBean> countForNoHangPoint = new ArrayList<>();
        // The split is stable, so each group keeps the server's order. For example, the server
        // order A(hang), B, C(hang), D becomes B, D, A, C.
        for (AreaBean.ListBean bean : list) {
            if (bean.isForHangPoint()) {
                countForHangPoint.add(bean);
            } else {
                countForNoHangPoint.add(bean);
            }
        }
        countForNoHangPoint.addAll(countForHangPoint);

        // areaList is the merged list the adapter draws, so the click listener indexes rows in the
        // same order they are shown.
        final List<AreaBean.ListBean> areaList = countForNoHangPoint;
        listView.setAdapter(new CommonAdapter<AreaBean.ListBean>(this, areaList, R.layout.item_area) {

            @Override
            public void convert(ViewHolder holder, AreaBean.ListBean item) {
                holder.setText(R.id.tv_area, item.getName());
                holder.setText(R.id.tv_desc, item.getNote());
                // Hang-point rows get a grey background and show tv_area_easy. The values 0 and 8
                // are View.VISIBLE and View.GONE. Both branches set both properties because list
                // rows are recycled.
                if (item.isForHangPoint()) {
                    holder.setBackgroundRes(R.id.ll_background, R.color.color_line_gray);
                    holder.setVisibility(R.id.tv_area_easy, 0);
                } else {
                    holder.setBackgroundRes(R.id.ll_background, R.color.white);
                    holder.setVisibility(R.id.tv_area_easy, 8);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the tapped row and shadows the field. putOnShelf still reports
                // the field taken from the intent.
                AreaBean.ListBean bean = areaList.get(position);

                if (bean.isForHangPoint()) {
                    Toast.makeText(AreaActivity.this, "挂点专用分区无需上架", Toast.LENGTH_SHORT).show();
                } else if (hangerCode != null) {
                    putOnShelf(bean.getName());
                } else {
                    Intent intent = new Intent(AreaActivity.this, ForSaleActivity.class);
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

    @Override
    public void initMenu(Menu menu) {
        // The title is empty because only the icon is shown, and it always sits in the action bar.
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_tab_more);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                com.a.a.j.d.a("--->onMenuItemClick");
                // The popup is placed at the bottom centre of the root layout. This relies on
                // initData having already created menuPopup.
                menuPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                return false;
            }
        });
    }

    private void putOnShelf(final String region) {
        // The hanger's code and type go with the chosen region's name as form parameters.
        OkGo.<LzyResponse<Void>>post("https://api.shop.example/svc/soa/appApi/updateClothesOnShelves")
                .tag(this)
                .params("hangerCode", hangerCode)
                .params("hangerType", hangerType)
                .params("region", region)
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The result is set and the activity finished only once the success bubble
                        // is dismissed, so the user sees the confirmation first. The caller
                        // receives the position it passed in, and the region name under the key
                        // "result".
                        HqBubble.showSuccess(AreaActivity.this, "上架成功", new BubbleListenerAdapter() {
                            @Override
                            public void onDismiss(BubbleView bubble, BubbleInfo info) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                bundle.putString("result", region);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // On failure the dialog only closes and the list stays open, so another
                        // area can be tried.
                        LemonDialog.error("上架失败", response.getException().getMessage())
                                .addActions(new DialogAction[]{new DialogAction("关闭", new ActionListener() {
                                    @Override
                                    public void onClick(DialogView dialog, DialogInfo info, DialogAction action) {
                                        dialog.dismiss(null);
                                    }
                                })})
                                .show(AreaActivity.this);
                    }
                });
    }
}
