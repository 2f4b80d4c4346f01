/*
 * A dialog for spending coupons from one of several cards: it shows the selected card's name and
 * count and lets the user choose how many coupons to use. The card list given to the
 * three-argument constructor must have at least one entry, because init starts from element 0;
 * when there are more, tapping the card row opens a DialogUtils picker that replaces cardInfo. The
 * minus and plus buttons keep the count between 1 and cardInfo.getNum(). OK joins that many ids
 * from the card's id list into a comma-separated string for submitClick, so the listener must be
 * set before OK is tapped. cardInfo is shared by selectCard, the plus button, the picker callback
 * and OK.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.CardInfo;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ValueBean;
import com.gallerel.xiyijiang.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeDeductionDialog extends Dialog {
    private OnClickListener onClickListener;
    /**
     * Element order matters: positions here are the ids that the picker returns.
     */
    private List<CardInfo> cardInfos;
    /**
     * The card currently shown; it starts as element 0 and is replaced by the picker's choice.
     */
    private CardInfo cardInfo;

    /**
     * Used as the context of the card picker dialog.
     */
    private Activity context;

    private TextView vipCardCouponName, vipCardCouponNum;
    private ImageView vipCardCouponMore;

    /**
     * Filled only when there is more than one card, with index strings as ids; for example, three
     * cards give ids "0", "1" and "2" with each card's name.
     */
    private List<ValueBean> valueBeans = new ArrayList<>();

    public TimeDeductionDialog(Context context) {
        super(context);
    }

    public TimeDeductionDialog(Activity context, int theme, List<CardInfo> couponStaffs) {
        super(context, theme);
        this.context = context;
        this.cardInfos = couponStaffs;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_deduction);
        // A transparent background with full width and wrapped height; no gravity is set here, so
        // the theme decides the position.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT; //创建dialog的高
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT; //创建dialog的宽
        init();
    }

    private void init() {
        vipCardCouponName = findViewById(R.id.vipCardCouponName);
        vipCardCouponNum = findViewById(R.id.vipCardCouponNum);
        vipCardCouponMore = findViewById(R.id.vipCardCouponMore);

        final ImageView img_sub_dialog = findViewById(R.id.img_sub_dialog);
        final ImageView img_add_dialog = findViewById(R.id.img_add_dialog);
        final EditText edt_dialog = findViewById(R.id.edt_dialog);

        // An empty list throws here.
        cardInfo = cardInfos.get(0);
        // The more arrow and picker entries exist only for two or more cards.
        if (cardInfos.size() > 1) {
            vipCardCouponMore.setVisibility(View.VISIBLE);
            for (int i = 0; i < cardInfos.size(); i++) {
                valueBeans.add(new ValueBean(i + "", cardInfos.get(i).getName()));
            }
        }

        // Shows the first card's name and its count as, for example, "x5".
        selectCard();

        img_sub_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field without an integer is left as it is. The count never goes below 1.
                Integer edtNum = typedCount(edt_dialog);
                if (edtNum == null) {
                    return;
                }
                if (edtNum > 1) {
                    edtNum--;
                    edt_dialog.setText(edtNum + "");
                }
            }
        });

        img_add_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer edtNum = typedCount(edt_dialog);
                if (edtNum == null) {
                    return;
                }
                // Tapping plus stops at the card's getNum(); for example, with num 5 a field
                // holding 5 stays at 5. Text typed by hand is not bounded here.
                if (edtNum < cardInfo.getNum()) {
                    edtNum++;
                    edt_dialog.setText(edtNum + "");
                }
            }
        });

        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer edtNum = typedCount(edt_dialog);
                if (edtNum == null) {
                    return;
                }
                // OK is bounded by the size of the id list, not by getNum().
                List<String> vipCardCouponIdList = cardInfo.getVipCardCouponIdList();
                // A count above the card's ids is lowered to their number in the field, and nothing
                // is sent until OK is tapped again.
                if (edtNum > vipCardCouponIdList.size()) {
                    edt_dialog.setText(vipCardCouponIdList.size() + "");
                    return;
                }
                StringBuffer stringBuffer = new StringBuffer();
                // Joins the first edtNum ids with no trailing comma. For example, edtNum 3 with
                // ids a,b,c,d gives "a,b,c".
                for (int i = 0; i < edtNum; i++) {
                    if (i == edtNum - 1){
                        stringBuffer.append(vipCardCouponIdList.get(i));
                    }else {
                        stringBuffer.append(vipCardCouponIdList.get(i));
                        stringBuffer.append(",");
                    }
                }
                // The listener gets the joined ids before the dialog closes.
                onClickListener.submitClick(stringBuffer.toString());
                dismiss();
            }
        });

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.vipCardCouponLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single card, tapping the row does nothing.
                if (cardInfos.size() > 1) {
                    DialogUtils.showDataBeanListDialog(context, valueBeans, "选择扣次优惠券", new DialogUtils.MyDialogIdInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog dialog, int id) {
                            dialog.dismiss();
                            // The picker id is used directly as an index into cardInfos, matching
                            // the index strings stored in valueBeans.
                            cardInfo = cardInfos.get(id);
                            selectCard();
                            Integer typed = typedCount(edt_dialog);
                            // After switching cards, a typed count above the new card's getNum()
                            // is lowered to it; an empty or non-numeric field is left alone.
                            if (typed != null && typed > cardInfo.getNum()) {
                                edt_dialog.setText(cardInfo.getNum() + "");
                            }
                        }
                    });
                }
            }
        });

        // Not cancelable, so only OK or cancel closes the dialog.
        this.setCancelable(false);
    }

    /** The count typed in the field, or null when it holds no integer. */
    private static Integer typedCount(EditText field) {
        try {
            // "12" gives 12, while an empty field or "1.5" throws NumberFormatException and yields
            // null.
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Refreshes the name and the "x" count from the current cardInfo; the typed count is not
     * changed here.
     */
    private void selectCard() {
        vipCardCouponName.setText(cardInfo.getName());
        int num = cardInfo.getNum();
        vipCardCouponNum.setText("x" + num);
    }

    public interface OnClickListener {
        /**
         * Receives the chosen ids joined with commas, for example "a,b,c".
         */
        void submitClick(String unionVipCardCouponId);
    }
}
