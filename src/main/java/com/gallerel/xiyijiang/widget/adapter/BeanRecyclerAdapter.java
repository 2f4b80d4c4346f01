/*
 * Shows a single-choice list of beans in a RecyclerView, each row a text label and a selection
 * icon. onBindViewHolder picks the label from the item's runtime type. Tapping either the row or
 * its icon stores that row's position in selectPosition and redraws every row, so only the row at
 * that position shows the selected icon. Callers read the choice back through getSelectPosition.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.ValueBean;

import java.util.List;

public class BeanRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<T> mDatas;
    /**
     * Position of the chosen row; a value that matches no position, such as -1, leaves every row
     * showing the unselected icon.
     */
    private int selectPosition;


    /**
     * BeanRecyclerAdapter constructor
     */
    public BeanRecyclerAdapter(Context context,  List<T> beans, int select) {
        mContext = context;
        mDatas = beans;
        selectPosition = select;

    }

    /**
     * 得到设置的当前选择位置
     */
    public int getSelectPosition(){
        // Returns the constructor's value until a row is tapped, and the last tapped position
        // after that.
        return selectPosition;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {;
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_utils, parent, false);
        NormalHolder holder = new NormalHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalHolder normalHolder = (NormalHolder) holder;
        // Each branch casts to one of four bean types and fills the label from it; an item of any
        // other type gets no text from this method.
        if (mDatas.get(position) instanceof AreaBean.ListBean){
            AreaBean.ListBean listBean  = (AreaBean.ListBean)mDatas.get(position);
            normalHolder.mTV.setText("" +listBean.getName());
        }else if (mDatas.get(position) instanceof HandleCardBean){
            HandleCardBean handleCardBean = (HandleCardBean) mDatas.get(position);
            normalHolder.mTV.setText("" +handleCardBean.getPickerViewText());
        }else if (mDatas.get(position) instanceof DiscountBean){
            DiscountBean discountBean = (DiscountBean) mDatas.get(position);
            normalHolder.mTV.setText("折扣率" +(int)discountBean.getDiscount());
        }else if (mDatas.get(position) instanceof ValueBean){
            ValueBean valueBean = (ValueBean) mDatas.get(position);
            normalHolder.mTV.setText(valueBean.getName());
        }


        // The position is stored as a tag on both tap targets, and the click handlers below read
        // it back to learn which row was tapped.
        normalHolder.itemView.setTag(position);
        normalHolder.img_select.setTag(position);
        if (selectPosition == position){
            normalHolder.img_select.setImageResource(R.mipmap.shop_select_sure);
        }else {
            normalHolder.img_select.setImageResource(R.mipmap.member_no_select);
        }
        // A tap replaces selectPosition and calls notifyDataSetChanged, which rebinds every row.
        // For example, with rows 0 to 3 and row 1 selected, tapping row 3 redraws row 1 with the
        // unselected icon and row 3 with the selected one.
        normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = (int) normalHolder.itemView.getTag();
                notifyDataSetChanged();
            }
        });
        normalHolder.img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = (int) normalHolder.img_select.getTag();
                notifyDataSetChanged();
            }
        });



    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * NormalHolder
     */
    public class NormalHolder extends RecyclerView.ViewHolder {

        public TextView  mTV;
        public ImageView img_select;


        public NormalHolder(View itemView) {
            super(itemView);
            mTV = (TextView)itemView.findViewById(R.id.tv_name);
            img_select = (ImageView)itemView.findViewById(R.id.img_select);

        }
    }

}
