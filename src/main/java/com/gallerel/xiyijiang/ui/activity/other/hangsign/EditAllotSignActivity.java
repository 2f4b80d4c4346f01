/*
 * Lets a merchant choose which hanging-sign modes are used and which one is the default, then
 * saves that choice when the screen is left. Three requests run in a chain: the merchant's current
 * modes, then all mode types (the ones not in use fill the add grid), then description cards.
 * mSelectHangList backs two adapters: the plain method grid and the edit adapter, which the edit
 * toggle swaps between. Mode type 2 can be added only if the merchant has a region marked for hang
 * points. finish() is overridden to post the selection, and the activity closes only when that
 * save succeeds.
 */
package com.gallerel.xiyijiang.ui.activity.other.hangsign;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.HangDescBean;
import com.gallerel.xiyijiang.bean.HangDescList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.EditAreaActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.ListViewImageView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑商家挂牌配置
 */
public class EditAllotSignActivity extends BaseActivity {

    private AutoGridView mGvMethod;
    private AutoGridView mGvAdd;

    private CommonAdapter<HangBeanList.HangBean> mAddAdapter;
    private CommonAdapter<HangBeanList.HangBean> mMethodAdapter;
    private CommonAdapter<HangBeanList.HangBean> mEditAdapter;
    /**
     * Modes in use; shared by mMethodAdapter and mEditAdapter, and serialised as hangerMode on
     * save.
     */
    private List<HangBeanList.HangBean> mSelectHangList;
    /**
     * Modes in mAllhangBeanList that are not in mSelectHangList; it backs the add grid.
     */
    private List<HangBeanList.HangBean> mNoSelectHangList;
    /**
     * Every mode type from the server; it stays null until getAllHangerCode succeeds.
     */
    private List<HangBeanList.HangBean> mAllhangBeanList;
    private AutoListView autoList;
    private TextView tv_edit;
    private LinearLayout ll_add;
    private String id;
    private View view1;
    private View view2;
    private View view3;


    @Override
    public void initUI() {
        setToolBarTitle("挂牌方式配置");

        mGvMethod = findViewById(R.id.gv_method);
        mGvAdd = findViewById(R.id.gv_add);
        tv_edit = findViewById(R.id.tv_edit);
        ll_add = findViewById(R.id.ll_add);
        autoList = findViewById(R.id.autoList);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);


    }

    @Override
    public void initData() {
        // Merchant configuration id, sent back unchanged with the save request.
        id = getIntent().getStringExtra("id");

        mSelectHangList = new ArrayList<>();
        mNoSelectHangList = new ArrayList<>();
        mGvMethod.setNumColumns(2);
        mGvAdd.setNumColumns(2);

        // Read-only view of the selected modes; the tv_isselect marker shows only on the default
        // mode.
        mMethodAdapter = new CommonAdapter<HangBeanList.HangBean>(EditAllotSignActivity.this, mSelectHangList, R.layout.item_editallotsign) {
            @Override
            public void convertPosition(ViewHolder helper, HangBeanList.HangBean item, int position) {
                helper.setText(R.id.tv_type, item.getName());
                helper.setVisibility(R.id.imageView, View.GONE);
                helper.setVisibility(R.id.tv_isselect, item.isDef() ? View.VISIBLE : View.GONE);
            }
        };
        mGvMethod.setAdapter(mMethodAdapter);
        // Shows the modes not yet in use, with imageView visible as the add marker.
        mAddAdapter = new CommonAdapter<HangBeanList.HangBean>(EditAllotSignActivity.this, mNoSelectHangList, R.layout.item_editallotsign) {
            @Override
            public void convertPosition(ViewHolder helper, HangBeanList.HangBean item, int position) {
                helper.setText(R.id.tv_type, item.getName());
                helper.setVisibility(R.id.imageView, View.VISIBLE);
                helper.setVisibility(R.id.tv_isselect, View.GONE);
            }
        };
        mGvAdd.setAdapter(mAddAdapter);


        mGvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HangBeanList.HangBean hangBean = mNoSelectHangList.get(i);

                // Type 2 needs a hang-point region, so it goes through the asynchronous region
                // check. Any other type moves at once: tapping index 1 of [A, B] leaves [A] in the
                // add grid and appends B to the selected modes.
                if (hangBean.getType() == 2) {

                    // The move happens only after the region query succeeds.
                    isIntentAdd(hangBean);

                } else {
                    mSelectHangList.add(hangBean);
                    mNoSelectHangList.remove(i);
                    mAddAdapter.notifyDataSetChanged();
                    mMethodAdapter.notifyDataSetChanged();

                    // Moving a mode can take the selection above one, which is when the edit
                    // button appears.
                    upDataUi();
                }

            }
        });

        // Edit-mode adapter over the same selected list; each row can be made the default or
        // deleted.
        mEditAdapter = new CommonAdapter<HangBeanList.HangBean>(EditAllotSignActivity.this, mSelectHangList, R.layout.item_editallotsign_copy) {
            @Override
            public void convertPosition(ViewHolder helper, final HangBeanList.HangBean item, final int position) {

                helper.setText(R.id.tv_type, item.getName());

                TextView tv_defalut = helper.getView(R.id.tv_defalut);
                helper.setText(R.id.tv_defalut, item.isDef() ? "默认" : "设置默认");
                Drawable drawable;
                if (item.isDef()) {
                    tv_defalut.setTextColor(getResources().getColor(R.color.red));
                    drawable = getResources().getDrawable(R.mipmap.ic_def_true);
                } else {
                    tv_defalut.setTextColor(getResources().getColor(R.color.color_line));
                    drawable = getResources().getDrawable(R.mipmap.ic_def_false);
                }
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_defalut.setCompoundDrawables(drawable, null, null, null);

                helper.setOnClickListener(R.id.tv_defalut, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Keeps exactly one default: each mode is cleared first, then the tapped
                        // one is set.
                        for (HangBeanList.HangBean hangBean : mSelectHangList) {
                            hangBean.setDef(false);
                        }
                        item.setDef(true);
                        mEditAdapter.notifyDataSetChanged();
                    }
                });
                helper.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting is refused when a single mode is left, so the saved selection
                        // is never empty through this path.
                        if (mSelectHangList.size() <= 1) {
                            Toast.makeText(EditAllotSignActivity.this, "最少保留一个挂牌方式", Toast.LENGTH_SHORT).show();
                        } else {
                            // position indexes mSelectHangList directly, because this adapter is
                            // backed by that list. A removed default passes to the first mode left.
                            HangBeanList.HangBean removed = mSelectHangList.remove(position);
                            if (removed.isDef()) {
                                mSelectHangList.get(0).setDef(true);
                            }
                            mEditAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };


        // Only wires the edit toggle; the grids fill when loadConfiguration's chain returns.
        initEdit();

        loadConfiguration();
    }


    /**
     * 检查商家是否已配置挂点专用分区，已配置则添加该挂牌方式
     *
     * @param hangBean
     */
    private void isIntentAdd(final HangBeanList.HangBean hangBean) {
        // Fetches the merchant's regions to decide whether a type-2 mode may be added.
        OkGo.<LzyResponse<AreaBean>>get(Urls.URL_getMerchantRegionList)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<AreaBean>>(EditAllotSignActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<AreaBean>> response) {

                        List<AreaBean.ListBean> listBean = response.body().getData().getList();
                        boolean noHangPointRegion = true;
                        // A single region with isForHangPoint set is enough to allow the add.
                        for (AreaBean.ListBean item : listBean) {
                            if (item.isForHangPoint()) {
                                noHangPointRegion = false;
                                break;
                            }
                        }

                        if (noHangPointRegion) {
                            hintConfiguration();

                        } else if (mNoSelectHangList.remove(hangBean)) {
                            // Only a mode still in the add grid moves, so a second tap before the
                            // answer adds it once.
                            mSelectHangList.add(hangBean);
                            mAddAdapter.notifyDataSetChanged();
                            mMethodAdapter.notifyDataSetChanged();

                            upDataUi();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<AreaBean>> response) {
                        // On failure the mode stays in the add grid and an error dialog shows the
                        // server's message.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EditAllotSignActivity.this, R.mipmap.img_error, "商家挂点查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    /**
     * 提示非挂点专用区用户
     */
    private void hintConfiguration() {
        // Offers a way to region management, since type 2 cannot be added until a hang-point
        // region exists.
        LemonHelloInfo info = new LemonHelloInfo()
                .setTitle("您需要进入分区管理配置挂点专用分区，否则无法配置挂点这种方式。")
                .setContent("")
                .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.color_text), new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide(null);
                    }
                }))
                .addAction(new LemonHelloAction("去配置", getResources().getColor(R.color.colorAccent), new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {

                        helloView.hide(new LemonHelloView.HideEndBack() {
                            @Override
                            public void back() {
                                // The region screen opens only if the user has the
                                // app_config_region_mode permission; otherwise a toast is shown.
                                if (!ToolsUtils.getPermissions(EditAllotSignActivity.this, "app_config_region_mode")) {
                                    Toast.makeText(EditAllotSignActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(EditAllotSignActivity.this, EditAreaActivity.class);
                                startActivity(intent);
                            }
                        });


                    }
                }));
        info.show(this);
    }


    private void initEdit() {
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text is the mode flag: "编辑" means edit mode is off, "完成" means it is
                // on.
                if (tv_edit.getText().toString().equals("编辑")) {
                    tv_edit.setText("完成");
                    // Swapping in mEditAdapter needs no copy, because it reads the same
                    // mSelectHangList.
                    mGvMethod.setAdapter(mEditAdapter);
                    // The add grid is hidden while editing, so modes can only be deleted or made
                    // default here.
                    ll_add.setVisibility(View.GONE);
                } else {
                    tv_edit.setText("编辑");
                    ll_add.setVisibility(View.VISIBLE);

                    // Deletes in edit mode touch only mSelectHangList, so the add list is rebuilt
                    // from all types minus those still selected.
                    mNoSelectHangList.clear();
                    for (HangBeanList.HangBean hangBean : mAllhangBeanList) {
                        if (!mSelectHangList.contains(hangBean)) {
                            mNoSelectHangList.add(hangBean);
                        }
                    }

                    // Putting the plain adapter back on the grid redraws it from the edited list.
                    mGvMethod.setAdapter(mMethodAdapter);

                    mAddAdapter.notifyDataSetChanged();

                }


            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_allot_sign;
    }

    //获取商家现有挂牌配置
    private void loadConfiguration() {
        // First step of the load chain; the selected list must be filled before the add list is
        // worked out from it.
        OkGo.<LzyResponse<HangBeanList>>post(Urls.URL_getMerchantHangere)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<HangBeanList>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<HangBeanList>> response) {

                        List<HangBeanList.HangBean> hangBeanList = response.body().getData().getHangerMode();
                        mSelectHangList.addAll(hangBeanList);

                        // Called only on success, so the add grid stays empty if the current
                        // configuration fails to load.
                        getAllHangerCode();

                    }

                    @Override
                    public void onError(Response<LzyResponse<HangBeanList>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EditAllotSignActivity.this, R.mipmap.img_error, "获取挂牌配置失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    //获取挂牌方式类型
    private void getAllHangerCode() {

        OkGo.<LzyResponse<HangBeanList>>post(Urls.URL_getAllHangerCode)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<HangBeanList>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<HangBeanList>> response) {

                        // contains() uses HangBean.equals, so a mode counts as selected when it
                        // equals one already in the configuration.
                        mAllhangBeanList = response.body().getData().getHangerMode();

                        for (HangBeanList.HangBean hangBean : mAllhangBeanList) {
                            if (!mSelectHangList.contains(hangBean)) {
                                mNoSelectHangList.add(hangBean);
                            }
                        }

                        mAddAdapter.notifyDataSetChanged();
                        mMethodAdapter.notifyDataSetChanged();

                        // Edit visibility is set only after both lists are filled.
                        upDataUi();

                        // Last step of the chain; the description cards are loaded only after the
                        // mode lists.
                        getHangerDescList();

                    }

                    @Override
                    public void onError(Response<LzyResponse<HangBeanList>> response) {

                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EditAllotSignActivity.this, R.mipmap.img_error, "分配挂牌失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void getHangerDescList() {

        OkGo.<LzyResponse<HangDescList>>post(Urls.URL_hanger_getHangerDescList)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<HangDescList>>(EditAllotSignActivity.this) {
                    @Override
                    public void onSuccess(final Response<LzyResponse<HangDescList>> response) {
                        //得到网络请求回来的数据
                        HangDescList hangDescList = response.body().getData();

                        if (hangDescList != null) {
                            final List<HangDescBean> list = hangDescList.getList();


                            // A null or empty description list hides view1 to view3 instead of
                            // leaving an empty section.
                            if (list != null && list.size() > 0) {

                                // Tapping a card opens its full title and detail in a dialog.
                                autoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        hintConsequent(list.get(position).getTitle(), list.get(position).getDetail());
                                    }
                                });

                                //创建适配器
                                autoList.setAdapter(new CommonAdapter<HangDescBean>(EditAllotSignActivity.this, list, R.layout.item_img_handdesc) {
                                    @Override
                                    public void convertPosition(ViewHolder helper, final HangDescBean item, int position) {
                                        super.convertPosition(helper, item, position);

                                        ListViewImageView imageView = (ListViewImageView) helper.getView(R.id.img_pit);
                                        final LinearLayout view = helper.getView(R.id.ll_all);

                                        // Image names from the server are appended to a fixed base
                                        // URL; the loading icon covers both the wait and a
                                        // failure.
                                        Picasso.with(EditAllotSignActivity.this).load("https://images.example/" + item.getImg())
                                                .resize(56, 56).error(R.mipmap.ic_loading).placeholder(R.mipmap.ic_loading).into(imageView);

                                        TextView img_pit_text = helper.getView(R.id.img_pit_text);
                                        TextView img_pit_next = helper.getView(R.id.img_pit_next);

                                        // Title and detail share one text; the span colours the
                                        // title plus its full-width colon. For title "挂点" the span
                                        // covers characters 0 to 3.
                                        String title = item.getTitle() + "：";
                                        SpannableString spannableString = new SpannableString(title + item.getDetail());

                                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                                                0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//标题部分着色

                                        img_pit_text.setText(spannableString);

                                    }

                                });

                            } else {
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.GONE);
                                view3.setVisibility(View.GONE);
                            }

                        } else {
                            view1.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);
                            view3.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse<HangDescList>> response) {

                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // A failed description load only shows a toast; the mode lists are already
                        // shown.
                        Toast.makeText(EditAllotSignActivity.this, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();

                    }

                });
    }

    /**
     * Leaving the screen saves first, unless no mode is selected (the store's modes did not
     * load); the real finish only happens in the save callback on success. On error the screen
     * stays open.
     */
    @Override
    public void finish() {

        // With nothing selected, for example when the current configuration never loaded, the
        // screen closes without posting.
        if (mSelectHangList == null || mSelectHangList.isEmpty()) {
            super.finish();
            return;
        }
        updateMerchantHanger();
    }

    private void updateMerchantHanger() {
        Gson gson = new Gson();

        OkGo.<LzyResponse<Void>>post(Urls.URL_updateMerchantHanger)
                .tag(this)
                .params("id", id)
                .params("hangerMode", gson.toJson(mSelectHangList))
                .execute(new DialogCallback<LzyResponse<Void>>(EditAllotSignActivity.this, "更新商家挂牌...") {
                    @Override
                    public void onSuccess(final Response<LzyResponse<Void>> response) {
                        // Calls the superclass finish directly, because going through the override
                        // would post the save again.
                        EditAllotSignActivity.super.finish();
                    }

                    @Override
                    public void onError(final Response<LzyResponse<Void>> response) {
                        // The screen stays open after a failed save, so leaving it again retries
                        // the save.
                        Toast.makeText(EditAllotSignActivity.this, "更新商家挂牌失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 提示消息
     */
    private void hintConsequent(String title, String content) {
        // Right button only, with no listener.
        NotifyDialog.BuildDialog(EditAllotSignActivity.this, R.style.MyDialogStyle)
                .setTitle(title)
                .setContent1(content)
                .setRightTextOrOnClick("我知道了", null)
                .show();
    }

    /*
     *
     * 刷新界面
     *
     * */

    private void upDataUi() {
        // The edit button appears only when more than one mode is selected. With a single mode the
        // delete guard would refuse anyway, and that mode is already the default.
        if (mSelectHangList.size() > 1) {
            tv_edit.setVisibility(View.VISIBLE);
        } else {
            tv_edit.setVisibility(View.GONE);
        }

    }


}
