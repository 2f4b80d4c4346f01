/*
 * Shows an array of strings as a single-choice list: the row at selectPosition carries the
 * selected icon and every other row carries the unselected icon. Tapping a row, or its icon,
 * selects that row, or clears the selection to -1 if that row was already selected. All rows are
 * then redrawn so the previous choice loses its mark, and the caller reads the result through
 * getSelectPosition.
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

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private String[] mDatas;
    /**
     * Index of the chosen row, or -1 when nothing is chosen. The constructor value is used as
     * given, so a value outside the array marks no row.
     */
    private int selectPosition;

    public RecyclerAdapter(Context context, String[] datas,int selectPosi) {
        this.mContext = context;
        this.mDatas = datas;
        selectPosition=selectPosi;
    }

    public int getSelectPosition(){
        return selectPosition;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_utils, parent, false);
        return new NormalHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final  NormalHolder normalHolder= (NormalHolder) holder;
        normalHolder.mTV.setText(mDatas[position]);
        // The position is stored as a tag on both the row and the icon, so the click listeners
        // read the index from the tapped views.
        normalHolder.itemView.setTag(position);
        normalHolder.img_select.setTag(position);
        if(selectPosition==position){
            normalHolder.img_select.setImageResource(R.mipmap.shop_select_sure);
        }else{
            normalHolder.img_select.setImageResource(R.mipmap.member_no_select);
        }

        normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with row 2 selected, tapping row 2 sets -1 and tapping row 4 sets 4.
                if((int)normalHolder.itemView.getTag()==selectPosition){
                    selectPosition=-1;
                }else{
                    selectPosition=(int)normalHolder.img_select.getTag();
                }
                notifyDataSetChanged();
            }
        });
        normalHolder.img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((int)normalHolder.img_select.getTag()==selectPosition){
                    selectPosition=-1;
                }else{
                    selectPosition=(int)normalHolder.img_select.getTag();
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.length;
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        public TextView mTV;
        public ImageView img_select;
        public NormalHolder(View itemView) {
            super(itemView);
            mTV = (TextView) itemView.findViewById(R.id.tv_name);
            img_select=(ImageView) itemView.findViewById(R.id.img_select);

        }
    }

}
