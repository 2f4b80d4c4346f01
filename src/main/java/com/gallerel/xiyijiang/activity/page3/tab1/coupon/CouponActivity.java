/*
 * Shows the details of one coupon passed in the launching intent as a serialized bean. initView
 * looks up the views and sets a click handler, and initData reads the bean into the coupon field
 * and fills the views, hiding rows whose values are absent or not positive. The coupon type code
 * picks the labels and the value text. The click handler opens a service list dialog from the same
 * coupon field, so it relies on initData having stored the bean before any click.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.coupon;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.dialog.ServiceListDialog;

import java.text.NumberFormat;
import java.util.List;

public class CouponActivity extends BaseActivity {
    private TextView typeLabel, nameText, descText, dateText, detailNameText, detailDescText, qtypeText, valueText, detailDateText, conditionText,maxNameText,
            restrictionsText, frequencyText, startUseFeeText;
    private LinearLayout couponTabLayout,scopeLayout,frequencyLayout,startUseFeeLayout;
    /**
     * Set only in initData from the intent extra; the scope click handler reads it later.
     */
    private CouponsBean coupon;

    @Override
    public void initView() {
        setTitleText("优惠券详情");
        typeLabel = (TextView) findViewById(R.id.tv_lname);
        nameText = (TextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        dateText = (TextView) findViewById(R.id.tv_date);
        detailNameText = (TextView) findViewById(R.id.tv_d_name);
        detailDescText = (TextView) findViewById(R.id.tv_d_desc);
        qtypeText = (TextView) findViewById(R.id.tv_qtype);
        valueText = (TextView) findViewById(R.id.tv_qdata);
        couponTabLayout = (LinearLayout) findViewById(R.id.ll_coupontab);
        detailDateText = (TextView) findViewById(R.id.tv_d_date);
        conditionText = (TextView) findViewById(R.id.tv_startuseFee);
        maxNameText = (TextView) findViewById(R.id.tv_maxname);
        startUseFeeLayout = (LinearLayout) findViewById(R.id.ll_startUseFee);
        startUseFeeText = (TextView) findViewById(R.id.tv_startUseFee);
        frequencyLayout = (LinearLayout) findViewById(R.id.ll_frequency);
        frequencyText = (TextView) findViewById(R.id.tv_frequency);
        scopeLayout = (LinearLayout) findViewById(R.id.ll_scope);
        scopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // coupon is read when the click happens, so the dialog gets the service list
                // stored by initData, not a value captured when the listener was built.
                ServiceListDialog dialog = new ServiceListDialog(CouponActivity.this,R.style.myDialogTheme,coupon.getAvailableService());
                dialog.show();
            }
        });
        restrictionsText = (TextView) findViewById(R.id.tv_restrictions);
    }

    @Override
    public void initData() {
        // Looked up by the key "CouponsBean"; every later step reads from this bean.
        coupon = (CouponsBean) getIntent().getSerializableExtra("CouponsBean");
        long startUseFee = coupon.getStartUseFee();
        // Zero or negative means there is no minimum spend, so the row is hidden.
        if(startUseFee>0){
            //显示起用金额
            startUseFeeLayout.setVisibility(View.VISIBLE);
            // If formatting throws, the row stays visible with whatever text the layout already
            // held.
            try {
                startUseFeeText.setText(MoneyUtils.formatFee(startUseFee));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            startUseFeeLayout.setVisibility(View.GONE);
        }
        // Hidden by default; only the discount, cash and special-price branches below show it
        // again, and only when startUseFee is positive.
        conditionText.setVisibility(View.GONE);
        if(coupon.getLimitCount()>0){
            frequencyLayout.setVisibility(View.VISIBLE);
            frequencyText.setText(coupon.getLimitCount()+"");
        }else{
            frequencyLayout.setVisibility(View.GONE);
            // Both the row and its text are hidden when there is no positive use limit.
            frequencyText.setVisibility(View.GONE);
        }
        // A non-null list shows the row even if the list is empty; tapping the row opens the
        // service dialog.
        if(coupon.getAvailableService()!=null){
            scopeLayout.setVisibility(View.VISIBLE);
        }else{
            scopeLayout.setVisibility(View.GONE);
        }
        // Both start as the coupon name; the type 3 branch later puts the fee in nameText and a
        // fixed label in qtypeText.
        qtypeText.setText(coupon.getName());
        nameText.setText(coupon.getName());
        List<String> cardName = coupon.getCardName();
        // With card names, for example [A, B] joined by commas, the text says the coupon stacks
        // with A,B; with a null or empty list it says it cannot be combined with a membership
        // card.
        if (cardName != null && cardName.size() > 0) {
            String joinText = DateUtils.join(cardName,",");
            restrictionsText.setText("与"+joinText+"叠加使用");
        } else {
            restrictionsText.setText("不与会员卡组合使用");
        }

        // Type codes 5, 1, 4, 2 and 3 each set their own labels; any other code leaves those views
        // and the tab row as the layout or earlier steps left them.
        if (coupon.getType() == 5) {
            // 折扣
            detailNameText.setText("折扣券");
            typeLabel.setText("折\n扣\n券");
            NumberFormat f = NumberFormat.getInstance();
            couponTabLayout.setVisibility(View.VISIBLE);
            // discount is in hundredths: 85 shows 0.85 here and 8.5折 below, since 85 / 10 = 8.5;
            // 80 gives 0.8 and 8折, because NumberFormat drops trailing zeros.
            valueText.setText(f.format((double) coupon.getDiscount() / (double) 100));
            maxNameText.setText(f.format((double) coupon.getDiscount() / 10d) + "折");
            if(startUseFee>0){
                try {
                    conditionText.setVisibility(View.VISIBLE);
                    conditionText.setText("满" + MoneyUtils.formatFee(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (coupon.getType() == 1) {
            // 现金券
            detailNameText.setText("现金券");
            typeLabel.setText("现\n金\n券");
            couponTabLayout.setVisibility(View.VISIBLE);
            try {
                valueText.setText(MoneyUtils.formatFee(coupon.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SpannableString ss=new SpannableString(MoneyUtils.formatFee(coupon.getFee()) + "元");
                RelativeSizeSpan relativeSizeSpan_mul = new RelativeSizeSpan(0.6f);
                // The span covers only the last character, the 元 suffix, and draws it at 60% of
                // the text size.
                ss.setSpan(relativeSizeSpan_mul, ss.length()-1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                maxNameText.setText(ss);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(startUseFee>0){
                try {
                    conditionText.setVisibility(View.VISIBLE);
                    conditionText.setText("满"+MoneyUtils.formatFee(startUseFee)+"元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (coupon.getType() == 4) {
            // 免费上门
            maxNameText.setText("免费\n上门");
            detailNameText.setText("免费上门券");
            typeLabel.setText("免\n配\n送");
            // Types 4 and 2 carry no amount, so the value row is hidden and only fixed labels are
            // shown.
            couponTabLayout.setVisibility(View.GONE);

        } else if (coupon.getType() == 2) {
            // 单品免单
            maxNameText.setText("单品\n免单");
            detailNameText.setText("单品免单券");
            typeLabel.setText("单\n品\n免\n单\n券");
            couponTabLayout.setVisibility(View.GONE);

        } else if (coupon.getType() == 3) {
            // 特价券
            maxNameText.setText("特价券");
            detailNameText.setText("特价券");
            try {
                nameText.setText(MoneyUtils.formatFee(coupon.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(startUseFee>0){
                try {
                    conditionText.setVisibility(View.VISIBLE);
                    conditionText.setText("满" + MoneyUtils.formatFee(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            typeLabel.setText("特\n价\n券");

            couponTabLayout.setVisibility(View.VISIBLE);
            // In this branch nameText shows the fee instead of the name, and the value row is
            // relabeled as the coupon amount.
            qtypeText.setText("券金额");
            try {
                valueText.setText(MoneyUtils.formatFee(coupon.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        descText.setText(coupon.getDesc());
        detailDescText.setText(coupon.getDesc());
        // A null createTime or endTime, or a formatting error, lands in the catch, which puts the
        // same error message in both date views.
        try {
            detailDateText.setText(
                    DateUtils.formatDate(coupon.getCreateTime().get$date()) + "～" + DateUtils.formatDate(coupon.getEndTime().get$date()));
            dateText.setText(DateUtils.formatDate(coupon.getCreateTime().get$date()) + "～"
                    + DateUtils.formatDate(coupon.getEndTime().get$date()));
        } catch (Exception e) {
            detailDateText.setText("数据解析异常");
            dateText.setText("数据解析异常");
        }

    }

    /**
     * Supplies the layout whose view ids initView looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }

}
