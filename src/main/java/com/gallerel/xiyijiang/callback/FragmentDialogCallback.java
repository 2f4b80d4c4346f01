/*
 * Runs the same loading-overlay flow as the Activity-hosted callback, but hosted by an androidx
 * Fragment. show takes that fragment's FragmentManager, replaces any fragment tagged "dialog", and
 * adds a ProgressDialogFragment that it creates lazily; onFinish dismisses it and clears the
 * reference. The dialog fragment here keeps its TextView, so setMessage can change the text while
 * the dialog is shown, and its dismiss swallows IllegalStateException. The view tree is built in
 * code: a centered, translucent, rounded panel with a spinner over white text.
 */
package com.gallerel.xiyijiang.callback;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

public abstract class FragmentDialogCallback<T> extends JsonCallback<T> {

    /**
     * A null hint makes the fragment show its built-in default text.
     */
    private String hint;///dialog文本信息

    /**
     * The host fragment's manager is looked up at every show; if the fragment is not attached
     * then, the call fails inside show's try block and is only logged.
     */
    private Fragment mFragment;
    /**
     * Created on the first show and dropped in onFinish, so each request after onFinish gets a new
     * instance.
     */
    private ProgressDialogFragment progressDialogFragment = null;

    private void initDialog(Fragment mFragment, String hint) {
        this.mFragment = mFragment;
        this.hint = hint;
    }

    public FragmentDialogCallback(Fragment mFragment) {
        initDialog(mFragment, null);
    }

    public FragmentDialogCallback(Fragment mFragment, String hint) {
        initDialog(mFragment, hint);
    }

    /*开始请求网络，显示正在加载*/
    @Override
    public void onStart(Request<T, ? extends Request> request) {
        show();
    }

    /*请求网络结束*/
    @Override
    public void onFinish() {
        // Does nothing when show never created a fragment or onFinish has already cleared it.
        if (progressDialogFragment != null) {
            try {
                // ProgressDialogFragment.dismiss already catches IllegalStateException; this outer
                // catch covers any other exception so the reference is still cleared.
                progressDialogFragment.dismiss();
            } catch (Exception e) {
                OkLogger.i("----");
            }
            if (progressDialogFragment == null) {
                OkLogger.i("DialogCallback", "---> onFinish null");
            }
            progressDialogFragment = null;
        }
    }

    /*显示dialog，显示正在加载*/
    public void show() {
        OkLogger.i("DialogCallback", "--->show");
        try {
            // Uses the manager the host fragment belongs to, not its child manager, so the overlay
            // is added at the same level as the host fragment.
            FragmentManager mFragmentMan = mFragment.getFragmentManager();
            FragmentTransaction mFragTransaction = mFragmentMan.beginTransaction();
            // Removing a leftover "dialog" fragment in the same transaction keeps two overlays
            // from stacking under that tag.
            Fragment fragment = mFragmentMan.findFragmentByTag("dialog");
            if (fragment != null) {
                mFragTransaction.remove(fragment);
            }
            if (progressDialogFragment == null) {///空就创建一个dialog
                progressDialogFragment = ProgressDialogFragment.newInstance(hint);///创建一个显示状态为正在加载的dialog
                progressDialogFragment.setCancelable(false);
            }
            // The isAdded check prevents adding one instance twice, which would throw.
            if (!progressDialogFragment.isAdded()) {///没有添加dialog，就添加dialog并显示dialog
                mFragTransaction.add(progressDialogFragment, "dialog");
                // commitAllowingStateLoss allows the overlay to be posted after the host has saved
                // its state, at the cost of it possibly being lost on restore.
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
         * Held so setMessage can reach the text view; it is null until onCreateDialog runs, and
         * calling setMessage before then has no effect.
         */
        TextView mTvView;


        /**
         * Text set this way is not written back to the arguments, so a re-created dialog shows the
         * original message again.
         */
        public void setMessage(String msg) {
            if (mTvView != null) {
                mTvView.setText(msg);
            }
        }

        /**
         * Catches the IllegalStateException that dismissing can raise after the host has saved its
         * state, so a late onFinish does not crash the app.
         */
        @Override
        public void dismiss() {
            try {
                super.dismiss();
            }
            catch (IllegalStateException e){
                e.printStackTrace();
            }

        }


        @Override
        public Dialog onCreateDialog(Bundle paramBundle) {
            Bundle bundle = getArguments();
            // Relies on the arguments Bundle from newInstance; null text falls through to the
            // default below.
            String msg = bundle.getString("message");/*Bundle 中取出的信息*/
            if (msg == null) {///空就显示 请求网络中
                msg = "请求网络中...";
            }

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

            // Assigned to the field rather than a local variable so that setMessage can update it
            // later.
            mTvView = new TextView(getActivity());


            mTvView.setGravity(Gravity.CENTER);///文本居中
            mTvView.setMinEms(6);
            mTvView.setText(msg);
            mTvView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(///文本居中的参数
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            tParams.gravity = Gravity.CENTER;
            // 16dp converted to pixels on every side of the text.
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
            // No bottom margin on the spinner; the text's top margin supplies the spacing between
            // them.
            tParams1.setMargins(
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16),
                    DisplayUtils.dip2px(getActivity(), 16),
                    0);
            mProgressBar.setLayoutParams(tParams1);


            mLinearLayout.addView(mProgressBar);
            mLinearLayout.addView(mTvView);

            GradientDrawable gd = new GradientDrawable();
            // 20px corners and black at alpha 160 of 255, about 63% opaque.
            gd.setCornerRadius(20);
            gd.setColor(Color.BLACK);
            gd.setAlpha(160);

            mRelativeLayoutDialog.setBackground(gd);
            mRelativeLayoutDialog.addView(mLinearLayout);
            mRelativeLayoutMain.addView(mRelativeLayoutDialog, mRelativeLayoutDialogParams);

            Dialog dialog = new Dialog(getActivity(), R.style.test);

            // Both this flag and setCancelable(false) from show keep the back button from closing
            // the overlay.
            dialog.setCancelable(false);
            dialog.show();

            Window window = dialog.getWindow();
            // A fully transparent window background leaves only the rounded panel visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setContentView(mRelativeLayoutMain, mRelativeLayoutMainParams);

            // Full width, content height, centered vertically by the gravity set next.
            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            window.setGravity(Gravity.CENTER);

            return dialog;
        }

        /*Bundle可以把信息放到 fragment中去*/
        public static ProgressDialogFragment newInstance(String message) {/*创建一个dialog*/
            // Storing the message in the arguments lets it survive when the framework re-creates
            // the fragment.
            ProgressDialogFragment dlgfrag = new ProgressDialogFragment();
            Bundle bdl = new Bundle();
            bdl.putString("message", message);
            dlgfrag.setArguments(bdl);
            return dlgfrag;
        }
    }

}
