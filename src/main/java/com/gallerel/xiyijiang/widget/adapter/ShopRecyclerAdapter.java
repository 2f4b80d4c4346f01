/*
 * Lists shop names as a single-choice list in which selectShopPosition marks the chosen row,
 * starting from the constructor's position, with -1 meaning nothing chosen. Tapping a row selects
 * it, or clears the selection if that row was already chosen, then rebinds every row so only the
 * chosen one gets the blue outline. The owner reads the result through getSelectShopPosition.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;

public class ShopRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private String[] mDatas;
    /**
     * Any value outside 0 to length-1, such as -1, leaves every row gray.
     */
    private int selectShopPosition;

    public ShopRecyclerAdapter(Context mContext, String[] datas, int position) {
        this.mContext = mContext;
        this.mDatas = datas;
        selectShopPosition = position;
    }


    public int getSelectShopPosition() {
        return selectShopPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normal = LayoutInflater.from(mContext).inflate(R.layout.item_shop_dialog_utils, parent, false);
        return new NormalHolder(normal);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalHolder normalHolder = (NormalHolder) holder;
        normalHolder.mTV.setText(mDatas[position]);
        // 设置item的tag，这样才可以实现点击事件传参
        normalHolder.itemView.setTag(position);
        // The tag holds the bind-time position that the click handler compares with
        // selectShopPosition. Example: rows 0 to 2 with 1 chosen; tapping row 1 gives -1, then
        // tapping row 2 gives 2.
        normalHolder.itemView.setTag(position);
        if (selectShopPosition == position) {
            normalHolder.itemView.setBackgroundResource(R.drawable.bg_blue_stoke_r10);
        } else {
            normalHolder.itemView.setBackgroundResource(R.drawable.bg_gray_stoke_r10);
        }
        normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Integer) (normalHolder.itemView.getTag()) == selectShopPosition) {
                    // 再次点击已选中的项时取消选择，设为-1
                    selectShopPosition = -1;
                } else {
                    selectShopPosition = (Integer) (normalHolder.itemView.getTag());
                }
                // A full refresh is needed because both the old and the new chosen row change
                // background.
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

        public NormalHolder(View itemView) {
            super(itemView);
            mTV = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
