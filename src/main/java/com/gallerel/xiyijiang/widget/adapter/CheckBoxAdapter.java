/*
 * Lists arrears records through a BaseAdapter, each row showing an order label, a signed amount, a
 * date, optional washing mark numbers and a check box. getView reuses row views through the
 * ViewHolder kept in the row's tag, and fills every field on each call so a reused row shows only
 * the current record. The checked state lives in each ArrearsBean.ListBean, not in the view. A tap
 * flips the bean's flag, runs the CustomCheckBoxChanged callback given by the caller, then redraws
 * the list from the beans.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ArrearsBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsTwoActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;

import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<ArrearsBean.ListBean> list;
    private Context context;
    private ArrearsTwoActivity.CustomCheckBoxChanged customCheckBoxChanged;

    public CheckBoxAdapter(Context context,List<ArrearsBean.ListBean> list,ArrearsTwoActivity.CustomCheckBoxChanged customCheckBoxChanged) {
        this.context = context;
        this.list = list;
        this.customCheckBoxChanged=customCheckBoxChanged;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // views are looked up once and cached in a ViewHolder; otherwise the cached holder is
        // taken back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_arrears_checkbox,null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvwashingMarks = (TextView)convertView.findViewById(R.id.tvwashingMarks);
            holder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ArrearsBean.ListBean listBean = list.get(position);

        //订单洗衣编号
        List<String> washingMarksList = listBean.getWashingMarks();
        // Marks are joined with a comma between neighbours and none at the end, so ["A1", "B2",
        // "C3"] gives "A1,B2,C3". A null or empty list hides the line instead.
        if (washingMarksList != null && washingMarksList.size() >0){
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < washingMarksList.size(); i++) {
                if (i != (washingMarksList.size() - 1)){
                    stringBuffer.append(washingMarksList.get(i) + ",");
                }else {
                    stringBuffer.append(washingMarksList.get(i));
                }
            }
            holder.tvwashingMarks.setText("水洗唛编号：" + stringBuffer.toString());
            holder.tvwashingMarks.setVisibility(View.VISIBLE);
        }else {
            holder.tvwashingMarks.setVisibility(View.GONE);
        }

        //名称
        if (listBean.getType()==3){
            holder.tv_name.setText("订单：不详");
            // Any exception while converting or formatting the fee is caught and printed, so the
            // row keeps the colour just set but its price text is not updated.
            try {
                holder.tv_price.setTextColor(context.getResources().getColor(R.color.color_title));
                holder.tv_price.setText("-"+AmountUtils.changeF2YAndZero(Long.valueOf(listBean.getDebtFee())));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (listBean.getType()==1){
            String orderNo = listBean.getOrderNo();
            if (orderNo!=null){
                holder.tv_name.setText("订单："+orderNo);
            }else {
                holder.tv_name.setText("订单：未知");
            }
            try {
                holder.tv_price.setTextColor(context.getResources().getColor(R.color.color_title));
                holder.tv_price.setText("- "+AmountUtils.changeF2YAndZero(Long.valueOf(listBean.getDebtFee())));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (listBean.getType()==2){
            holder.tv_name.setText("销账");
            try {
                holder.tv_price.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.tv_price.setText("+ "+AmountUtils.changeF2YAndZero(Long.valueOf(listBean.getWriteOffFee())));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(listBean.getType()==4){
            String orderNo = listBean.getOrderNo();
            holder.tv_name.setText("挂账+（订单："+orderNo+"）");
            if (orderNo!=null){
                holder.tv_name.setText("挂账+（订单："+orderNo+"）");
            }else {
                holder.tv_name.setText("挂账+（订单：未知）");
            }

            try {
                holder.tv_price.setTextColor(context.getResources().getColor(R.color.color_title));
                holder.tv_price.setText("- "+AmountUtils.changeF2YAndZero(Long.valueOf(listBean.getDebtFee())));
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            holder.tv_name.setText("其他");
            holder.tv_price.setText("");
        }

        //时间
        CreateTimeBean createTime = listBean.getCreateTime();
        // Without a create time the date is cleared, so a reused row does not keep an earlier
        // record's date.
        if (createTime!=null){
            long date = createTime.get$date();
            String data = ToolsUtils.getData(date);
            holder.tv_date.setText(data);
        }else {
            holder.tv_date.setText("");
        }

        // The box is set from the bean on every call, since a reused view would otherwise keep the
        // previous row's state.
        boolean check = list.get(position).isCheck();
        if (check) {
            holder.itemCheckBox.setChecked(true);
        } else {
            holder.itemCheckBox.setChecked(false);
        }

        final ViewHolder finalHolder = holder;
        // The current position is tagged on the box and read back at click time to find which bean
        // to flip.
        holder.itemCheckBox.setTag(position);
        holder.itemCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) finalHolder.itemCheckBox.getTag();
                boolean check = list.get(pos).isCheck();
                if (check) {
                    list.get(pos).setCheck(false);
                } else {
                    list.get(pos).setCheck(true);
                }
                // The callback runs after the bean is flipped, so a bean going from unchecked to
                // checked is already checked when the callback runs. notifyDataSetChanged then
                // redraws the boxes from the beans.
                customCheckBoxChanged.customCheckBoxChanged();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the five views looked up in one inflated row, so getView does not search for them
     * again when the row is reused.
     */
    public class ViewHolder {
        TextView tv_name;
        TextView tv_date;
        TextView tv_price;
        TextView tvwashingMarks;
        CheckBox itemCheckBox;
    }
}
