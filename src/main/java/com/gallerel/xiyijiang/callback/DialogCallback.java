/*
 * Puts a full-screen loading overlay over an Activity while an OkGo request runs, and subclasses
 * supply the result handling. onStart calls show, which uses the Activity's platform
 * FragmentManager to add a ProgressDialogFragment under the tag "dialog", first removing any
 * fragment that already holds that tag. onFinish dismisses that fragment and drops the reference,
 * so the next request builds a fresh one. ProgressDialogFragment builds its whole view tree in
 * code: a centered, rounded, translucent black panel with a spinner above white message text, and
 * it cannot be cancelled.
 */
package com.gallerel.xiyijiang.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

public abstract class DialogCallback<T> extends JsonCallback<T> {

    /**
     * A null hint makes the fragment fall back to its built-in default message.
     */
    private String hint;///dialog文本信息

    private Activity activity;
    /**
     * Created lazily by show and cleared by onFinish; it is non-null from the first show until
     * onFinish runs.
     */
    private ProgressDialogFragment progressDialogFragment = null;

    /**
     * Both constructors funnel here; a null Activity makes show throw inside its try block, so the
     * failure is only logged and no dialog appears.
     */
    private void initDialog(Activity activity, String hint) {
        this.activity = activity;
        this.hint = hint;
    }

    public DialogCallback(Activity activity) {
        initDialog(activity, null);
    }

    public DialogCallback(Activity activity, String hint) {
        initDialog(activity, hint);
    }

    /*开始请求网络，显示正在加载*/
    @Override
    public void onStart(Request<T, ? extends Request> request) {
        show();
    }

    /*请求网络结束*/
    @Override
    public void onFinish() {
        // Guarding on the reference makes onFinish do nothing when show never created a dialog or
        // when onFinish has already run.
        if (progressDialogFragment != null) {
            try {
                // Any exception from dismiss, such as one thrown after the Activity has saved its
                // state, is logged and dropped so the reference is still cleared below.
                progressDialogFragment.dismiss();
            } catch (Exception e) {
                OkLogger.i("----");
            }
            if (progressDialogFragment == null) {
                OkLogger.i("DialogCallback", "---> onFinish null");
            }
            // Clearing the reference forces the next show to create a new fragment instead of
            // re-adding one that was already dismissed.
            progressDialogFragment = null;
        }
    }

    /*显示dialog，显示正在加载*/
    public void show() {
        OkLogger.i("DialogCallback", "--->show");
        try {
            FragmentManager mFragmentMan = activity.getFragmentManager();
            FragmentTransaction mFragTransaction = mFragmentMan.beginTransaction();
            // A leftover fragment tagged "dialog" is removed in the same transaction that adds the
            // new one, so overlays are replaced rather than stacked.
            Fragment fragment = mFragmentMan.findFragmentByTag("dialog");
            if (fragment != null) {
                mFragTransaction.remove(fragment);
            }
            // Reuses the existing fragment when show runs twice before onFinish.
            if (progressDialogFragment == null) {///空就创建一个dialog
                progressDialogFragment = ProgressDialogFragment.newInstance(hint);///创建一个显示状态为正在加载的dialog
                progressDialogFragment.setCancelable(false);
            }
            // Adding the same fragment instance twice makes the fragment framework throw, so the
            // add happens only when the fragment is not yet attached.
            if (!progressDialogFragment.isAdded()) {///没有添加dialog，就添加dialog并显示dialog
                mFragTransaction.add(progressDialogFragment, "dialog");
                // commitAllowingStateLoss lets the overlay be posted even after the Activity has
                // saved its state, where a plain commit throws; the transaction may then be lost
                // if the Activity is restored.
                mFragTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            OkLogger.i("DialogCallback--显示loading dialog 异常");
        }
    }


    /**
     * 等待框
     * Dialog样式的Fragment
     */
    public static class ProgressDialogFragment extends DialogFragment {


        /**
         * Only matters when code calls show directly, since DialogCallback adds the fragment
         * through its own transaction. The override returns silently for a null manager, or for a
         * destroyed one where the check is available, and it swallows exceptions from the base
         * show.
         */
        @SuppressLint("NewApi")
        @Override
        public void show(FragmentManager manager, String tag) {
            if (manager == null) return;
            // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
            // comparison; FragmentManager.isDestroyed exists only from API 17, which is above
            // JELLY_BEAN (16).
            if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.JELLY_BEAN) {///判断API的版本
                if (manager.isDestroyed()) {
                    return;
                }
            }
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public Dialog onCreateDialog(Bundle paramBundle) {
            // Expects the arguments Bundle that newInstance attaches, so the fragment has to be
            // created through newInstance.
            Bundle bundle = getArguments();
            String msg = bundle.getString("message");/*Bundle 中取出的信息*/
            // A null hint passed to newInstance arrives here as null, so the default loading text
            // is shown.
            if (msg == null) {///空就显示 请求网络中
                msg = "请求网络中...";
            }

            // The outer full-screen container exists only to center the panel; the dialog window
            // itself is made transparent below.
            RelativeLayout mRelativeLayoutMain = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams mRelativeLayoutMainParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mRelativeLayoutMainParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mRelativeLayoutMainParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;


            RelativeLayout mRelativeLayoutDialog = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams mRelativeLayoutDialogParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            mRelativeLayoutDialogParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mRelativeLayoutDialogParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            mRelativeLayoutDialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            LinearLayout mLinearLayout = new LinearLayout(getActivity());
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);

            ProgressBar mProgressBar = new ProgressBar(getActivity());
            LinearLayout.LayoutParams mProgressBarParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mProgressBarParams.gravity = Gravity.CENTER;
            mProgressBar.setLayoutParams(mProgressBarParams);

            TextView mTvView = new TextView(getActivity());


            mTvView.setGravity(Gravity.CENTER);///文本居中
            // A minimum width of six ems keeps the panel readable when the message is very short.
            mTvView.setMinEms(6);
            mTvView.setText(msg);
            mTvView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(///文本居中的参数
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            tParams.gravity = Gravity.CENTER;
            // Each 16dp margin is converted to pixels for the current screen density, padding the
            // text on all four sides inside the panel.
            tParams.setMargins(///文本居中的参数
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16));

            mTvView.setLayoutParams(tParams);

            LinearLayout.LayoutParams tParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            tParams1.gravity = Gravity.CENTER;
            // The spinner gets 16dp on the left, top and right but none at the bottom, so the
            // text's own top margin sets the gap between them.
            tParams1.setMargins(
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16),
                    0);
            mProgressBar.setLayoutParams(tParams1);


            mLinearLayout.addView(mProgressBar);
            mLinearLayout.addView(mTvView);

            // Panel background: a 20px corner radius and black at alpha 160 out of 255, which is
            // about 63% opaque.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(20);
            gd.setColor(Color.BLACK);
            gd.setAlpha(160);

            mRelativeLayoutDialog.setBackground(gd);
            mRelativeLayoutDialog.addView(mLinearLayout);
            mRelativeLayoutMain.addView(mRelativeLayoutDialog, mRelativeLayoutDialogParams);

            Dialog dialog = new Dialog(getActivity(), R.style.test);

            // Together with setCancelable(false) on the fragment, this keeps the back button from
            // closing the overlay while the request runs.
            dialog.setCancelable(false);
            dialog.show();

            Window window = dialog.getWindow();
            // A ColorDrawable with value 0 is fully transparent, so it removes the theme's window
            // background and only the rounded panel is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setContentView(mRelativeLayoutMain, mRelativeLayoutMainParams);

            // The window spans the full screen width but wraps its content height, and the CENTER
            // gravity below places it in the middle of the screen vertically.
            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            window.setGravity(Gravity.CENTER);

            return dialog;
        }

        /*Bundle可以把信息放到 fragment中去*/
        public static ProgressDialogFragment newInstance(String message) {/*创建一个dialog*/
            // The message travels in the arguments Bundle, which the framework keeps when it
            // re-creates the fragment, unlike a constructor argument.
            ProgressDialogFragment dlgfrag = new ProgressDialogFragment();
            Bundle bdl = new Bundle();
            bdl.putString("message", message);
            dlgfrag.setArguments(bdl);
            return dlgfrag;
        }
    }
}
