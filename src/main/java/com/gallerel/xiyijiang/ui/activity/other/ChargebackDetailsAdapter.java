/*
 * Shows the coupons returned with a cancelled order as cards in a RecyclerView. onCreateViewHolder
 * inflates one card layout, and MyViewHolder caches its six text views. onBindViewHolder fills the
 * name, description and validity dates for every row, and picks the left label, main figure and
 * optional spending threshold from the coupon's type code (1 to 5). The list is kept by reference
 * and read on every bind and count.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.CancelDocInfo;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;

import java.text.NumberFormat;
import java.util.List;

public class ChargebackDetailsAdapter extends RecyclerView.Adapter<ChargebackDetailsAdapter.MyViewHolder> {
    /**
     * Given by the activity and held as is. getItemCount calls size() on it, so it must not be
     * null.
     */
    List<CancelDocInfo.CouponDocsBean> data = null;

    public ChargebackDetailsAdapter(List<CancelDocInfo.CouponDocsBean> data) {

        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_chargeback_detail_coupon, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Read once per bind. Only the branches for types 5, 1 and 3 use it, for the "满…元可用"
        // threshold line.
        Long startuseFee = data.get(position).getStartUseFee();
        // Hidden first because holders are recycled: a card that showed a threshold for an earlier
        // coupon would keep it. Only the threshold branches make it visible again.
        holder.tv_startuseFee.setVisibility(View.GONE);
        holder.tv_name.setText(data.get(position).getName());
        if (data.get(position).getType() == 5) {//打折券
            holder.tv_lname.setText("折\n扣\n券");
            NumberFormat nf = NumberFormat.getInstance();
            // The discount is divided by 10.0 and formatted with the default-locale NumberFormat.
            // 85 gives "8.5折", and 80 gives "8折" because the trailing zero is dropped.
            holder.tv_maxname.setText(nf.format(data.get(position).getDiscount() / 10.0) + "折");
            if (startuseFee > 0) {
                try {
                    holder.tv_startuseFee.setVisibility(View.VISIBLE);
                    holder.tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startuseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (data.get(position).getType() == 1) {//现金券
            holder.tv_lname.setText("现\n金\n券");
            try {
                SpannableString spannableString = new SpannableString(AmountUtils.changeF2Y(data.get(position).getFee()) + "元");
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.6f);//0.6表示默认字体大小的60%
                // The span covers only the last character, the "元" unit, which is drawn at 60% of
                // the size of the amount before it.
                spannableString.setSpan(sizeSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_maxname.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startuseFee > 0) {
                try {
                    holder.tv_startuseFee.setVisibility(View.VISIBLE);
                    holder.tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startuseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (data.get(position).getType() == 4) {//免费上门券
            // Types 4 and 2 show fixed texts and never show a threshold line.
            holder.tv_maxname.setText("免费\n上门");
            holder.tv_lname.setText("免\n配\n送");
        } else if (data.get(position).getType() == 2) {//单品免单券
            holder.tv_maxname.setText("单品\n免单");
            holder.tv_lname.setText("单\n品\n免\n单\n券");
        } else if (data.get(position).getType() == 3) {//特价券
            holder.tv_maxname.setText("特价券");
            try {
                // For type 3 this overwrites the coupon name set above with the price, so the name
                // is not shown on these cards.
                holder.tv_name.setText(AmountUtils.changeF2Y(data.get(position).getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startuseFee > 0) {
                try {
                    holder.tv_startuseFee.setVisibility(View.VISIBLE);
                    holder.tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startuseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.tv_lname.setText("特\n价\n券");
        }
        holder.tv_desc.setText(data.get(position).getDesc());
        try {
            // If formatting either end date throws, the whole range is replaced by the parse-error
            // text.
            holder.tv_date.setText(ToolsUtils.getDataYMD(data.get(position).getStartTime()) + "～" +
                    ToolsUtils.getDataYMD(data.get(position).getEndTime()));
        } catch (Exception e) {
            holder.tv_date.setText("数据解析异常");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the card's views so that each bind skips the findViewById lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_startuseFee;
        private TextView tv_lname;
        private TextView tv_name;
        private TextView tv_maxname;
        private TextView tv_date;
        private TextView tv_desc;

        public MyViewHolder(View v) {
            super(v);
            tv_startuseFee = (TextView) v.findViewById(R.id.tv_startuseFee);
            tv_lname = (TextView) v.findViewById(R.id.tv_lname);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_maxname = (TextView) v.findViewById(R.id.tv_maxname);
            tv_desc = (TextView) v.findViewById(R.id.tv_desc);
        }
    }

}
