/*
 * Lets the user pick flaw tags for one garment and hands the checked names back to the calling
 * screen. initData reads the incoming names, position and garment id, then loadFlaw fetches the
 * standard tags and, only on success, loadUserFlaw fetches the user's own library, so the user
 * list is always checked against a filled standard list. Three lists hold all state (standard, my
 * library, one-time custom), and each bean's check flag is the selection itself, flipped in place
 * by the tag views. Saving walks the three lists in that order, and the edit screen (request 14)
 * can replace the first two.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONException;

//标签库界面
public class TagSelectorActivity extends BaseActivity {
    /**
     * Standard tags. Tags that match the locally stored command list, and any user tag that equals
     * one of them, are moved out of here into selectedTags.
     */
    private List<FlawBean.ListBean> basicTags = new ArrayList<>(); // 基础标签列表(标准瑕疵)
    /**
     * "My library" tags, shown in tagContainer rather than flowLayout.
     */
    private List<FlawBean.ListBean> selectedTags = new ArrayList<>(); // 已选择标签列表(每次都拉取我的瑕疵库的)
    /**
     * Custom tags typed in the dialog or restored from incoming names that matched no other list.
     * Each is created already checked, and the edit screen result never touches this list.
     */
    private List<FlawBean.ListBean> onlyOneTimeTags = new ArrayList<>();//只使用一次的瑕疵模式（自定义）

    private TextView hintText;
    private FlexboxLayout tagContainer;
    private FlowLayout flowLayout;
    private CustomInfoDialog customInfoDialog;
    private AlertDialog mDialog;

    /** 上一界面传过来的瑕疵*/
    private List<String> flawList;

    /** 标签的布局参数*/
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Passed back unchanged in the result so the caller knows which row this result belongs to. It
     * is -1 when the caller sent none.
     */
    private int position;
    /**
     * Returned unchanged with the result. It is empty when the caller sent none.
     */
    private String clothesId;
    /**
     * Read once in initData and reused for every tag in flowLayout.
     */
    private int paddingLeftRight; // 动态获取的左右 padding
    private int paddingTopBottom; // 动态获取的上下 padding

    @Override
    public int getLayoutId() {
        return R.layout.activity_tag_selector;
    }

    @Override
    public void initUI() {
        flowLayout = findViewById(R.id.flowlayout);
        tagContainer = findViewById(R.id.tag_container);
        hintText = findViewById(R.id.hint_text);

        // Help button that shows a fixed explanation of the library. The dialog is built on the
        // first click and reused after that.
        findViewById(R.id.whatTag).setOnClickListener(v -> {
            if (customInfoDialog == null){
                customInfoDialog = new CustomInfoDialog(this,R.style.myDialogTheme);
            }
            customInfoDialog.show();
            customInfoDialog.setTitleAndContent("我的瑕疵库",
                    "1-您可以点击右上方“编辑”按钮，将“标准瑕疵”添加到我的瑕疵库。\n\n2-您也可以点击下方“添加新瑕疵”，新建标志瑕疵之外的瑕疵标识。\n\n3-“我的瑕疵库”按瑕疵创建时间先后排序，如需个性化排序，请私信专属客服。");
        });

        findViewById(R.id.editTagText).setOnClickListener(v->{
            // Sends the current standard and library lists to the edit screen. onActivityResult
            // replaces both lists with what that screen returns.
            Intent intent = new Intent(this, TagEditActivity.class);
            intent.putExtra("selectedTags",(Serializable)selectedTags);
            intent.putExtra("basicTags",(Serializable)basicTags);
            startActivityForResult(intent,14);
        });
        //保存
        findViewById(R.id.saveBtn).setOnClickListener(v->{

            // Collects every checked, non-empty name in order: standard, then library, then
            // one-time. A name that is checked in more than one list is added once per list.
            List<String> newFlawList = new ArrayList<>();

            for (FlawBean.ListBean s : basicTags) {
                if (!TextUtils.isEmpty(s.getName()) && s.isCheck()) newFlawList.add(s.getName());
            }
            for (FlawBean.ListBean s : selectedTags) {
                if (!TextUtils.isEmpty(s.getName()) && s.isCheck()) newFlawList.add(s.getName());
            }
            for (FlawBean.ListBean s : onlyOneTimeTags) {
                if (!TextUtils.isEmpty(s.getName()) && s.isCheck()) newFlawList.add(s.getName());
            }

            // position and clothesId travel back with the list so the caller can apply the flaws
            // to the right garment.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("position",position);
            bundle.putString("clothesId",clothesId);
            bundle.putSerializable("flawList",(Serializable) newFlawList);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK,resultIntent);
            finish();
        });
    }

    @Override
    public void initData() {
        setToolBarTitle("瑕疵库");
        // Expects the caller to supply extras. flawList may be null, and every later use checks it
        // before reading.
        Bundle bundle = getIntent().getExtras();
        flawList = (List<String>) bundle.getSerializable("flawList");
        position = bundle.getInt("position",-1);
        clothesId = bundle.getString("clothesId","");
        paddingLeftRight = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        paddingTopBottom = getResources().getDimensionPixelOffset(R.dimen.dp_5);
        // Nothing is drawn until the first request returns. The network callbacks do all
        // population.
        loadFlaw();
    }


    /**
     * 更新指令标签UI
     */
    private void updateCommandTagUI() {
        // Rebuilds only the standard/custom area and leaves tagContainer alone. It is called after
        // every list change, so a view built for a removed tag never lingers here.
        flowLayout.removeAllViews();

        // 添加基础标签
        for (FlawBean.ListBean tag : basicTags) {
            flowLayoutAddTag(tag);
        }
        //添加单次的标签
        for (FlawBean.ListBean tag : onlyOneTimeTags) {
            flowLayoutAddTag(tag);
        }

        // 添加手动输入标签
        TextView tv = new TextView(this);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.color_2084D9));
        tv.setBackgroundResource(R.drawable.bg_blue_stoke_5);
        tv.setPadding(paddingLeftRight,paddingTopBottom,paddingLeftRight,paddingTopBottom);
        tv.setLayoutParams(params);
        tv.setText("自定义");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button dialog_cancel;//取消按钮
                Button dialog_ok;//确定按钮
                // A new view is inflated on every click, but the dialog keeps the view it was
                // first built with. Later inflations go unused, and the same input box is reused.
                View inflate = LayoutInflater.from(TagSelectorActivity.this).inflate(com.gallerel.xiyijiang.R.layout.custom_dialog,null);
                if(mDialog==null){
                    //自定义布局填充builder
                    mDialog = new AlertDialog.Builder(TagSelectorActivity.this).setView(inflate).create();
                }
                //显示dialog
                mDialog.show();
                //去处dialog的背景
                mDialog.getWindow().setBackgroundDrawableResource(com.gallerel.xiyijiang.R.color.transparent);
                //初始化子view
                ((TextView) mDialog.findViewById(R.id.tv_title)).setText("添加新瑕疵");
                EditText custom_dialog = (EditText) mDialog.findViewById(com.gallerel.xiyijiang.R.id.custom_dialog);//输入框
                custom_dialog.setHint("请输入瑕疵内容");
                dialog_cancel = (Button) mDialog.findViewById(com.gallerel.xiyijiang.R.id.dialog_cancel);
                dialog_ok = (Button) mDialog.findViewById(com.gallerel.xiyijiang.R.id.dialog_ok);
                custom_dialog.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(custom_dialog,InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                // Listeners are set again on every open, which replaces the previous ones, so each
                // button has one handler.
                dialog_cancel.setOnClickListener(new View.OnClickListener() {//取消按钮
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(),0);
                        custom_dialog.setText("");
                        mDialog.dismiss();
                    }
                });
                dialog_ok.setOnClickListener(new View.OnClickListener() {//确定按钮
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(),0);
                        // The text is trimmed, so input of only spaces counts as empty and shows
                        // the toast. In both cases the dialog closes and the box is cleared.
                        String str = custom_dialog.getText().toString().trim();
                        if (!TextUtils.isEmpty(str)){
                            // The new tag starts checked and is drawn at once by rebuilding the
                            // flow layout. For example, entering "Stain" adds a white selected
                            // chip just before "custom".
                            FlawBean.ListBean listBean = new FlawBean.ListBean();
                            listBean.setName(str);
                            listBean.setCheck(true);
                            onlyOneTimeTags.add(listBean);
                            updateCommandTagUI();
                        }else{//输入内容为空时提示
                            Toast.makeText(TagSelectorActivity.this,"瑕疵不能为空",Toast.LENGTH_SHORT).show();
                        }
                        custom_dialog.setText("");
                        mDialog.dismiss();
                    }
                });

            }
        });
        flowLayout.addView(tv);
    }

    /**
     * Draws one standard or one-time tag. The click toggles the bean's own check flag, so the save
     * button reads the state without looking at the views.
     */
    private void flowLayoutAddTag(FlawBean.ListBean tag){
        TextView tv = new TextView(this);
        tv.setText(tag.getName());
        tv.setTextColor(getResources().getColor(R.color.color_999999));
        tv.setTextSize(15);
        tv.setBackgroundResource(R.drawable.shape_bg_tag_20);
        tv.setPadding(paddingLeftRight,paddingTopBottom,paddingLeftRight,paddingTopBottom);
        tv.setLayoutParams(params);
        if (tag.isCheck()) {
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.drawable.shape_bg_tag_select_20);
        }
        // The colours are kept in step with the flag: grey outline when off, selected background
        // with white text when on.
        tv.setOnClickListener(v -> {
            if (tag.isCheck()){
                tag.setCheck(false);
                tv.setTextColor(getResources().getColor(R.color.color_999999));
                tv.setBackgroundResource(R.drawable.shape_bg_tag_20);
            }else{
                tag.setCheck(true);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.shape_bg_tag_select_20);
            }
        });
        tv.setText(tag.getName());
        flowLayout.addView(tv);
    }

    /**
     * 添加标签到已选择容器
     */

    private void addTagToContainer(FlawBean.ListBean tag) {
        // The tag is moved from the standard list to the library. The remove only has an effect
        // when basicTags holds an element equal to this bean by ListBean's equals. The flow layout
        // is then rebuilt so the moved tag leaves it.
        selectedTags.add(tag);
        basicTags.remove(tag);
        updateTagContainer(tag);
        updateCommandTagUI();
    }

    /**
     * 动态添加TextView到标签容器
     */
    private void updateTagContainer(FlawBean.ListBean tag) {
        // Same toggle as flowLayoutAddTag, except the unchecked text colour is darker and the view
        // goes into tagContainer.
        final TextView tagView = new TextView(this);
        tagView.setText(tag.getName());
        tagView.setTextColor(getResources().getColor(R.color.color_666));
        tagView.setTextSize(15);
        tagView.setBackgroundResource(R.drawable.shape_bg_tag_20);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingLeftRight = getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        int paddingTopBottom = getResources().getDimensionPixelOffset(R.dimen.dp_5);
        tagView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        tagView.setLayoutParams(params);
        tagView.setText(tag.getName());
        if (tag.isCheck()){
            tagView.setTextColor(getResources().getColor(R.color.white));
            tagView.setBackgroundResource(R.drawable.shape_bg_tag_select_20);
        }

        tagView.setOnClickListener(v -> {
            if (tag.isCheck()){
                tag.setCheck(false);
                tagView.setTextColor(getResources().getColor(R.color.color_666));
                tagView.setBackgroundResource(R.drawable.shape_bg_tag_20);

            }else{
                tag.setCheck(true);
                tagView.setTextColor(getResources().getColor(R.color.white));
                tagView.setBackgroundResource(R.drawable.shape_bg_tag_select_20);
            }
        });

        tagContainer.addView(tagView);
        // Once any library tag exists the empty hint is hidden. onActivityResult shows it again
        // before redrawing.
        hintText.setVisibility(View.GONE);
    }



    private void loadFlaw(){
        OkGo.<LzyResponse<List<FlawBean.ListBean>>>get("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/flaw/basics").tag(this).execute(new DialogCallback<LzyResponse<List<FlawBean.ListBean>>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<List<FlawBean.ListBean>>> response) {
                // Standard tags are appended, not replaced, so this request is meant to run once
                // per screen.
                List<FlawBean.ListBean> list = response.body().getData();
                basicTags.addAll(list);
                //对比传递过来的默认的瑕疵,用于判读状态
                if (flawList!=null&&flawList.size()>0){
                    // Marks each standard tag whose name equals an incoming flaw name. break stops
                    // at the first match for that tag.
                    for (FlawBean.ListBean tag : basicTags) {
                        for (String oldbean : flawList ) {
                            if (oldbean.equals(tag.getName())){
                                tag.setCheck(true);
                                break;
                            }
                        }
                    }
                }
                //根据本地标签指令界面，匹配到此处的列表中。若匹配成功，则加入我的标签库。
                String commandTag = (String) SPUtils.get(TagSelectorActivity.this,SPUtils.getCommandTag(),"");
                try {
                    JSONArray commandTagArray = new JSONArray(commandTag);
                    if (commandTagArray.length()>0){
                        // Matches are gathered first and moved afterwards. Calling
                        // addTagToContainer, which removes from basicTags, inside the loop over
                        // basicTags would throw ConcurrentModificationException.
                        List<FlawBean.ListBean> localTags = new ArrayList<>();
                        for (int i = 0; i < commandTagArray.length(); i++){
                            String tag = commandTagArray.getString(i);
                            for (FlawBean.ListBean flawBean : basicTags) {
                                if (tag.equals(flawBean.getName())){
                                    localTags.add(flawBean);
                                    break;
                                }
                            }
                        }
                        for (FlawBean.ListBean tag : localTags) {
                            addTagToContainer(tag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the JSON failed, so the standard tags are always drawn before the
                // user library is requested.
                updateCommandTagUI();
                // Chained here so the check against basicTags in loadUserFlaw sees the full
                // standard list.
                loadUserFlaw();
            }

            @Override
            public void onError(Response<LzyResponse<List<FlawBean.ListBean>>> response) {
                // The dialog's confirm button closes the whole screen, since no standard list
                // could be shown. Cancel only dismisses the message.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(TagSelectorActivity.this, R.mipmap.img_error, "获取标准瑕疵库失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    private void loadUserFlaw(){

        // The user library is fetched for the stored pMid. An empty value is sent as "" if nothing
        // was saved.
        OkGo.<LzyResponse<List<FlawBean.ListBean>>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/flaw/list")
                .params("pMid",(String) SPUtils.get(getApplicationContext(),"pMid",""))
                .tag(this)
                .execute(new DialogCallback<LzyResponse<List<FlawBean.ListBean>>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<FlawBean.ListBean>>> response) {
                        List<FlawBean.ListBean> userTags  = response.body().getData();
                        //对比
                        if (flawList!=null&&flawList.size()>0){
                            // Same matching as the standard list. It has to run before
                            // addTagToContainer so each library chip is drawn in its selected
                            // state.
                            for (FlawBean.ListBean tag : userTags) {
                                for (String oldbean : flawList ) {
                                    if (oldbean.equals(tag.getName())){
                                        tag.setCheck(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // Each call redraws the flow layout. A user tag that also appears in
                        // basicTags is removed from there, so the same name is not shown in both
                        // areas.
                        for (FlawBean.ListBean tag : userTags) {
                            addTagToContainer(tag);
                        }
                        //恢复之前添加的单次瑕疵
                        if (flawList!=null&&flawList.size()>0){
                            // Any incoming name found in none of the three lists must have been a
                            // one-time custom entry earlier. For example, flawList
                            // ["Hole","Stain"] with "Hole" in basicTags adds only "Stain",
                            // checked.
                            for (String oldbean : flawList ) {
                                if (!TextUtils.isEmpty(oldbean) && !containsName(basicTags, oldbean)
                                        && !containsName(selectedTags, oldbean) && !containsName(onlyOneTimeTags, oldbean)){
                                    FlawBean.ListBean listBean = new FlawBean.ListBean();
                                    listBean.setName(oldbean);
                                    listBean.setCheck(true);
                                    onlyOneTimeTags.add(listBean);
                                }
                            }
                            // This is the only redraw that shows the restored one-time tags, and
                            // it runs only when names came in.
                            updateCommandTagUI();
                        }

                    }
                    @Override
                    public void onError(Response<LzyResponse<List<FlawBean.ListBean>>> response) {
                        // Same close-or-dismiss choice as the standard list error, but at this
                        // point the standard tags are already on screen.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(TagSelectorActivity.this, R.mipmap.img_error, "获取瑕疵库失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                finish();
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
     * A linear scan by exact name. Callers pass a non-empty name, and a tag with a null name never
     * matches.
     */
    private boolean containsName(List<FlawBean.ListBean> tags, String name) {
        for (FlawBean.ListBean tag : tags) {
            if (name.equals(tag.getName())) return true;
        }
        return false;
    }

    //编辑界面回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's confirmed result is handled. Cancelling it leaves every list and
        // view as it was.
        if ( requestCode==14&&resultCode==RESULT_OK){
            //标准
            selectedTags = (List<FlawBean.ListBean>) data.getSerializableExtra("selectedTags");
            tagContainer.removeAllViews();
            hintText.setVisibility(View.VISIBLE);
            for (FlawBean.ListBean tag : selectedTags) {
                updateTagContainer(tag);
            }
            // The standard list is replaced too, then the flow layout is rebuilt. One-time tags
            // stay as they were.
            basicTags = (List<FlawBean.ListBean>) data.getSerializableExtra("basicTags");
            updateCommandTagUI();


        }

    }
}
