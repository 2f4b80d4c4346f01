/*
 * A helper that wraps an AlertDialog covering the screen below the status bar and shows flaw tags
 * from the server as toggle chips in a FlowLayout, plus a chip that opens a small input dialog for
 * adding a custom tag. show(notes) marks every tag whose name equals one of the notes. The first
 * call builds the dialog and starts loading the tag list, and later calls reuse both. The
 * selection is kept as the check flag of each bean in objects and is reset by every show. Tapping
 * flaw_tv passes the checked names to onChangeDate and dismisses. The context must be an
 * AppCompatActivity because the constructor casts it and the toolbar becomes that activity's
 * support action bar.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.FlawBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlawDialog {

    /**
     * Names to preselect in updateUI; the list is cleared and refilled from the caller's list on
     * each show.
     */
    private List<String> notes = new ArrayList<>();
    private Context mContext;
    private AlertDialog builder;
    private Window dialogWindow;
    private View view;
    private FlowLayout flowLayout;
    private FrameLayout contentview;
    private Toolbar toolbar;
    private AppCompatActivity mActivity;
    private TextView flaw_tv;
    private List<FlawBean.ListBean> list;
    /**
     * Every tag shown as a chip: the server list appended once, followed by any custom tags added
     * since. Each bean's check flag is the selection state, and it survives across shows.
     */
    private List<FlawBean.ListBean> objects = new ArrayList<>();
    private androidx.appcompat.app.AlertDialog mDialog;
    private FlawDialogDismissListener mFlawDialogDismissListener;

    public FlawDialog(Context context) {
        mContext = context;
        // Throws ClassCastException for any context that is not an AppCompatActivity.
        mActivity = (AppCompatActivity) mContext;
        notes = new ArrayList<>();
    }

    /**
     * 展示/弹出对话框
     */
    public void show(List<String> notes) {
        // The caller's elements are copied into this.notes, so changes made here to the list never
        // reach the caller.
        this.notes.clear();
        if (notes != null && notes.size() > 0)
            this.notes.addAll(notes);
        // Clears selections left from an earlier show, so only tags matching the new notes, or
        // toggled from now on, come up checked.
        for (FlawBean.ListBean bean : objects) {
            bean.setCheck(false);
        }
        // When there is no dialog yet, a new dialog is built, and that also loads the tag list.
        // An existing one is shown again if hidden and otherwise stays as it is.
        // The null check must come first because isShow() reads builder.
        if (builder == null) {
            initDialog();
        } else if (!isShow()) {
            builder.show();
        }
        // On the first call the tag request is still in flight, so objects is empty and only the
        // custom chip appears; the request's success handler calls updateUI again once the list
        // arrives.
        updateUI();
        // Set after initDialog, which blanks the title while it sets up the toolbar.
        toolbar.setTitle("瑕疵库");
    }

    /**
     * Rebuilds every chip from objects, so what is shown always follows the beans' check flags and
     * the current notes. Running it again after a chip has been toggled keeps that toggle, because
     * the flag lives on the bean.
     */
    private void updateUI() {
        flowLayout.removeAllViews();
        for (final FlawBean.ListBean bean : objects) {
            final TextView textView = new TextView(mContext);
            textView.setTextColor(mContext.getResources().getColor(R.color.dividerColor));
            textView.setBackgroundResource(R.drawable.edit_dialog_bg_cancel);
            // Names must match exactly; a note that equals no tag name gets no chip and is dropped
            // from the result.
            if (notes != null) {
                for (String note : notes) {
                    if (note.equals(bean.getName())) {
                        OkLogger.i("oldbean   " + note);
                        bean.setCheck(true);
                        textView.setTextColor(mContext.getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
                        break;
                    }
                }
            }
            // Also highlights beans checked by an earlier toggle or by a custom add, not only
            // those matched by a note.
            if (bean.isCheck()) {
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int paddingLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
            int paddingRight = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
            int paddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
            int paddingBottom = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            textView.setLayoutParams(params);
            // A tap flips the bean's flag and repaints this chip in place without rebuilding the
            // layout.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isCheck()) {
                        bean.setCheck(false);
                        textView.setTextColor(mContext.getResources().getColor(R.color.dividerColor));
                        textView.setBackgroundResource(R.drawable.edit_dialog_bg_cancel);
                    } else {
                        bean.setCheck(true);
                        textView.setTextColor(mContext.getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.edit_dialog_bg_ok);
                    }
                }
            });
            textView.setText(bean.getName());
            flowLayout.addView(textView);
        }
        // The custom chip is always added last, after all tag chips.
        final TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.dividerColor));
        tv.setBackgroundResource(R.drawable.shape_bg_saomiao);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_left);
        int paddingRight = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_right);
        int paddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_top);
        int paddingBottom = mContext.getResources().getDimensionPixelOffset(R.dimen.global_textview_padding_bottom);
        tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        tv.setLayoutParams(params);
        tv.setText("自定义");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a new input dialog and replaces mDialog, which the buttons and
                // upDateMerchantWashEffect then close.
                final View inflate = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
                mDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext).setView(inflate).create();
                mDialog.show();
                TextView title = (TextView) inflate.findViewById(R.id.tv_title);
                title.setText("自定义");
                final EditText custom_dialog = (EditText) inflate.findViewById(R.id.custom_dialog);
                custom_dialog.setHint("请输入瑕疵");
                final Button dialog_cancel = (Button) inflate.findViewById(R.id.dialog_cancel);
                Button dialog_ok = (Button) inflate.findViewById(R.id.dialog_ok);
                custom_dialog.setText("");
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks for the soft keyboard to come up with the input dialog so that typing can
                // start at once.
                imm.showSoftInput(custom_dialog, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0);
                        custom_dialog.setText("");
                        mDialog.dismiss();
                    }
                });
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(custom_dialog.getWindowToken(), 0);
                        String str = custom_dialog.getText().toString().trim();
                        // Non-empty trimmed text becomes a checked tag and the input dialog
                        // closes; blank text shows a toast and closes the input dialog without
                        // adding anything.
                        if (!TextUtils.isEmpty(str)) {
                            upDateMerchantWashEffect(str);
                            custom_dialog.setText("");
                        } else {
                            Toast.makeText(mContext, "瑕疵不能为空", Toast.LENGTH_SHORT).show();
                            custom_dialog.setText("");
                            mDialog.dismiss();
                        }
                    }
                });
                // The watcher only logs each change; it does not affect the input.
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

    //自定义瑕疵输入完毕后，添加为选中的瑕疵标签
    private void upDateMerchantWashEffect(String str) {
        OkLogger.i("瑕疵添加成功-------");
        FlawBean.ListBean listBean = new FlawBean.ListBean();
        listBean.setName(str);
        listBean.setCheck(true);
        // Appended without checking for duplicates, so a name that already exists gives a second
        // chip. The bean stays in objects across shows, and show unchecks it like any other tag.
        objects.add(listBean);
        // The chips are rebuilt so the new tag appears checked, just before the custom chip, and
        // then the input dialog is closed.
        updateUI();
        mDialog.dismiss();
    }

    public void initDialog() {
        builder = new AlertDialog.Builder(mContext, R.style.Dialog)
                .create();
        builder.show();
        builder.getWindow().setContentView(R.layout.flaw_dialog_layout);
        view = LayoutInflater.from(mContext).inflate(
                R.layout.flaw_dialog_layout, null);
        builder.getWindow().setContentView(view);
        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the activity's visible frame is used as the status bar height.
        int statusBarHeight = frame.top;
        dialogWindow = builder.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, a 1920-pixel display with a frame top of 72 gives a dialog height of 1848,
        // so with bottom gravity the dialog fills the screen below the status bar.
        p.height = d.getHeight() - statusBarHeight;
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        contentview = (FrameLayout) view.findViewById(R.id.contentview);
        View inflate = View.inflate(mContext, R.layout.activity_flaw, null);
        contentview.addView(inflate);
        flowLayout = (FlowLayout) inflate.findViewById(R.id.flowlayout);
        flaw_tv = (TextView) inflate.findViewById(R.id.flaw_tv);

        // The dialog's toolbar replaces the activity's support action bar for as long as the
        // activity lives.
        mActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");
        // The navigation icon closes the dialog without calling onChangeDate, so only
        // onDismissListener runs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // loadFlaw is reached only from here, so the tag list is fetched once for each FlawDialog;
        // after that, show reuses objects.
        loadFlaw();
        flaw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击添加
                addFlaw();
            }
        });


        // Every dismiss calls onDismissListener, including the one after a confirm, the navigation
        // close and a back press.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mFlawDialogDismissListener.onDismissListener();
            }
        });
    }

    /**
     * Collects the names of the checked beans, skipping null or empty names. For example, A
     * checked, an empty name, B unchecked and C checked build ",A,C", which trims to "A,C", and
     * the list [A, C] is passed on.
     */
    private void addFlaw() {
        List<String> newFlawList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (FlawBean.ListBean s : objects) {
            if (s.getName() == null || "".equals(s.getName()))
                continue;
            if (s.isCheck()) {
                sb.append(",");
                sb.append(s.getName());
                newFlawList.add(s.getName());
            }
        }
        String flaws = sb.toString();
        // Drops the leading comma that the loop adds before every name.
        if (flaws.length() > 0) {
            flaws = flaws.substring(1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("瑕疵", flaws);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onChangeDate runs before dismiss, so the caller receives the selection before
        // onDismissListener fires.
        mFlawDialogDismissListener.onChangeDate(newFlawList);
        builder.dismiss();
    }

    private void loadFlaw() {
        // The request is tagged with this object, so OkGo can cancel it by that tag.
        OkGo.<LzyResponse<FlawBean>>post(Urls.URL_getMerchantFlawList)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<FlawBean>>(mActivity) {
                    @Override
                    public void onSuccess(Response<LzyResponse<FlawBean>> response) {
                        OkLogger.i("网络请求-------");
                        list = response.body().getData().getList();
                        // The response is appended to objects, not swapped in, so any custom tags
                        // added before it arrives stay in front of the server list.
                        objects.addAll(list);
                        updateUI();
                    }
                });
    }

    /**
     * dialog是否在显示
     */
    public boolean isShow() {
        // Only valid after initDialog has created builder; show checks for null before calling
        // this.
        return builder.isShowing();
    }

    public void setFlawDialogDismissListener(FlawDialogDismissListener flawDialogDismissListener) {
        mFlawDialogDismissListener = flawDialogDismissListener;
    }

    public interface FlawDialogDismissListener {
        void onChangeDate(List<String> s);

        void onDismissListener();
    }
}
