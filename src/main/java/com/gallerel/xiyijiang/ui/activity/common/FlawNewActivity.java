/*
 * Shows the merchant's flaw library as toggleable tiles in a FlowLayout, lets the user add custom
 * flaws, and returns the checked names to the caller. initData reads the preselected names into
 * notes and starts loadFlaw. The async response merges the server list into objects and rebuilds
 * the tiles through updateUI. Each tile's checked state lives on its bean in objects, so rebuilds
 * keep it. The confirm menu item calls addFlaw, which turns the checked beans into the result
 * Intent.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.FlawBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlawNewActivity extends BaseActivity {
    private FlowLayout flowLayout;
    /**
     * Names preselected by the caller; they are only read until the library response has been
     * applied.
     */
    private List<String> notes = new ArrayList<>();
    private List<FlawBean.ListBean> list;
    /**
     * Every tile's backing bean, in display order: server entries first, then preselected names
     * the server lacks, then custom entries in the order they were added.
     */
    private List<FlawBean.ListBean> objects = new ArrayList<>();

    private AlertDialog mDialog;
    /**
     * Passed in and returned unchanged (default -1) so the caller can tell which item the result
     * belongs to.
     */
    private int position;
    private String clothesId;

    @Override
    public void initUI() {
        setToolBarTitle("瑕疵库");
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    @Override
    public void initData() {
        // The request is asynchronous, so its success handler runs only after the notes below have
        // been filled, even though it is started first.
        loadFlaw();
        notes.clear();
        //获取传入的已选瑕疵
        Bundle bundle = getIntent().getExtras();
        List<String> flawList = (List<String>) bundle.getSerializable("flawList");
        position = bundle.getInt("position", -1);
        clothesId = bundle.getString("clothesId", "");
        if (flawList != null && flawList.size() > 0) {
            notes.addAll(flawList);
        }
        for (final FlawBean.ListBean bean : objects) {
            bean.setCheck(false);
        }
        // At this point objects is normally still empty, so only the custom tile is shown until
        // the library arrives.
        updateUI();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_washing_effect;
    }

    //创建菜单
    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("确定");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addFlaw();
                // Returning false does not block the result, because addFlaw has already called
                // finish.
                return false;
            }
        });
    }

    /**
     * Rebuilds every tile from objects, then appends the custom tile so it always stays last.
     * Every bean whose name is in notes is set checked. Notes are cleared once the library has
     * loaded, so later rebuilds keep the user's choices.
     */
    private void updateUI() {
        flowLayout.removeAllViews();
        for (final FlawBean.ListBean bean : objects) {

            final TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.dividerColor));
            textView.setBackgroundResource(R.drawable.edit_dialog_bg_cancel);

            // Matching is exact string equality, and it checks every bean with that name, so
            // duplicate names are all checked.
            if (notes != null) {
                for (String oldbean : notes) {
                    if (oldbean.equals(bean.getName())) {
                        OkLogger.i("oldbean   " + oldbean);
                        bean.setCheck(true);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
                        break;
                    }
                }
            }

            // This covers beans checked outside notes, such as custom entries and tiles the user
            // toggled before a rebuild.
            if (bean.isCheck()) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int left = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
            int right = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
            int top = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
            int bottom = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
            textView.setPadding(left, top, right, bottom);

            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling writes to the bean, not only the view, because addFlaw and later
                    // rebuilds read isCheck.
                    if (bean.isCheck()) {
                        bean.setCheck(false);
                        textView.setTextColor(getResources().getColor(R.color.dividerColor));
                        textView.setBackgroundResource(R.drawable.edit_dialog_bg_cancel);
                    } else {
                        bean.setCheck(true);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
                    }
                }
            });
            textView.setText(bean.getName());
            flowLayout.addView(textView);
        }

        // The custom tile is added after the loop so it stays the last child.
        final TextView tv = new TextView(this);
        tv.setTextColor(getResources().getColor(R.color.dividerColor));
        tv.setBackgroundResource(R.drawable.shape_bg_saomiao);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        int right = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
        int top = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
        int bottom = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
        tv.setPadding(left, top, right, bottom);
        tv.setLayoutParams(params);
        tv.setText("自定义");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(FlawNewActivity.this).inflate(R.layout.custom_dialog, null);
                // The dialog is built once and reused, so later opens find the same widgets; the
                // view inflated above is only attached on the first open.
                if (mDialog == null) {
                    mDialog = new AlertDialog.Builder(FlawNewActivity.this)
                            .setView(view)
                            .create();
                    mDialog.show();
                    mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                } else {
                    mDialog.show();
                    mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }

                TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
                tv_title.setText("自定义");

                final EditText custom_dialog = (EditText) mDialog.findViewById(R.id.custom_dialog);
                custom_dialog.setHint("请输入瑕疵");
                Button dialog_cancel = (Button) mDialog.findViewById(R.id.dialog_cancel);
                Button dialog_ok = (Button) mDialog.findViewById(R.id.dialog_ok);
                // Cleared on every open so text from a cancelled entry does not reappear.
                custom_dialog.setText("");
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(custom_dialog, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0); //强制隐藏键盘
                        custom_dialog.setText("");
                        mDialog.dismiss();
                    }
                });
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0); //强制隐藏键盘
                        // Input is trimmed, so "  stain " becomes "stain" and whitespace-only
                        // input counts as empty.
                        String str = custom_dialog.getText().toString().trim();
                        if (!TextUtils.isEmpty(str)) {

                            // Names already in objects are not checked for, so adding an existing
                            // name gives a second checked bean and a duplicate in the result.
                            upDateMerchantWashEffect(str);
                            custom_dialog.setText("");
                        } else {
                            Toast.makeText(FlawNewActivity.this, "瑕疵不能为空", Toast.LENGTH_SHORT).show();
                            custom_dialog.setText("");
                            mDialog.dismiss();
                        }
                    }
                });
                custom_dialog.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        OkLogger.i("s " + s.length() + "\n" + s);
                    }

                });
            }
        });
        flowLayout.addView(tv);
    }

    /**
     * 添加自定义瑕疵
     */
    private void upDateMerchantWashEffect(String s) {
        OkLogger.i("瑕疵添加成功-------");
        // The new bean starts checked and is appended, so it appears just before the custom tile
        // and is included by addFlaw without a further click.
        FlawBean.ListBean listBean = new FlawBean.ListBean();
        listBean.setName(s);
        listBean.setCheck(true);
        objects.add(listBean);
        updateUI();
        mDialog.dismiss();
    }


    /**
     * Collects the names of checked beans with a non-null, non-empty name, in objects order. It
     * returns them with position and clothesId as RESULT_OK and finishes. With nothing checked,
     * the list is empty rather than null.
     */
    private void addFlaw() {
        List<String> newFlawList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (FlawBean.ListBean s : objects) {
            if (s.getName() != null && !"".equals(s.getName()) && s.isCheck()) {
                sb.append(",");
                sb.append(s.getName());
                newFlawList.add(s.getName());
            }
        }
        String flaws = sb.toString();
        if (flaws.length() > 0) {
            flaws = flaws.substring(1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("瑕疵", flaws);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("clothesId", clothesId);
        bundle.putSerializable("flawList", (Serializable) newFlawList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取瑕疵库信息
     */
    private void loadFlaw() {

        // The request is tagged with this activity, so it can be matched by tag later.
        PostRequest<LzyResponse<FlawBean>> request = OkGo.<LzyResponse<FlawBean>>post(Urls.URL_getMerchantFlawList).tag(this);
        request.execute(new DialogCallback<LzyResponse<FlawBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<FlawBean>> response) {
                OkLogger.i("网络请求-------");
                list = response.body().getData().getList();
                // The server entries are appended after anything already in objects, so their
                // order is kept.
                objects.addAll(list);
                // Example: notes ["A","X"] and server [A,B] give objects [A,B,X], with X checked
                // here. A is checked later by updateUI, because it matches a note.
                for (String note : notes) {
                    boolean found = false;
                    for (FlawBean.ListBean bean : list) {
                        if (note.equals(bean.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        FlawBean.ListBean listBean = new FlawBean.ListBean();
                        listBean.setName(note);
                        listBean.setCheck(true);
                        objects.add(listBean);
                    }
                }
                // updateUI must run before notes is cleared, since it uses notes to check the
                // server entries; clearing first would drop the caller's selection of library
                // flaws.
                updateUI();
                notes.clear();
            }

        });
    }
}
