/*
 * Lets the user pick post-wash effect tiles for one garment of an order and saves the choice.
 * initData reads the order and garment ids, a position and the titles chosen earlier from the
 * intent; loadWashEffects then fills effectItems, and refreshEffectViews draws one toggle tile per
 * item plus a trailing custom tile. A custom name goes through addCustomEffect, is appended as a
 * checked item, and all tiles are redrawn. The confirm menu item runs submitWashEffect, which
 * joins the checked titles and sends them; its override named a returns the position and titles to
 * the caller before finishing.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import com.a.a.h.e;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.WashEffectBean;
import com.gallerel.xiyijiang.widget.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WashingEffectActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_washing_effect;
    }

    FlowLayout flowLayout;

    /**
     * The last list received from the server; its items are copied into effectItems, which is the
     * list the tiles and the submit step actually read.
     */
    private List<WashEffectBean.ListBean> washEffectList;
    private String orderId;
    /**
     * Sent unchanged with the update request together with orderId.
     */
    private String clothesId;
    /**
     * Built on the first tap of the custom tile and reused on every later tap.
     */
    private AlertDialog customDialog;//自定义弹窗
    /**
     * Copied from the launching intent and returned unchanged in the result bundle.
     */
    private int position;
    /**
     * Every effect shown as a tile: server items first, then custom ones. Each bean's check flag
     * is the selection state, so a redraw keeps what the user toggled.
     */
    private List<WashEffectBean.ListBean> effectItems;
    /**
     * Titles chosen earlier. They are used once to pre-check matching tiles and then set to null.
     */
    private List<String> washList;


    @Override
    public void initView() {
        setTitleText("洗后效果");
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        clothesId = intent.getStringExtra("clothesId");
        position = intent.getIntExtra("position", 0);
        // This is an unchecked cast. If the extra is absent the field is null, and
        // refreshEffectViews then skips the pre-check.
        washList = (List<String>) intent.getSerializableExtra("washList");
        // Created before the fetch so that the fetch handler can append to it.
        effectItems = new ArrayList<>();
        loadWashEffects();


    }

    @Override
    public void initMenu(Menu menu) {
        MenuItem item = menu.add("确定");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submitWashEffect();
                // Returning false leaves the click unconsumed, so it can also reach the activity's
                // normal menu item handling.
                return false;
            }
        });

    }

    /**
     * Collects the checked, non-empty titles in list order, both as a comma-joined string for the
     * request and as a list for the result.
     */
    private void submitWashEffect() {
        final List<String> selected = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (WashEffectBean.ListBean effect : effectItems) {
            if (effect.getTitle() != null && !"".equals(effect.getTitle()) && effect.isCheck()) {
                sb.append(",").append(effect.getTitle());
                selected.add(effect.getTitle());
            }
        }
        // Every title is prefixed with a comma, so the first character is dropped. For example,
        // checked A and B give ",A,B" and then "A,B". With nothing checked, an empty string is
        // sent.
        String registerStr = sb.toString();
        if (registerStr.length() > 0) {
            registerStr = registerStr.substring(1);
        }

        // Builds the analytics payload. A JSON error is only printed and does not stop the update
        // request below.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("洗后效果", registerStr);//洗后效果
            trackEvent(jsonObject,"洗后效果页面-【洗后效果】按钮点击量");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries the order id, the garment id and the joined titles; the two
        // overrides decide what the user sees.
        com.a.a.a_2.<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/updateClothesWashEffect").tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothesId)
                .params("washEffect", registerStr)
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void b(e<LzyResponse<Void>> response) {
                        // Shows a dialog with the server message and a single close button; the
                        // screen stays open.
                        com.dialog.lemondialog.a_2.c("更新失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(final g builder, d which, b_2 extra) {
                                        builder.a(null);
                                    }
                                })})
                                .a(WashingEffectActivity.this);
                    }

                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        // Shows a bubble; its button handler sends back position and the selected
                        // titles with RESULT_OK and then closes the screen.
                        com.dialog.hqbubble.a_2.a(WashingEffectActivity.this, "更新成功", new com.dialog.hqbubble.b.a.a_2() {

                            @Override
                            public void d(f alertDialog, c btn) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                // selected was built before the request was sent, so toggles made
                                // while the request is in flight are not part of the result.
                                bundle.putSerializable("washList", (Serializable) selected);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                WashingEffectActivity.this.finish();
                            }
                        });

                    }
                });
    }

    /**
     * Appends the fetched items to effectItems rather than replacing them, then draws the tiles;
     * initData is the only caller.
     */
    private void loadWashEffects() {
        com.a.a.a_2.<LzyResponse<WashEffectBean>>b(ApiUrls.WASH_EFFECT_LIST)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<WashEffectBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<WashEffectBean>> response) {
                        com.a.a.j.d.a("网络请求-------");
                        washEffectList = response.c().getData().getList();
                        effectItems.addAll(washEffectList);
                        refreshEffectViews();

                    }

                });
    }

    /**
     * Clears the flow layout and rebuilds every tile from effectItems, so it can be called again
     * after any change to that list.
     */
    private void refreshEffectViews() {
        flowLayout.removeAllViews();
        for (final WashEffectBean.ListBean effect : effectItems) {
            final TextView tv = new TextView(this);
            // Starts with the unchecked style. The washList match or the bean's check flag below
            // switches the tile to the selected style.
            tv.setTextColor(getResources().getColor(R.color.dividerColor));
            tv.setBackgroundResource(R.drawable.shape_bg_saomiao);
            // Exact title match against washList marks the bean itself as checked. washList is
            // cleared after the first build, so later rebuilds keep the user's toggles.
            if(null!=WashingEffectActivity.this.washList){
                for(String washStr : WashingEffectActivity.this.washList){
                    if(washStr.equals(effect.getTitle())){
                        effect.setCheck(true);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setBackgroundResource(R.drawable.shape_bg_serivce_true);
                        break;
                    }
                }
            }
            // Covers beans checked by an earlier toggle or by addCustomEffect, which the washList
            // match does not touch.
            if(effect.isCheck()){
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.shape_bg_serivce_true);
            }
            ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same four padding dimensions are applied to the custom tile below.
            int pl=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
            int pr=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
            int pt=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
            int pb=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
            tv.setPadding(pl,pt,pr,pb);
            tv.setLayoutParams(itemParams);
            // Each tile toggles only its own bean's flag and restyles only itself, with no
            // rebuild.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (effect.isCheck()) {
                        effect.setCheck(false);
                        tv.setTextColor(getResources().getColor(R.color.dividerColor));
                        tv.setBackgroundResource(R.drawable.shape_bg_saomiao);
                    } else {
                        effect.setCheck(true);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setBackgroundResource(R.drawable.shape_bg_serivce_true);
                    }
                }
            });
            tv.setText(effect.getTitle());
            flowLayout.addView(tv);

        }
        WashingEffectActivity.this.washList = null;

        // Added after all effect tiles, so the custom tile always stays last in the layout.
        TextView customTextView = new TextView(this);
        customTextView.setTextColor(getResources().getColor(R.color.dividerColor));
        customTextView.setBackgroundResource(R.drawable.shape_bg_saomiao);
        ViewGroup.LayoutParams customParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pl=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        int pr=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
        int pt=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
        int pb=getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
        customTextView.setPadding(pl,pt,pr,pb);
        customTextView.setLayoutParams(customParams);
        customTextView.setText("自定义");
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh view is inflated on every tap, but the builder receives one only when
                // the dialog is first created; later taps show the existing dialog and its views.
                final View dialogView = LayoutInflater.from(WashingEffectActivity.this).inflate(R.layout.custom_dialog, null);
                if (customDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashingEffectActivity.this);
                    builder.setView(dialogView);
                    customDialog = builder.create();
                }
                // The views are looked up after show, once the dialog content has been installed.
                // The text is then cleared because the reused dialog would still hold the previous
                // input.
                customDialog.show();
                ((TextView) customDialog.findViewById(R.id.tv_title)).setText("自定义");
                final EditText text = (EditText) customDialog.findViewById(R.id.custom_dialog);
                text.setHint("请输入洗后效果");
                final Button cancelBtn = (Button) customDialog.findViewById(R.id.dialog_cancel);
                Button okBtn = (Button) customDialog.findViewById(R.id.dialog_ok);
                //清空字符
                text.setText("");
                //自动弹出软键盘
                InputMethodManager mInputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                mInputMethodManager.showSoftInput(text, InputMethodManager.SHOW_FORCED);
                mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
                        customDialog.dismiss();
                    }
                });
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
                        String name = text.getText().toString().trim();
                        // A blank or whitespace-only name only shows a toast and closes the
                        // dialog. A valid name leaves the dialog open until addCustomEffect's
                        // handler dismisses it.
                        if (!TextUtils.isEmpty(name)) {
                            addCustomEffect(name);
                        } else {
                            Toast.makeText(WashingEffectActivity.this, "洗后效果不能为空", Toast.LENGTH_SHORT).show();
                            customDialog.dismiss();
                        }
                    }
                });
            }
        });
        flowLayout.addView(customTextView);
    }

    /**
     * Sends the new name. The handler named a does not read the response body; it appends a
     * checked bean with that title locally, redraws the tiles and closes the dialog.
     */
    private void addCustomEffect(final String name) {
        com.a.a.a_2.<LzyResponse<WashEffectBean>>b(ApiUrls.ADD_WASH_EFFECT).tag(this)
                .params("newName", name).execute(new ResponseCallback<LzyResponse<WashEffectBean>>(this) {
            @Override
            public void a(e<LzyResponse<WashEffectBean>> response) {
                com.a.a.j.d.a("洗后效果添加成功-------");
                WashEffectBean.ListBean effectBean = new WashEffectBean.ListBean();
                effectBean.setTitle(name);
                // Checked so that the redraw shows it as selected and a later submit includes it.
                effectBean.setCheck(true);
                effectItems.add(effectBean);
                refreshEffectViews();
                customDialog.dismiss();
            }

        });

    }

}
