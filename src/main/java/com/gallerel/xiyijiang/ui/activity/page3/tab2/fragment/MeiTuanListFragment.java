/*
 * Inflates meituan_empty_listview and binds nothing: initView is empty, so refreshLayout is never
 * assigned, and onDestroy only calls through to the superclass.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;

public class MeiTuanListFragment extends BaseFragment{

    private SwipeRefreshLayout refreshLayout;

    @Override
    public int onCreateResource() {
        return R.layout.meituan_empty_listview;
    }

    @Override
    public void initView(View view) {
    }

    /**
     * Attaches an empty Bundle so the fragment's arguments are never null.
     */
    public static Fragment newInstance(){
        Fragment f = new MeiTuanListFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

}
