/*
 * White-tag input page: only the hint is replaced, so the code length stays whatever
 * SignFragmentImpi gives.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5.fragment;

import com.gallerel.xiyijiang.ui.activity.other.hangsign.fragment.SignFragmentImpi;

/**
 * 上架：白牌 (hanger type 3) 牌号输入页.
 */
public class SignWhiteFragment extends SignFragmentImpi {

    public static SignWhiteFragment newInstance(int type) {
        return withType(new SignWhiteFragment(), type);
    }

    @Override
    protected String getHint() {
        return "请输入白牌号";
    }
}
