package com.gallerel.xiyijiang.ui.activity.other.hangsign.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;

/**
 * 挂牌方式的牌号输入页. One page per hanger mode of the merchant (type 1 挂牌, 3 白牌, 4 NFC挂牌):
 * the entered or read hanger code goes to the host through SubmitOnClick, together with the mode's
 * type. The host keeps the page's tab index through setLocation.
 */
public class SignFragmentImpi extends BaseFragment {

    /**
     * Called with the region (null when the page knows none), the hanger type and the code.
     */
    public interface SubmitOnClick {
        void back(String region, int hangerType, String hangerCode);
    }

    protected int type;
    private int location;
    private SubmitOnClick submitOnClick;
    private TextView tv_sign_hint;
    private EditText edit_sign_code;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_sign_code;
    }

    @Override
    public void initView(View view) {
        type = getArguments().getInt("type");
        tv_sign_hint = view.findViewById(R.id.tv_sign_hint);
        edit_sign_code = view.findViewById(R.id.edit_sign_code);
        Button btn_sign_submit = view.findViewById(R.id.btn_sign_submit);
        tv_sign_hint.setText(getHint());
        edit_sign_code.setHint(getHint());
        if (getCodeLength() > 0) {
            edit_sign_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getCodeLength())});
        }
        btn_sign_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(edit_sign_code.getText().toString().trim());
            }
        });
    }

    /** The subclasses' newInstance: the fragment, given its hanger type. */
    protected static <F extends SignFragmentImpi> F withType(F fragment, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The fixed length of this mode's codes, or 0 when codes of any length are taken.
     */
    protected int getCodeLength() {
        return 0;
    }

    protected String getHint() {
        return "请输入牌号";
    }

    private void submit(String hangerCode) {
        if (TextUtils.isEmpty(hangerCode)) {
            Toast.makeText(getActivity(), getHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCodeLength() > 0 && hangerCode.length() != getCodeLength()) {
            Toast.makeText(getActivity(), "请输入" + getCodeLength() + "位牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (submitOnClick != null) {
            submitOnClick.back(null, type, hangerCode);
        }
    }

    /**
     * Takes a code that came from elsewhere (an NFC hanger tag): shows it and hands it on as if it
     * had been entered.
     */
    public void reuse(String region, int hangerType, String hangerCode) {
        if (edit_sign_code != null) {
            edit_sign_code.setText(hangerCode);
        }
        if (submitOnClick != null) {
            submitOnClick.back(region, hangerType, hangerCode);
        }
    }

    public void setSubmitOnClick(SubmitOnClick submitOnClick) {
        this.submitOnClick = submitOnClick;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }
}
