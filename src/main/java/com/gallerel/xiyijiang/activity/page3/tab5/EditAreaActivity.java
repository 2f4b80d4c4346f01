/*
 * Manages the area list: it loads all areas into a swipe-to-refresh list and lets the user add,
 * edit or delete them. Each row shows the area's name and note and whether it is hang-point only.
 * Its edit icon opens AreaEditDialog prefilled from the row, and its delete icon asks for
 * confirmation first. The toolbar add icon opens the same dialog with a null id. Save and delete
 * both post to the server. Once the success bubble is dismissed, they call onRefresh, which clears
 * the list and reloads it through loadData and the shared loadCallback.
 */
package com.gallerel.xiyijiang.activity.page3.tab5;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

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
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.AreaEditDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class EditAreaActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        MoreListView.OnLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    /**
     * This is the adapter's own backing list. It is cleared and refilled in place, never replaced,
     * so the adapter always sees the current rows.
     */
    private List<AreaBean.ListBean> areaList;
    private CommonAdapter areaAdapter;

    @Override
    public void initView() {
        setTitleText("编辑分区");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // The view with id lv_order is an EmptyLayout, and it takes the adapter.
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        areaList = new ArrayList<>();
        areaAdapter = new CommonAdapter<AreaBean.ListBean>(this, areaList, R.layout.item_editarea) {
            @Override
            public void convert(ViewHolder holder, final AreaBean.ListBean item) {
                holder.setText(R.id.tv_area, item.getName());
                holder.setText(R.id.tv_area_desc, item.getNote());
                // Hang-point areas show 是 (yes) in the title colour, and others show 否 (no) in the
                // normal text colour. Each branch sets both colour and text because rows are
                // recycled.
                if (item.isForHangPoint()) {
                    holder.setTextColor(R.id.tv_isguadian, getResources().getColor(R.color.color_title));
                    holder.setText(R.id.tv_isguadian, "是");
                } else {
                    holder.setTextColor(R.id.tv_isguadian, getResources().getColor(R.color.color_text));
                    holder.setText(R.id.tv_isguadian, "否");
                }

                holder.setOnClickListener(R.id.img_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the row's server id, so its submit comes back with that
                        // id and saveArea treats it as an edit rather than a new area.
                        final AreaEditDialog dialog = new AreaEditDialog(EditAreaActivity.this, R.style.myDialogTheme, item.get_id().get$oid());
                        dialog.show();
                        // setData runs after show() and fills the dialog with the row's current
                        // name, note, hang-point flag and point count.
                        dialog.setData(item.getName(), item.getNote(), item.isForHangPoint(), item.getPointCount());
                        dialog.setOnAreaSubmitListener(new AreaEditDialog.OnAreaSubmitListener() {
                            @Override
                            public void onSubmit(String id, String name, String note, boolean forHangPoint, int pointCount) {
                                saveArea(id, name, note, forHangPoint, pointCount);
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.img_eelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only from the 删除 (delete) button. 取消 (cancel) has no
                        // listener and just closes the dialog.
                        new AlertDialog.Builder(context).setNegativeButton("取消", null)
                                .setTitle("确定删除该" + item.getName() + "?")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteArea(item.get_id().get$oid());
                                    }
                                }).show();
                    }
                });
            }

        };
        emptyLayout.setAdapter(areaAdapter);
        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The same accent colour is used for all three spinner colours.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout.setup(this, refreshLayout);
        // The spinner is turned on by hand, because calling onRefresh directly does not start it
        // the way a swipe does. loadCallback.onFinish turns it off again.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_area;
    }

    /**
     * Replaces the rows with the reply, so a load-more does not repeat them.
     */
    private void addAreas(List<AreaBean.ListBean> list) {
        areaList.clear();
        areaList.addAll(list);
        areaAdapter.notifyDataSetChanged();
        emptyLayout.loadComplete();
    }

    /**
     * One callback is shared by every load, so each reply goes through addAreas, and every
     * finished request, whether it succeeded or failed, stops the refresh spinner in onFinish.
     */
    JsonCallback<LzyResponse<AreaBean>> loadCallback = new JsonCallback<LzyResponse<AreaBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<AreaBean>> response) {
            List<AreaBean.ListBean> list = response.body().getData().getList();
            addAreas(list);
        }

        @Override
        public void onError(Response<LzyResponse<AreaBean>> response) {
            // Unlike save and delete errors, a failed load finishes the activity once the error
            // dialog has been dismissed.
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
                    .show(EditAreaActivity.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void loadData() {
        // This posts to the area-list endpoint, tagged with the activity, and sends no parameters,
        // so each call fetches the whole list.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.AREA_LIST).tag(this);
        request.execute(loadCallback);
    }

    /**
     * The list is cleared and emptyLayout reset before loading. notifyDataSetInvalidated drops
     * the old rows at once instead of showing them until the reply arrives.
     */
    @Override
    public synchronized void onRefresh() {
        areaList.clear();
        emptyLayout.reset();
        areaAdapter.notifyDataSetInvalidated();
        loadData();
    }

    @Override
    public void initMenu(Menu menu) {
        // The add icon opens AreaEditDialog with a null id. saveArea then picks the 新增 (add)
        // messages, because it checks for id == null.
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_area_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final AreaEditDialog dialog = new AreaEditDialog(EditAreaActivity.this, R.style.myDialogTheme, null);
                dialog.show();
                dialog.setOnAreaSubmitListener(new AreaEditDialog.OnAreaSubmitListener() {
                    @Override
                    public void onSubmit(String id, String name, String note, boolean forHangPoint, int pointCount) {
                        saveArea(id, name, note, forHangPoint, pointCount);
                    }
                });
                return false;
            }
        });
    }

    private void deleteArea(String id) {
        // Deletes by the row's server id, which is passed in from the confirmation dialog.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.DELETE_AREA).tag(this);
        request.params("id", id);
        request.execute(new ResponseCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                HqBubble.showSuccess(EditAreaActivity.this, "删除分区成功", new BubbleListenerAdapter() {
                    @Override
                    public void onDismiss(BubbleView bubble, BubbleInfo info) {
                        // After the bubble closes, the list is reloaded with the spinner showing,
                        // the same way as on the first load.
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                LemonDialog.error("删除分区失败", response.getException().getMessage())
                        .addActions(new DialogAction[]{new DialogAction("关闭", new ActionListener() {
                            @Override
                            public void onClick(DialogView dialog, DialogInfo info, DialogAction action) {
                                dialog.dismiss(null);
                            }
                        })})
                        .show(EditAreaActivity.this);
            }
        });
    }

    private void saveArea(final String id, String name, String note, boolean forHangPoint, int pointCount) {
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.SAVE_AREA).tag(this);
        request.params("id", id);        // 修改的Id，新建的id为空
        request.params("name", name);    // 区域的名称
        request.params("note", note);    // 区域的描述
        request.params("pointCount", pointCount);    // 挂点的数量
        request.params("forHangPoint", forHangPoint);    // 是否属于挂点专用
        request.execute(new ResponseCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The id decides the wording: null means a new area, and anything else means an
                // edit. The reload waits until the bubble is dismissed.
                HqBubble.showSuccess(EditAreaActivity.this, id == null ? "新增分区成功" : "修改分区成功", new BubbleListenerAdapter() {
                    @Override
                    public void onDismiss(BubbleView bubble, BubbleInfo info) {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                // Errors leave the list as it was. The dialog just closes, so the user can try
                // again from the same screen.
                LemonDialog.error(id == null ? "新增分区失败" : "修改分区失败", response.getException().getMessage())
                        .addActions(new DialogAction[]{new DialogAction("关闭", new ActionListener() {
                            @Override
                            public void onClick(DialogView dialog, DialogInfo info, DialogAction action) {
                                dialog.dismiss(null);
                            }
                        })})
                        .show(EditAreaActivity.this);
            }
        });
    }
}
