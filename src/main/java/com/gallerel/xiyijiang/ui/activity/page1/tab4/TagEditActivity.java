/*
 * Edits a merchant's private flaw-tag library. The launching Intent supplies two lists: basicTags,
 * the system tags not yet chosen, shown in flowLayout, and selectedTags, the chosen tags, shown as
 * chips in tagContainer. Tapping a basic tag moves it into the selected list. Tapping a selected
 * chip either moves a system tag back locally or deletes a user tag on the server. A dialog posts
 * new tags to the server, and every change to selectedTags rewrites the locally stored name list.
 * The save button returns both lists to the caller under the same keys initData reads.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.FlawBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 瑕疵库编辑页面
 */
public class TagEditActivity extends BaseActivity {

    /**
     * Holds one add-chip per entry of basicTags; rebuilt wholesale by updateFlowLayoutUI.
     */
    private FlowLayout flowLayout;
    /**
     * Holds one remove-chip per entry of selectedTags; chips are appended or removed one at a
     * time, never rebuilt.
     */
    private FlexboxLayout tagContainer;
    /**
     * Shown only while tagContainer has no chips: hidden whenever a chip is added and shown again
     * when a removal empties selectedTags.
     */
    private TextView hintText;

    /**
     * Replaced in initData by the list from the Intent extras, so this empty list matters only
     * before that runs.
     */
    private List<FlawBean.ListBean> basicTags = new ArrayList<>();

    private List<FlawBean.ListBean> selectedTags = new ArrayList<>();
    /**
     * Created lazily on the first help tap and reused afterwards.
     */
    private CustomInfoDialog customInfoDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tag_edit;
    }

    @Override
    public void initUI() {
        flowLayout = findViewById(R.id.flowlayout);
        tagContainer = findViewById(R.id.tag_container);
        hintText = findViewById(R.id.hint_text);
        // Shows the help dialog; the title and text are set after show() on each tap.
        findViewById(R.id.whatTag).setOnClickListener(v -> {
            if (customInfoDialog == null) {
                customInfoDialog = new CustomInfoDialog(this, R.style.myDialogTheme);
            }
            customInfoDialog.show();
            customInfoDialog.setTitleAndContent("我的瑕疵库",
                    "1-您可以点击右上方“编辑”按钮，建立属于您的私有瑕疵库。\n\n" +
                            "2-在编辑页面，点击“添加新瑕疵”，或点选标准瑕疵库，可完善私有瑕疵库。\n\n" +
                            "3-“我的瑕疵库”按瑕疵创建时间先后排序，如需个性化排序，请私信专属客服。");
        });
        findViewById(R.id.addTagBtn).setOnClickListener(v -> {
            View inflate = LayoutInflater.from(TagEditActivity.this).inflate(R.layout.custom_dialog, null);
            // The dialog is built once and reused, so the views looked up below are the same
            // instances on every tap, while their click listeners are replaced each time.
            if (mDialog == null) {
                mDialog = new AlertDialog.Builder(TagEditActivity.this)
                        .setView(inflate)
                        .create();
            }
            mDialog.show();
            // Makes the window background transparent so the custom layout supplies the visible
            // frame; getWindow is called after show() here.
            mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

            TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
            tv_title.setText("添加新瑕疵");
            EditText custom_dialog = (EditText) mDialog.findViewById(R.id.custom_dialog);
            custom_dialog.setHint("请输入瑕疵内容");
            Button dialog_cancel = (Button) mDialog.findViewById(R.id.dialog_cancel);
            Button dialog_ok = (Button) mDialog.findViewById(R.id.dialog_ok);
            // Clears any text left from the previous use of the reused EditText.
            custom_dialog.setText("");
            InputMethodManager imm = (InputMethodManager) TagEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks for the soft keyboard to be shown for the input field as the dialog opens.
            imm.showSoftInput(custom_dialog, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) TagEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0); //强制隐藏键盘
                    custom_dialog.setText("");
                    mDialog.dismiss();
                }
            });


            // Non-empty trimmed text is sent to the server and the dialog stays open until
            // onSuccess dismisses it; empty input only shows a toast and closes the dialog.
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) TagEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0); //强制隐藏键盘
                    String str = custom_dialog.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        savePMerchantFlaw(str);
                        // Runs right after the request is queued, so on a server error the
                        // still-open dialog shows an empty field.
                        custom_dialog.setText("");
                    } else {
                        Toast.makeText(TagEditActivity.this, "瑕疵不能为空", Toast.LENGTH_SHORT).show();
                        custom_dialog.setText("");
                        mDialog.dismiss();
                    }
                }
            });
        });
        // Returns the current in-memory lists; the removals and additions made here already
        // reached the server and local storage.
        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("selectedTags", (Serializable) selectedTags);
            resultIntent.putExtra("basicTags", (Serializable) basicTags);
            this.setResult(RESULT_OK, resultIntent);
            finish();
        });
    }

    @Override
    public void initData() {
        setToolBarTitle("瑕疵库编辑");
        Bundle bundle = getIntent().getExtras();
        // The Intent must carry both serialized lists; if either were absent the loops below would
        // dereference null.
        selectedTags = (List<FlawBean.ListBean>) bundle.getSerializable("selectedTags");
        basicTags = (List<FlawBean.ListBean>) bundle.getSerializable("basicTags");
        // The basic tags are laid out first, then each selected tag is appended as a chip, which
        // also hides hintText when there is at least one.
        updateFlowLayoutUI();
        for (FlawBean.ListBean tag : selectedTags) {
            updateTagContainerLayout(tag);
        }
    }

    /**
     * Clears and rebuilds every add-chip, because a click handler changes basicTags and the layout
     * must mirror the new list.
     */
    private void updateFlowLayoutUI() {
        flowLayout.removeAllViews();

        for (FlawBean.ListBean tag : basicTags) {
            LinearLayout tagAddLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tag_add, null);
            TextView tv_flaw = tagAddLayout.findViewById(R.id.tv_flaw);
            tagAddLayout.setOnClickListener(v -> {
                // Moves the tag across both lists, appends its remove-chip, redraws the basic tags
                // without it, then persists the new selection.
                selectedTags.add(tag);
                basicTags.remove(tag);
                updateTagContainerLayout(tag);
                updateFlowLayoutUI();
                saveLocalTags();

            });
            tv_flaw.setText(tag.getName());
            flowLayout.addView(tagAddLayout);
        }
    }

    /**
     * Stores only tag names, not ids or types: selected tags named A and B become the string
     * ["A","B"], overwriting the previous value under the key from SPUtils.getCommandTag().
     */
    private void saveLocalTags() {
        JSONArray commonTags = new JSONArray();
        for (FlawBean.ListBean tag : selectedTags) {
            commonTags.put(tag.getName());
        }
        SPUtils.put(this, SPUtils.getCommandTag(), commonTags.toString());
    }

    /**
     * Appends one remove-chip for the tag and hides the empty hint; the click handler captures
     * both the chip and the tag so it can undo exactly this entry.
     */
    private void updateTagContainerLayout(FlawBean.ListBean tag) {
        LinearLayout tagSubLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tag_sub, null);
        TextView tv_flaw = tagSubLayout.findViewById(R.id.tv_flaw);
        tv_flaw.setText(tag.getName());
        tagSubLayout.setOnClickListener(v -> {
            // Type 1 marks a system tag, which returns to basicTags without a server call; any
            // other type, such as the 2 set for tags made by savePMerchantFlaw, is deleted on the
            // server first.
            if (tag.getType() == 1) {//系统基础瑕疵
                tagContainer.removeView(tagSubLayout);
                selectedTags.remove(tag);
                basicTags.add(tag);
                updateFlowLayoutUI();
                saveLocalTags();
                if (selectedTags.size() == 0) {
                    hintText.setVisibility(View.VISIBLE);
                }
            } else {
                delPMerchantFlaw(tagSubLayout, tag);
            }
        });
        tagContainer.addView(tagSubLayout);
        hintText.setVisibility(View.GONE);
    }


    /**
     * Shared add dialog; savePMerchantFlaw relies on it to dismiss the dialog after a successful
     * save.
     */
    AlertDialog mDialog;

    /**
     * 添加瑕疵
     *
     * @param name 瑕疵内容
     */
    final void savePMerchantFlaw(final String name) {
        // The merchant id is read from stored preferences and sent with each request.
        String pMid = (String) SPUtils.get(getApplicationContext(), "pMid", "");
        OkGo.<LzyResponse<String>>post("https://gw.shop.example/merchant/acc/soa/flaw/savePMerchantFlaw")
                .params("pMid", pMid)
                .params("name", name)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        mDialog.dismiss();
                        // The server's data field is the new tag's id; it is kept so
                        // delPMerchantFlaw can later send it as ids.
                        String id = response.body().getData();
                        FlawBean.ListBean newTag = new FlawBean.ListBean();
                        newTag.setId(id);
                        // Type 2 makes a later tap on this chip go through the server delete path
                        // instead of returning the tag to basicTags.
                        newTag.setType(2);
                        newTag.setName(name);
                        updateTagContainerLayout(newTag);
                        selectedTags.add(newTag);
                        saveLocalTags();
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {

                        // Shows the server's error info in a message dialog; selectedTags and the
                        // chips are left unchanged.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(TagEditActivity.this, R.mipmap.img_error, "新增瑕疵失败"
                                , httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 删除瑕疵
     *
     * @param tagSubLayout 瑕疵对应的视图
     * @param item         要删除的瑕疵
     */
    private void delPMerchantFlaw(LinearLayout tagSubLayout, FlawBean.ListBean item) {
        String pMid = (String) SPUtils.get(getApplicationContext(), "pMid", "");
        // Deletes a single tag by passing its id as ids.
        OkGo.<LzyResponse<Void>>post("https://gw.shop.example/merchant/acc/soa/flaw/delPMerchantFlaw")
                .params("pMid", pMid)
                .params("ids", item.getId())
                .tag(this)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Local state changes only after the server confirms, so a failed delete
                        // leaves the chip and selectedTags as they were.
                        tagContainer.removeView(tagSubLayout);
                        selectedTags.remove(item);
                        saveLocalTags();
                        // Shows the empty hint once the last chip is gone, matching the system-tag
                        // branch.
                        if (selectedTags.size() == 0) {
                            hintText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // Reports the failure with the server's message; nothing local is rolled
                        // back because nothing was changed.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(TagEditActivity.this, R.mipmap.img_error, "删除瑕疵失败"
                                , httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
