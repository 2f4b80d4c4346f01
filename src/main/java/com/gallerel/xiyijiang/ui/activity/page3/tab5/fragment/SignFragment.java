/*
 * Hanger code input page for 4-digit codes, giving the shared SignFragmentImpi page its code
 * length and hint.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5.fragment;

import com.gallerel.xiyijiang.ui.activity.other.hangsign.fragment.SignFragmentImpi;

/**
 * 上架：挂牌 (hanger type 1) 牌号输入页.
 */
public class SignFragment extends SignFragmentImpi {

    public static SignFragment newInstance(int type) {
        return withType(new SignFragment(), type);
    }

    @Override
    protected int getCodeLength() {
        // Must match the 4 digits the hint asks for.
        return 4;
    }

    @Override
    protected String getHint() {
        return "请输入4位挂牌号";
    }
}
