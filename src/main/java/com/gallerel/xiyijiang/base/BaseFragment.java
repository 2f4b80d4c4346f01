package com.gallerel.xiyijiang.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lzy.okgo.OkGo;

/**
 * Base of the list pages: inflates onCreateResource(), hands the view to initView, and tells the
 * page when it becomes visible. In a ViewPager that is when its tab is selected, elsewhere when
 * its view is created. onFragmentFirstVisible runs once, on the first of these; requests start
 * there, so pages that are never opened load nothing.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;
    private boolean isFragmentVisible;
    private boolean isFirstVisible = true;

    /** The layout of the page. */
    public abstract int onCreateResource();

    /** Looks up and sets up the views of the inflated layout. */
    public abstract void initView(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(onCreateResource(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    isFirstVisible = false;
                    onFragmentFirstVisible();
                }
                isFragmentVisible = true;
                onFragmentVisibleChange(true);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            // Not created yet: onViewCreated reports the visibility.
            return;
        }
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                onFragmentFirstVisible();
            }
            isFragmentVisible = true;
            onFragmentVisibleChange(true);
        } else if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        isFragmentVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests tagged with this page are not delivered after it is gone.
        OkGo.getInstance().cancelTag(this);
    }

    /** Runs once, the first time the page is visible. */
    protected void onFragmentFirstVisible() {
    }

    /** Runs each time the page becomes visible or hidden. */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /** The app's shared double-tap guard (BaseActivity.isFastClick). */
    protected static boolean isFastClick() {
        return BaseActivity.isFastClick();
    }

    /** Event tracking, through the hosting screen's zhuGeTrack. */
    protected void zhuGeTrack(String title) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).zhuGeTrack(title);
        }
    }

    /** Closes the soft keyboard of the page's window. */
    protected void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = getView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }
}
