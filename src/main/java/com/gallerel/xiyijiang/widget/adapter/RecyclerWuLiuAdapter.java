/*
 * Renders logistics entries as a timeline in which consecutive entries of the same type are
 * grouped under one heading. Each row compares its type with the row before it: a new type gets
 * the large marker and the title, and a repeat gets the small marker and no title. The first row
 * gets the sign-off marker instead when its type is 4. Every row also shows the remark and the
 * time, formatted as yyyy-MM-dd HH:mm:ss.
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
import com.gallerel.xiyijiang.bean.WLListDetialBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecyclerWuLiuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<WLListDetialBean> mDatas;
    public RecyclerWuLiuAdapter(Context context, List<WLListDetialBean> datas) {
        this.mContext = context;
        this.mDatas=datas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_item, parent, false);
        return new NormalHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final  NormalHolder normalHolder= (NormalHolder) holder;
        int type=mDatas.get(position).getType();
        // Example: for types [4, 4, 2], row 0 shows the type-4 marker and title, row 1 shows the
        // small marker without a title, and row 2 shows the large marker with its title.
        if(position==0){
            if(type==4){
                normalHolder.iv_qianshou.setVisibility(View.VISIBLE);
                normalHolder.iv_big.setVisibility(View.GONE);
                normalHolder.iv_small.setVisibility(View.GONE);
            }else{
                normalHolder.iv_qianshou.setVisibility(View.GONE);
                normalHolder.iv_big.setVisibility(View.VISIBLE);
                normalHolder.iv_small.setVisibility(View.GONE);
            }

            normalHolder.tv_status.setVisibility(View.VISIBLE);
        }else{
            // Only the immediately preceding entry is compared, so a type that reappears after a
            // different one starts a new heading.
            if(mDatas.get(position-1).getType()==mDatas.get(position).getType()){
                normalHolder.iv_small.setVisibility(View.VISIBLE);
                normalHolder.iv_big.setVisibility(View.GONE);
                normalHolder.iv_qianshou.setVisibility(View.GONE);
                normalHolder.tv_status.setVisibility(View.GONE);

            }else{
                normalHolder.iv_small.setVisibility(View.GONE);
                normalHolder.iv_big.setVisibility(View.VISIBLE);
                normalHolder.iv_qianshou.setVisibility(View.GONE);
                normalHolder.tv_status.setVisibility(View.VISIBLE);
            }

        }
        if(position== mDatas.size()-1){
            // INVISIBLE keeps the last row's layout space while hiding the line that would lead to
            // a further entry.
            normalHolder.line.setVisibility(View.INVISIBLE);
        }else{
            normalHolder.line.setVisibility(View.VISIBLE);
        }

        normalHolder.tv_name.setText(mDatas.get(position).getRemark());
        // A formatter is built on each bind. SimpleDateFormat.format accepts a Date, or a Number
        // taken as milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(mDatas.get(position).getTime());
        normalHolder.tv_time.setText(time);
        normalHolder.tv_status.setText(mDatas.get(position).getTitle());

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_status;
        public ImageView iv_qianshou;
        public ImageView iv_big;
        public ImageView iv_small;
        public View line;
        public NormalHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_name=(TextView) itemView.findViewById(R.id.tv_name);
            tv_status=(TextView) itemView.findViewById(R.id.tv_status);
            iv_qianshou=(ImageView) itemView.findViewById(R.id.iv_qianshou);
            iv_big=(ImageView) itemView.findViewById(R.id.iv_big);
            iv_small=(ImageView) itemView.findViewById(R.id.iv_small);
            line=itemView.findViewById(R.id.line);

        }
    }

}
