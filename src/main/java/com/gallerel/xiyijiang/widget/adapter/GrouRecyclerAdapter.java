/*
 * Lists group names in a RecyclerView and reports a tapped row through a
 * DialogUtils.OnItemClickListener. The listener is handed to each holder when the holder is
 * created and kept there. So setOnItemClickListener has to be called before the list lays out its
 * rows; holders created earlier keep whatever listener was set at that time.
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
import com.gallerel.xiyijiang.bean.GroupBean;
import com.gallerel.xiyijiang.utils.DialogUtils;

import java.util.List;

public class GrouRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<GroupBean.GroupsDTO> mDatas;
    private DialogUtils.OnItemClickListener mClickListener;

    /**
     * GrouRecyclerAdapter constructor
     */
    public GrouRecyclerAdapter(Context context, List<GroupBean.GroupsDTO> beans) {
        mContext = context;
        mDatas = beans;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {;
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_utils, parent, false);
        NormalHolder holder = new NormalHolder(itemView,mClickListener);
        return holder;
    }

    public void setOnItemClickListener(DialogUtils.OnItemClickListener listener) {
        // Affects only holders created after this call.
        mClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalHolder normalHolder = (NormalHolder) holder;

        // Only the group's name is bound; the selection icon keeps whatever the layout gives it.
        GroupBean.GroupsDTO group = mDatas.get(position);
        normalHolder.mTV.setText(group.getName());

        normalHolder.itemView.setTag(position);
        normalHolder.img_select.setTag(position);

    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * NormalHolder
     */
    public class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTV;
        private DialogUtils.OnItemClickListener mListener;
        public ImageView img_select;


        public NormalHolder(View itemView, DialogUtils.OnItemClickListener listener) {
            super(itemView);
            mTV = (TextView) itemView.findViewById(R.id.tv_name);
            mListener = listener;
            img_select = (ImageView) itemView.findViewById(R.id.img_select);
            // The holder itself listens for taps on the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the tapped row view and the holder's position from getPosition to the
            // listener.
            mListener.onItemClick(view, getPosition());
        }
        }

    }
