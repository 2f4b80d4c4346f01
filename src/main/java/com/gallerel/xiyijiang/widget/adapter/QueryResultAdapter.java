/*
 * Shows a list of clothes records as one-line text rows, each row showing either the reformatted
 * washing mark or the hanger code, depending on the mode chosen at construction. The list can be
 * appended to with addData or replaced with setNewData, and both redraw every row. A tap on a row
 * is passed to the listener registered through setOnItemClickListener, together with the row's
 * index.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;

import java.util.ArrayList;
import java.util.List;

public class QueryResultAdapter extends RecyclerView.Adapter<QueryResultAdapter.ItemViewHodler> {

    private Context context;

    private List<ClothesBean> queryResultList;

    private OnItemClickListener mOnItemClickListener;

    private int showType = 0;//0显示水洗码，其它显示衣架编码

    /**
     * The list is kept by reference, so later changes the caller makes to it appear on the next
     * redraw.
     */
    public QueryResultAdapter(Context context, List<ClothesBean> list,int showType) {
        this.context = context;
        queryResultList = list;
        this.showType=showType;
    }

    @Override
    public ItemViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_query_result, parent, false);
        ItemViewHodler holder = new ItemViewHodler(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(final ItemViewHodler holder, int position) {
        try{

            if(showType==0){
                String washingMark=queryResultList.get(position).getWashingMark();
                // Splits the washing mark into 5 characters, 1 character and the rest, e.g.
                // "12345678901" becomes "12345 6 78901". A null mark or one shorter than six
                // characters throws here and the catch logs it and clears this row's text.
                holder.queryResultName.setText(washingMark.substring(0,5)+" "+washingMark.substring(5,6)+" "+washingMark.substring(6));
            }else{
                holder.queryResultName.setText(queryResultList.get(position).getHangerCode());
            }

        }catch (Exception e){
            e.printStackTrace();
            holder.queryResultName.setText("");
        }
        
        // Each bind attaches a new listener, replacing the one from the row's previous binding.
        // The listener reports the row view and the position that this bind received.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClicked(holder.itemView,position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return queryResultList.size();
    }



    public void addData(List<ClothesBean> mlist)
    {
        // addData creates an empty list when none is held, so it can follow construction with a
        // null list. Items are appended, so adding the same items twice shows them twice.
        if(queryResultList==null){
            queryResultList= new ArrayList<>();
        }
        queryResultList.addAll(mlist);
        notifyDataSetChanged();
    }

    public void setNewData(List<ClothesBean> mlist)
    {
        // The given list replaces the held one by reference rather than being copied into it.
        queryResultList=mlist;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }


    /**
     * Looks up the row's single text view once, when the row is inflated, so binding does not
     * search the layout again.
     */
    class ItemViewHodler extends RecyclerView.ViewHolder {

        TextView queryResultName;


        public ItemViewHodler(View itemView) {
            super(itemView);
            queryResultName = itemView.findViewById(R.id.queryResultName);

        }
    }
}
