/*
 * Lets the user pick wash-effect tags for one garment in an order and saves the choice to the
 * server. initData reads orderId, clothesId, position and the previously saved titles from the
 * launching intent, then loadWashEffect fetches the tag list into objects, and upDateUi draws one
 * toggleable chip per bean followed by a trailing custom chip. Each bean's check flag is the
 * selection state shared by the chips, the custom-entry dialog and the upload. The confirm menu
 * item posts the checked titles as one comma-joined string; after the success bubble hides, it
 * returns position and the new title list to the caller with RESULT_OK.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.WashEffectBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WashingEffectActivity extends BaseActivity {
    FlowLayout flowLayout;
    /**
     * Holds only the list from the fetch; objects is what is actually drawn and uploaded.
     */
    private List<WashEffectBean.ListBean> list;
    /**
     * Tags in display order, fetched ones first and then custom entries in the order they were
     * added; their check flags are the selection that addWashingEffect reads.
     */
    private List<WashEffectBean.ListBean> objects;
    private AlertDialog mDialog;
    private String orderId;
    private String clothesId;
    /**
     * Handed back unchanged in the result so the caller can tell which row to update; it is 0 when
     * the extra is missing.
     */
    private int position;
    /**
     * Titles to preselect on the first draw only; null when the extra is absent, and cleared once
     * the fetched beans have taken over the selection.
     */
    private List<String> oldWashList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_washing_effect;
    }

    @Override
    public void initUI() {
        setToolBarTitle("洗后效果");
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        clothesId = intent.getStringExtra("clothesId");
        position = intent.getIntExtra("position", 0);
        // Unchecked cast; a missing extra gives null, and then nothing is preselected.
        oldWashList = (List<String>) intent.getSerializableExtra("washList");
        // Created before the request starts because the success callback appends to it rather than
        // assigning it.
        objects = new ArrayList<>();
        loadWashEffect();
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("确定");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addWashingEffect(); //上传洗后效果
                return false;
            }
        });
    }

    //上传洗后效果
    private void addWashingEffect() {
        // Collects the checked titles in display order, so it matches the order of the joined
        // string sent to the server.
        final List<String> newWashEffectList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (WashEffectBean.ListBean washItem : objects) {
            // Beans with a null or empty title are skipped even when checked, so they appear in
            // neither the string nor the returned list.
            if (washItem.getTitle() != null && !"".equals(washItem.getTitle())) {
                if (washItem.isCheck()) {
                    // A comma goes before every title and the leading one is cut off below; for
                    // example, checked "A" and "B" build ",A,B", which becomes "A,B". If nothing
                    // is checked, an empty string is sent.
                    sb.append(",");
                    sb.append(washItem.getTitle());
                    newWashEffectList.add(washItem.getTitle());
                }
            }
        }
        String washEffects = sb.toString();
        if (washEffects.length() > 0) {
            washEffects = washEffects.substring(1);
        }

        // The tracking event is built before the request, and a JSONException is only printed, so
        // it never stops the upload.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("洗后效果", washEffects);
            zhuGeTrack(jsonObject, "洗后效果页面-【洗后效果】按钮点击量");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tagged with this activity, which OkGo uses as the handle for cancelling by tag;
        // updateFlag is always 1.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesWashEffect")
                .tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothesId)
                .params("washEffect", washEffects)
                .params("updateFlag", 1)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The result is set and the activity finished only after the bubble has
                        // hidden, so the user sees the confirmation before leaving.
                        LemonBubble.showRightAutoHide(WashingEffectActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                // The cast holds because newWashEffectList is an ArrayList, which
                                // is Serializable.
                                bundle.putSerializable("washList", (Serializable) newWashEffectList);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // On failure the activity stays open with every selection kept, so the
                        // user can tap confirm again.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(WashingEffectActivity.this, "更新失败", httpErrorException);
                    }
                });
    }

    private void loadWashEffect() {
        OkGo.<LzyResponse<WashEffectBean>>post(Urls.URL_getWashEffect)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<WashEffectBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<WashEffectBean>> response) {
                        OkLogger.i("网络请求-------");

                        // Fetched beans are appended after anything already in objects; getData()
                        // is dereferenced without a null check.
                        list = response.body().getData().getList();
                        objects.addAll(list);
                        // The chips are drawn while oldWashList is still set, so the first draw
                        // applies the preselection.
                        upDateUi();
                        // The preselection now lives in the beans; later rebuilds must not reapply it.
                        oldWashList = null;
                    }
                });
    }

    /**
     * Removes and rebuilds every chip from objects on each call. Because the selection lives in
     * the beans rather than in the views, redrawing after a custom entry is added keeps every
     * earlier toggle.
     */
    private void upDateUi() {
        //先清空flowLayout里面的元素
        flowLayout.removeAllViews();
        for (final WashEffectBean.ListBean bean : objects) {

            final TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.dividerColor));
            textView.setBackgroundResource(R.drawable.shape_bg_saomiao);
            // A bean is matched by exact title equality and checked on the first hit; saved titles
            // that match no fetched bean produce no chip.
            if (oldWashList != null) {
                for (String oldbean : oldWashList) {
                    if (oldbean.equals(bean.getTitle())) {
                        bean.setCheck(true);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.shape_bg_serivce_true);
                        break;
                    }
                }
            }
            // Applies the selected style to beans checked earlier, such as custom entries or
            // toggled chips, on redraws when oldWashList is null.
            if (bean.isCheck()) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.shape_bg_serivce_true);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Padding comes from dimension resources, the same four values used for the custom
            // chip, so all chips line up.
            int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
            int paddingRight = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
            int paddingTop = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
            int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag and style flip together, so each chip's look always matches its bean's
                    // state.
                    if (bean.isCheck()) {
                        bean.setCheck(false);
                        textView.setTextColor(getResources().getColor(R.color.dividerColor));
                        textView.setBackgroundResource(R.drawable.shape_bg_saomiao);
                    } else {
                        bean.setCheck(true);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.shape_bg_serivce_true);
                    }
                }
            });
            textView.setText(bean.getTitle());

            flowLayout.addView(textView);

        }

        //自定义按钮
        final TextView tv = new TextView(this);
        tv.setTextColor(getResources().getColor(R.color.dividerColor));
        tv.setBackgroundResource(R.drawable.shape_bg_saomiao);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        int paddingRight = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
        tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        tv.setLayoutParams(params);
        tv.setText("自定义");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and stored in mDialog, which the handlers
                // below and upDateMerchantWashEffect dismiss.
                View view = LayoutInflater.from(WashingEffectActivity.this).inflate(R.layout.custom_dialog, null);
                mDialog = new AlertDialog.Builder(WashingEffectActivity.this).setView(view).create();
                mDialog.show();
                mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText("自定义");
                final EditText custom_dialog = (EditText) view.findViewById(R.id.custom_dialog);
                custom_dialog.setHint("请输入洗后效果");
                Button dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
                Button dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
                custom_dialog.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced open so the user can type straight away.
                imm.showSoftInput(custom_dialog, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0);
                        mDialog.dismiss();
                    }
                });
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0);

                        // Input is trimmed, so a whitespace-only entry counts as empty; it shows a
                        // toast and closes the dialog without adding anything.
                        String s = custom_dialog.getText().toString().trim();
                        if (!TextUtils.isEmpty(s)) {
                            custom_dialog.setText("");
                            // Titles are not checked against existing beans, so entering a title
                            // that already exists adds a second chip.
                            upDateMerchantWashEffect(s);
                        } else {
                            Toast.makeText(WashingEffectActivity.this, "洗后效果不能为空", Toast.LENGTH_SHORT).show();
                            mDialog.dismiss();
                        }
                    }
                });
            }
        });
        flowLayout.addView(tv);
    }

    /**
     * 添加自定义数据(选中),并更新列表
     */
    private void upDateMerchantWashEffect(String merchantEffectInfo) {
        OkLogger.i("洗后效果添加成功-------");
        // The new bean starts checked, so it is included in the next upload without a tap; it is
        // drawn before the dialog is dismissed.
        WashEffectBean.ListBean listBean = new WashEffectBean.ListBean();
        listBean.setTitle(merchantEffectInfo);
        listBean.setCheck(true);
        objects.add(listBean);
        upDateUi();//调用列表刷新
        mDialog.dismiss();
    }
}
