/*
 * Shows the service agreement and the privacy agreement in one screen, with two clickable labels
 * that swap the shared title and content views between them. onCreate wires the toolbar with a
 * back arrow that finishes the activity. It then binds the views, registers this class as the
 * click listener for both labels and loads the service text as the default.
 */
package com.gallerel.xiyijiang.ui.activity.page3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallerel.xiyijiang.R;

public class AgreementTwoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_agreement_title;
    private TextView tv_agreement_content;
    private TextView tv_sevice_agreement;
    private TextView tv_privacy_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_two);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, or the action bar lookups below
        // would not see this toolbar.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar's own title is hidden, so the only visible headings are the text
            // views set in initData and onClick.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_agreement_title = (TextView) findViewById(R.id.tv_agreement_title);
        tv_agreement_content = (TextView) findViewById(R.id.tv_agreement_content);
        tv_sevice_agreement = (TextView)findViewById(R.id.tv_sevice_agreement);
        tv_sevice_agreement.setOnClickListener(this);
        tv_privacy_agreement = (TextView) findViewById(R.id.tv_privacy_agreement);
        tv_privacy_agreement.setOnClickListener(this);
        // Runs last, because it writes into tv_agreement_title and tv_agreement_content, which are
        // only assigned just above.
        initData();

    }

    /**
     * Loads the same strings as the service-label branch of onClick, so the screen opens as if
     * that label had been tapped.
     */
    public void initData() {
            tv_agreement_title.setText(getString(R.string.agreement_agreement_little_title));
            tv_agreement_content.setText(getString(R.string.agreement_agreement));
    }


    @Override
    public void onClick(View view) {
        // Any other view id falls through without a matching case and leaves the current text
        // unchanged.
        switch (view.getId()){
            case R.id.tv_sevice_agreement:
                tv_agreement_title.setText(getString(R.string.agreement_agreement_little_title));
                tv_agreement_content.setText(getString(R.string.agreement_agreement));
                break;
            case R.id.tv_privacy_agreement:
                tv_agreement_title.setText(getString(R.string.agreement_privacy_little_title));
                tv_agreement_content.setText(getString(R.string.agreement_privacy));
                break;
        }
    }
}
