/*
 * Shows one of two agreement texts, the service agreement or the privacy agreement, chosen by the
 * int extra "agreementId". It fills the toolbar title, a heading and a body from string resources.
 */
package com.gallerel.xiyijiang.ui.activity.page3;

import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
    private TextView tv_agreement_title;
    private TextView tv_agreement_content;
    private int agreementId;


    @Override
    public void initUI() {
        tv_agreement_title = (TextView) findViewById(R.id.tv_agreement_title);
        tv_agreement_content = (TextView) findViewById(R.id.tv_agreement_content);
    }

    @Override
    public void initData() {
        // The default of 0 makes a missing extra show the service agreement. Any non-zero value,
        // not only one specific id, selects the privacy texts. This method relies on the views
        // bound in initUI.
        agreementId = getIntent().getIntExtra("agreementId", 0);
        if (agreementId == 0) {
            setToolBarTitle(getString(R.string.agreement_title_agreement));
            tv_agreement_title.setText(getString(R.string.agreement_agreement_little_title));
            tv_agreement_content.setText(getString(R.string.agreement_agreement));
        } else {
            setToolBarTitle(getString(R.string.agreement_title_privacy));
            tv_agreement_title.setText(getString(R.string.agreement_privacy_little_title));
            tv_agreement_content.setText(getString(R.string.agreement_privacy));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
