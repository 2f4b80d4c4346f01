/*
 * Lets the user pick defects from a server-supplied list, add custom ones, and hand the chosen
 * names back to the caller. The names passed in under the "note" extra are read in initData,
 * loadFlaws fetches the list into items, and renderFlaws rebuilds one toggleable chip per item
 * plus a trailing custom-entry chip. The check flag on each bean in items is the only selection
 * state, so a re-render keeps it. submitSelection returns the checked names, while the finish
 * override returns the passed-in names unchanged when the activity closes without a submission.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.hqbubble.b.a;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.FlawBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.widget.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瑕疵库
 */

public class FlawActivity extends BaseActivity {
    private FlowLayout flowLayout;
    private TextView flawTv;
    /**
     * Backs every flaw chip, in display order: the server list followed by custom flaws added in
     * this session. submitSelection reads the check flags from here.
     */
    private List<FlawBean.ListBean> items;
    /**
     * Holds only the list from the server; custom additions go to items alone.
     */
    private List<FlawBean.ListBean> serverItems;
    /**
     * Created on the first tap of the custom chip and reused afterwards, which is why its input is
     * cleared on each opening.
     */
    private AlertDialog customDialog;
    /**
     * Read once from the intent and may be null; used for preselection on the first render and as
     * the result when closing without submitting.
     */
    private List<String> selectedNames;//传递过来的所有瑕疵
    /**
     * Guards the finish override: once a result has been set, finish goes straight to the
     * superclass instead of replacing that result.
     */
    private boolean resultSent;
    /**
     * Set after the first render, so the passed-in names are preselected only once.
     */
    private boolean preselected;

    @Override
    public void initView() {
        setTitleText("瑕疵库");
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        flawTv = (TextView) findViewById(R.id.flaw_tv);

        //服务器的数据集合,所有瑕疵
        items = new ArrayList<>();
    }

    @Override
    public void initData() {
        //传入的备注
        selectedNames = (List<String>) getIntent().getSerializableExtra("note");

        //瑕疵
        loadFlaws();

        flawTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_flaw;
    }

    /**
     * 完成修改
     */
    private void submitSelection() {
        //保存选中的名字
        List<String> names = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        // Only checked beans with a non-empty name count; if two beans carry the same name and
        // both are checked, that name appears twice.
        for (FlawBean.ListBean bean : items) {
            if (bean.getName() != null && !"".equals(bean.getName()) && bean.isCheck()) {
                sb.append("," + bean.getName());
                names.add(bean.getName());
            }
        }
        // Each name was prefixed with a comma, so the first character is dropped: checked A and B
        // give ",A,B" then "A,B"; with nothing checked the string stays empty.
        String str = sb.toString();
        if (str.length() > 0) {
            str = str.substring(1);
        }

        // The joined names are only sent to trackEvent; a JSON failure is printed and does not
        // stop the submission.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("瑕疵", str);
            trackEvent(jsonObject, "瑕疵库页面-【瑕疵】按钮点击量");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is set only inside the callback passed here, so the activity stays open until
        // it runs. resultSent is raised before finish so the override passes straight through and
        // keeps this list as the result.
        com.dialog.hqbubble.a_2.a(this, "更新成功", new a.a_2() {
            @Override
            public void d(f CustomPopWindow, c view) {
                Intent intent = new Intent();
                intent.putExtra("note", (Serializable) names);
                setResult(Activity.RESULT_OK, intent);
                resultSent = true;
                finish();
            }
        });
    }

    /**
     * 获取所有瑕疵
     */
    private void loadFlaws() {
        com.a.a.a_2.<LzyResponse<FlawBean>>b(ApiUrls.FLAW_LIST)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<FlawBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<FlawBean>> response) {
                        d.a("网络请求-------");
                        serverItems = response.c().getData().getList();
                        // The fetched list is appended to items rather than replacing it, then
                        // everything is redrawn.
                        items.addAll(serverItems);
                        renderFlaws();
                    }
                });
    }

    /**
     * 渲染瑕疵
     */
    private void renderFlaws() {
        // The layout is rebuilt from items on every call, so chips never need individual updates;
        // it runs after the initial load and after each custom addition.
        flowLayout.removeAllViews();
        //瑕疵
        for (final FlawBean.ListBean flaw : items) {
            final TextView chip = new TextView(this);
            chip.setTextColor(getResources().getColor(R.color.dividerColor));
            chip.setBackgroundResource(R.drawable.edit_dialog_bg_cancel);

            //传入的瑕疵默认选中
            if (selectedNames != null && !preselected) {
                for (String tmpName : selectedNames) {
                    if (tmpName.equals(flaw.getName())) {
                        flaw.setCheck(true);
                        chip.setTextColor(getResources().getColor(R.color.white));
                        chip.setBackgroundResource(R.drawable.shape_bg_serivce_true);
                        break;
                    }
                }
            }

            // Any checked bean, whether preselected or toggled earlier, ends up with the
            // edit_dialog_bg_ok look, which replaces the style set in the loop above.
            if (flaw.isCheck()) {
                chip.setTextColor(getResources().getColor(R.color.white));
                chip.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int px = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
            int px2 = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
            int px3 = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
            int px4 = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);

            chip.setPadding(px, px3, px2, px4);
            chip.setLayoutParams(params);

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling writes to the bean first, so the state survives the next rebuild
                    // and is what submitSelection reads.
                    if (flaw.isCheck()) {
                        flaw.setCheck(false);
                        chip.setTextColor(getResources().getColor(R.color.dividerColor));
                        chip.setBackgroundResource(R.drawable.edit_dialog_bg_cancel);
                    } else {
                        flaw.setCheck(true);
                        chip.setTextColor(getResources().getColor(R.color.white));
                        chip.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
                    }
                }
            });

            chip.setText(flaw.getName());
            flowLayout.addView(chip);
        }
        // Set even when items was empty, so the passed-in names are matched only against the first
        // rendered list.
        preselected = true;

        //添加自定义
        final TextView view = new TextView(FlawActivity.this);
        view.setTextColor(getResources().getColor(R.color.dividerColor));
        view.setBackgroundResource(R.drawable.shape_bg_saomiao);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int px = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        int px2 = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
        int px3 = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
        int px4 = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
        view.setPadding(px, px3, px2, px4);
        view.setLayoutParams(params);
        view.setText("自定义");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(FlawActivity.this).inflate(R.layout.custom_dialog, null);
                // The dialog is built once; later taps reuse it with the view it was first given.
                if (customDialog == null) {
                    customDialog = new AlertDialog.Builder(FlawActivity.this)
                            .setView(dialogView)
                            .create();
                }

                // show() comes before the findViewById calls because the view given through
                // setView is attached only when the dialog is created, which happens on showing.
                customDialog.show();
                final EditText text = (EditText) customDialog.findViewById(R.id.custom_dialog);
                text.setHint("请输入瑕疵");
                final Button cancel = (Button) customDialog.findViewById(R.id.dialog_cancel);
                final Button ok = (Button) customDialog.findViewById(R.id.dialog_ok);
                // Clears whatever was typed during a previous opening of the reused dialog.
                text.setText("");

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(text, 2);//显示输入法
                inputManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);

                // Listeners are reassigned on each opening, replacing the ones from earlier
                // openings.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        customDialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        // The input is trimmed, so whitespace-only entries count as empty and
                        // close the dialog with a toast.
                        String name = text.getText().toString().trim(); //得到EditText的值

                        if (!TextUtils.isEmpty(name)) {
                            // The dialog stays open here; the add request's callback dismisses it.
                            addCustomFlaw(name);
                        } else {
                            Toast.makeText(FlawActivity.this, "瑕疵不能为空", Toast.LENGTH_SHORT).show();
                            customDialog.dismiss();
                        }
                    }
                });
            }
        });
        flowLayout.addView(view);
    }

    /**
     * 添加自定义瑕疵
     */
    private void addCustomFlaw(final String name) {
        // The name is sent as newName. In the callback a, the name is added locally to items only,
        // as a checked bean, and the list is redrawn, with no check against existing names.
        com.a.a.a_2.<LzyResponse<FlawBean>>b(ApiUrls.FLAW_ADD)
                .tag(this)
                .params("newName", name)
                .execute(new ResponseCallback<LzyResponse<FlawBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<FlawBean>> response) {
                        d.a("瑕疵添加成功-------");
                        FlawBean.ListBean bean = new FlawBean.ListBean();
                        bean.setName(name);
                        bean.setCheck(true);
                        items.add(bean);
                        renderFlaws();
                        customDialog.dismiss();
                    }
                });
    }

    @Override
    public void finish() {
        // Any finish before submitSelection's callback reports RESULT_OK with the original names.
        // The flag is set before finish is called again, so the second call takes the other branch
        // and the activity actually closes.
        if (!resultSent) {
            Intent intent = new Intent();
            intent.putExtra("note", (Serializable) selectedNames);
            setResult(Activity.RESULT_OK, intent);
            resultSent = true;
            finish();
        } else {
            super.finish();
        }
    }
}
