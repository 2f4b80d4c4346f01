/*
 * Lets the user pick which hanger modes a sign uses, mark one of them as the default, and save
 * that choice when the screen closes. Three adapters sit on two lists: the selected list feeds
 * both the plain grid and the editable grid, and the unselected list feeds the add grid. Loading
 * is chained: the current modes are fetched into the selected list first, then the full set is
 * fetched and each mode not already selected goes into the add list. Tapping the edit label swaps
 * the top grid between the plain and editable adapters and rebuilds the add list when editing
 * ends. finish is overridden so that, once the current modes have loaded, closing first posts the
 * selected list and the activity closes only from that request's handler.
 */
package com.gallerel.xiyijiang.activity.other.hangsign;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.lemondialog.a_2;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.page3.tab5.EditAreaActivity;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EditAllotSignActivity extends BaseActivity {

    /**
     * Read from the "id" intent extra and sent back as the "id" parameter when the selected modes
     * are saved.
     */
    private String signId;
    private AutoGridView methodGrid;

    /**
     * Modes the sign uses. selectedAdapter and editAdapter are both built over this same list, so
     * changes made in edit mode show in the plain grid too; the contains checks against it rely on
     * HangBean's equals.
     */
    private List<HangBeanList.HangBean> selectedHangers;
    /**
     * Full set of modes from the server; it stays null until the all-modes request returns.
     */
    private List<HangBeanList.HangBean> allHangers;
    /**
     * Modes from allHangers that are not in selectedHangers; this list backs the add grid.
     */
    private List<HangBeanList.HangBean> unselectedHangers;

    private CommonAdapter<HangBeanList.HangBean> addAdapter;
    private CommonAdapter<HangBeanList.HangBean> selectedAdapter;
    private CommonAdapter<HangBeanList.HangBean> editAdapter;
    private TextView editText;
    private LinearLayout addLayout;
    private AutoGridView addGrid;
    /**
     * Set once the current modes arrive; finish uses it to choose between closing at once and
     * saving first.
     */
    private boolean hangersLoaded;


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_allot_sign;
    }

    @Override
    public void initView() {
        setTitleText("配置挂牌方式");
        methodGrid = findViewById(R.id.gv_method);
        addGrid = findViewById(R.id.gv_add);
        editText = findViewById(R.id.tv_edit);
        addLayout = findViewById(R.id.ll_add);
    }

    @Override
    public void initData() {
        signId = getIntent().getStringExtra("id");

        selectedHangers = new ArrayList<>();
        unselectedHangers = new ArrayList<>();

        methodGrid.setNumColumns(2);
        addGrid.setNumColumns(2);

        selectedAdapter = new CommonAdapter<HangBeanList.HangBean>(this, selectedHangers, R.layout.item_editallotsign) {
            @Override
            public void convert(ViewHolder holder, HangBeanList.HangBean hangBean, int position) {
                holder.setText(R.id.tv_type, hangBean.getName());
                holder.setVisibility(R.id.imageView, View.GONE);
                // In the plain view the default mark appears only on the default mode.
                holder.setVisibility(R.id.tv_isselect, hangBean.isDef() ? View.VISIBLE : View.GONE);
            }
        };
        methodGrid.setAdapter(selectedAdapter);


        addAdapter = new CommonAdapter<HangBeanList.HangBean>(this, unselectedHangers, R.layout.item_editallotsign) {
            @Override
            public void convert(ViewHolder holder, HangBeanList.HangBean hangBean, int position) {
                holder.setText(R.id.tv_type, hangBean.getName());
                // Items in the add grid show the image and never the default mark.
                holder.setVisibility(R.id.imageView, View.VISIBLE);
                holder.setVisibility(R.id.tv_isselect, View.GONE);
            }
        };
        addGrid.setAdapter(addAdapter);

        addGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes unselectedHangers because the add grid is backed by that list.
                HangBeanList.HangBean selectedHanger = unselectedHangers.get(position);
                // Type 2 may only be added once an area is configured for hang points
                if (selectedHanger.getType() == 2) {
                    addHangerWithCheck(selectedHanger, position);
                } else {
                    // Other types move across at once: tapping index 1 of [A, B, C] leaves [A, C]
                    // in the add grid and appends B to the selected list.
                    selectedHangers.add(selectedHanger);
                    unselectedHangers.remove(position);
                    addAdapter.notifyDataSetChanged();
                    selectedAdapter.notifyDataSetChanged();
                    updateEditVisibility();
                }
            }
        });

        // Edit view over the same selected list, with controls to set the default and to delete a
        // mode.
        editAdapter = new CommonAdapter<HangBeanList.HangBean>(this, selectedHangers, R.layout.item_editallotsign_copy) {
            @Override
            public void convert(ViewHolder holder, final HangBeanList.HangBean hanger, final int position) {
                holder.setText(R.id.tv_type, hanger.getName());

                final TextView tvDef = (TextView) holder.getView(R.id.tv_defalut);

                holder.setText(R.id.tv_defalut, hanger.isDef() ? "默认" : "设置默认");
                final Drawable drawable;
                if (hanger.isDef()) {
                    tvDef.setTextColor(getResources().getColor(R.color.red));
                    drawable = getResources().getDrawable(R.mipmap.ic_def_true);
                } else {
                    tvDef.setTextColor(getResources().getColor(R.color.color_line));
                    drawable = getResources().getDrawable(R.mipmap.ic_def_false);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here
                // to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                tvDef.setCompoundDrawables(drawable, null, null, null);
                holder.setOnClickListener(R.id.tv_defalut, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the flag on every selected mode before setting it on this one, so
                        // at most one stays default.
                        for (HangBeanList.HangBean selected : selectedHangers) {
                            selected.setDef(false);
                        }
                        hanger.setDef(true);
                        editAdapter.notifyDataSetChanged();
                    }
                });

                holder.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least one mode must remain; with only one left, the delete is refused
                        // with a toast.
                        if (selectedHangers.size() <= 1) {
                            Toast.makeText(EditAllotSignActivity.this, "最少保留一个挂牌方式", Toast.LENGTH_SHORT).show();
                        } else {
                            HangBeanList.HangBean removed = selectedHangers.remove(position);
                            // If the removed mode was the default, the new first item takes over,
                            // and the size check guarantees there is one. Deleting default A from
                            // [A, B, C] makes B the default. A deleted mode goes back to the add
                            // list only when editing ends.
                            if (removed.isDef()) {
                                selectedHangers.get(0).setDef(true);
                            }
                            editAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };

        setupEditToggle();

        // Starts the load chain; the all-modes request is started only from this request's
        // handler.
        loadSelectedHangers();


    }

    /**
     * Requests the area list and moves the mode into the selected list only when some area is
     * flagged for hang points; otherwise it shows the dialog that points to area setup.
     */
    private void addHangerWithCheck(final HangBeanList.HangBean selectedHanger, final int unselectedPosition) {
        ((com.a.a.i.b) com.a.a.a_2.a(ApiUrls.AREA_LIST)
                .tag(this))
                .execute(new ResponseCallback<LzyResponse<AreaBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<AreaBean>> response) {
                        boolean needShowDialog = true;
                        // One area flagged for hang points is enough, so the loop stops at the
                        // first match.
                        for (AreaBean.ListBean listBean : response.c().getData().getList()) {
                            if (listBean.isForHangPoint()) {
                                needShowDialog = false;
                                break;
                            }
                        }
                        if (needShowDialog) {
                            showNeedAreaDialog();
                        } else {
                            // Removes the clicked mode itself once the area request has returned,
                            // and adds it only if it was still in the add list.
                            if (unselectedHangers.remove(selectedHanger)) {
                                selectedHangers.add(selectedHanger);
                                addAdapter.notifyDataSetChanged();
                                selectedAdapter.notifyDataSetChanged();
                                updateEditVisibility();
                            }
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<AreaBean>> response) {
                        a_2.c("商家挂点查询失败", response.d().getMessage())
                                .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d builder, b_2 button) {
                                        dialog.a(null);
                                    }

                                }))
                                .a(EditAllotSignActivity.this);
                    }
                });


    }

    /**
     * Offers two buttons, and only the second leads to EditAreaActivity. The mode is not added
     * here, so it stays in the add grid and must be tapped again after an area is set up.
     */
    private void showNeedAreaDialog() {
        d b = new d()
                .a("您需要进入分区管理配置挂点专用分区，否则无法配置挂点这种方式。")
                .b("");
        b.a(new b_2("取消", getResources().getColor(R.color.color_text), new com.dialog.lemondialog.b.a() {
            @Override
            public void a(g dialog, d builder, b_2 button) {
                dialog.a(null);
            }
        }));
        b.a(new b_2("去配置", getResources().getColor(R.color.colorAccent), new com.dialog.lemondialog.b.a() {
            @Override
            public void a(g dialog, d builder, b_2 button) {
                dialog.a(new g.a() {
                    @Override
                    public void a() {
                        Intent intent = new Intent(EditAllotSignActivity.this, EditAreaActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }));
        b.a(EditAllotSignActivity.this);
    }

    /**
     * Wires the edit label as a toggle between the plain view and the edit view of the selected
     * modes.
     */
    private void setupEditToggle() {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself holds the mode: while it shows the edit label, the grid is
                // in the plain view.
                if (editText.getText().toString().equals("编辑")) {
                    editText.setText("完成");
                    methodGrid.setAdapter(editAdapter);
                    // The add panel is hidden while editing, so no modes can be added in edit
                    // mode.
                    addLayout.setVisibility(View.GONE);
                } else {
                    editText.setText("编辑");
                    addLayout.setVisibility(View.VISIBLE);
                    // Rebuilt from allHangers because deletes in edit mode only shrink the
                    // selected list. With all modes [A, B, C] and B deleted from [A, B], the add
                    // grid becomes [B, C].
                    unselectedHangers.clear();
                    for (HangBeanList.HangBean hanger : allHangers) {
                        if (!selectedHangers.contains(hanger)) {
                            unselectedHangers.add(hanger);
                        }
                    }
                    methodGrid.setAdapter(selectedAdapter);
                    addAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches the sign's current modes and, from that request's handler, starts loadAllHangers.
     */
    private void loadSelectedHangers() {
        ((c) com.a.a.a_2.b(ApiUrls.GET_HANGER_MODE)
                .tag(this))
                .execute(new ResponseCallback<LzyResponse<HangBeanList>>(this) {
                    @Override
                    public void a(e<LzyResponse<HangBeanList>> response) {
                        List<HangBeanList.HangBean> hangerMode = response.c().getData().getHangerMode();
                        // Appends to the list the adapters already hold; they are notified once
                        // the all-modes request returns.
                        selectedHangers.addAll(hangerMode);
                        // Set before the second request, so from here on finish saves even if the
                        // full list has not arrived.
                        hangersLoaded = true;
                        loadAllHangers();
                    }

                    @Override
                    public void b(e<LzyResponse<HangBeanList>> response) {
                        a_2.c("获取挂牌配置失败", response.d().getMessage())
                                .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d builder, b_2 button) {
                                        dialog.a(null);
                                    }

                                }))
                                .a(EditAllotSignActivity.this);
                    }
                });
    }

    private void loadAllHangers() {
        ((c) com.a.a.a_2.b(ApiUrls.ALL_HANGER_MODES)
                .tag(this))
                .execute(new ResponseCallback<LzyResponse<HangBeanList>>(this) {
                    @Override
                    public void a(e<LzyResponse<HangBeanList>> response) {
                        // Replaces the field with the response list. The loop then puts each mode
                        // not already selected into the add list, which is why the selected list
                        // has to be filled first.
                        allHangers = response.c().getData().getHangerMode();
                        for (HangBeanList.HangBean hangBean : allHangers) {
                            if (!selectedHangers.contains(hangBean)) {
                                unselectedHangers.add(hangBean);
                            }
                        }
                        addAdapter.notifyDataSetChanged();
                        // The selected grid is notified here because the earlier append did not
                        // notify it.
                        selectedAdapter.notifyDataSetChanged();
                        updateEditVisibility();
                    }

                    @Override
                    public void b(e<LzyResponse<HangBeanList>> response) {
                        a_2.c("分配挂牌失败", response.d().getMessage())
                                .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d builder, b_2 button) {
                                        dialog.a(null);
                                    }

                                }))
                                .a(EditAllotSignActivity.this);
                    }
                });
    }

    // Saves the hanger modes first once they are loaded; the activity then only closes once the
    // update succeeds
    @Override
    public void finish() {
        // If the current modes never loaded, there is nothing to save, so the activity closes
        // directly.
        if (!hangersLoaded) {
            super.finish();
            return;
        }
        // super.finish is not called on this path; the activity stays open until the save request
        // returns.
        saveHangers();
    }

    private void saveHangers() {
        // The selected list, default flags included, is sent as one JSON string in the
        // "hangerMode" parameter along with the sign id.
        Gson gson = new Gson();
        ((c) ((c) ((c) com.a.a.a_2.b(ApiUrls.UPDATE_HANGER_MODE)
                .tag(this))
                .params("id", signId))
                .params("hangerMode", gson.toJson(selectedHangers)))
                .execute(new ResponseCallback<LzyResponse<Void>>(this, "更新商家挂牌...") {
                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        // Calls the superclass directly because this.finish would run saveHangers
                        // again.
                        EditAllotSignActivity.super.finish();
                    }

                    @Override
                    public void b(e<LzyResponse<Void>> response) {
                        // On this path the activity stays open, so the user can try to leave
                        // again.
                        Toast.makeText(EditAllotSignActivity.this, "更新商家挂牌失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateEditVisibility() {
        // The edit label is shown only with two or more selected modes: one mode hides it, two
        // show it.
        if (selectedHangers.size() > 1) {
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }
    }
}
