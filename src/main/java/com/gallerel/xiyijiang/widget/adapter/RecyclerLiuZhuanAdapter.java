/*
 * Renders log entries as a vertical timeline with one row per entry: a status label followed by
 * the creation time, plus an optional worker line. The label is chosen from the entry type, and
 * for types 4 and 5 also from the status passed to the constructor, where 24 selects different
 * wording. Connector lines above and below each dot are hidden at the ends, so the timeline starts
 * at the first row and stops at the last.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.LogsBean;

import java.util.List;

public class RecyclerLiuZhuanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<LogsBean> mDatas;
    /**
     * Status code from the caller. Only the value 24 is tested, and only in the type 4 and type 5
     * cases.
     */
    private int mStuat=0;
    public RecyclerLiuZhuanAdapter(Context context, List<LogsBean> datas,int stuat) {
        this.mContext = context;
        this.mDatas=datas;
        this.mStuat=stuat;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_liu_zhuan_dialog_utils, parent, false);
        return new NormalHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final  NormalHolder normalHolder= (NormalHolder) holder;
        // Each case prefixes the entry's creation time with a fixed label; for example, type 2
        // shows the label for store cleaning started, then the time. Types outside 0 to 9 set no
        // text at all.
        switch (mDatas.get(position).getType()){
            case 0:
                normalHolder.tv_time.setText("代收点待确认:"+mDatas.get(position).getCreateTime());
                break;
            case 1:
                normalHolder.tv_time.setText("代收点收鞋开单:"+mDatas.get(position).getCreateTime());
                break;
            case 2:
                normalHolder.tv_time.setText("门店开始清洗:"+mDatas.get(position).getCreateTime());
                break;
            case 3:
                normalHolder.tv_time.setText("代收点收到洗好衣物:"+mDatas.get(position).getCreateTime());
                break;
            case 4:
                if(mStuat==24){
                    normalHolder.tv_time.setText("订单完成:"+mDatas.get(position).getCreateTime());
                }else{
                    normalHolder.tv_time.setText("顾客签收:"+mDatas.get(position).getCreateTime());
                }

                break;
            case 5:
                if(mStuat==24){
                    normalHolder.tv_time.setText("店铺已拒收并退款:"+mDatas.get(position).getCreateTime());
                }else{
                    normalHolder.tv_time.setText("待入库:"+mDatas.get(position).getCreateTime());
                }

                break;
            case 6:
                normalHolder.tv_time.setText("店铺已洗好:"+mDatas.get(position).getCreateTime());
                break;
            case 7:
                normalHolder.tv_time.setText("店铺开始送件:"+mDatas.get(position).getCreateTime());
                break;
            case 8:
                normalHolder.tv_time.setText("顾客已取件:"+mDatas.get(position).getCreateTime());
                break;

            case 9:
                normalHolder.tv_time.setText("代收点收到退回衣物:"+mDatas.get(position).getCreateTime());
                break;
            default:
                break;

        }

        // The worker line reads name(phone). When the entry has no worker, the line is set to
        // GONE, so the row shrinks instead of leaving a blank gap.
        if(mDatas.get(position).getWorker()!=null){
            normalHolder.tv_name.setText(mDatas.get(position).getWorker().getWorkerName()+"("+mDatas.get(position).getWorker().getWorkerPhone()+")");
            normalHolder.tv_name.setVisibility(View.VISIBLE);
        }else{
            normalHolder.tv_name.setVisibility(View.GONE);
        }
        // The line below the dot is hidden on the last row, so the timeline does not run past the
        // final entry.
        if(position==mDatas.size()-1){
            normalHolder.line.setVisibility(View.GONE);
        }else{
            normalHolder.line.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the first row's spacing equal to the others while
        // showing no line above its dot.
        if(position==0){
            normalHolder.line_head.setVisibility(View.INVISIBLE);
        }else{
            normalHolder.line_head.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_name;
        public View line;
        public View line_head;
        public NormalHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_name=(TextView) itemView.findViewById(R.id.tv_name);
            line=itemView.findViewById(R.id.line);
            line_head=itemView.findViewById(R.id.line_head);

        }
    }

}
