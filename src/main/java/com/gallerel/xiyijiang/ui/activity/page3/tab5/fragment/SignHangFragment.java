/*
 * Hanger code input page for NFC hangers, giving the shared SignFragmentImpi page a 3-digit code
 * length and its hint.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5.fragment;

import com.gallerel.xiyijiang.ui.activity.other.hangsign.fragment.SignFragmentImpi;

/**
 * 上架：NFC挂牌 (hanger type 4) 牌号输入页.
 */
public class SignHangFragment extends SignFragmentImpi {

    public static SignHangFragment newInstance(int type) {
        return withType(new SignHangFragment(), type);
    }

    @Override
    protected int getCodeLength() {
        // Kept in step with the "3位" in the hint.
        return 3;
    }

    @Override
    protected String getHint() {
        return "请刷NFC挂牌或输入3位牌号";
    }
}
