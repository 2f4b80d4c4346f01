/*
 * Shows one section per card type. Each section has a heading chosen from its key, a stack of text
 * lines for the strings stored under that key, and a divider below it unless it is the last
 * section. arr fixes the order of the sections, and each position looks up its list in mDatas by
 * arr[position].
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;

import java.util.List;
import java.util.Map;

public class DjqRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private Map<String, List<String>> mDatas;
    private String[] arr;

    /**
     * DjqRecyclerAdapter constructor
     */
    public DjqRecyclerAdapter(Context context, Map<String, List<String>> beans, String[] arr) {
        mContext = context;
        mDatas = beans;
        this.arr = arr;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ;
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_djq, parent, false);
        NormalHolder holder = new NormalHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NormalHolder normalHolder = (NormalHolder) holder;

        // Each key in arr must map to a non-null list in mDatas, and arr must hold at least
        // getItemCount() entries, since the count comes from the map.
        List<String> list = mDatas.get(arr[position]);
        String key = arr[position];
        // Keys "1" to "6" each set a fixed card-type heading; any other key sets no heading here.
        if (key.equals("1")) {
            normalHolder.mTV.setText("储蓄卡");
        } else if (key.equals("2")) {
            normalHolder.mTV.setText("折扣卡");
        } else if (key.equals("3")) {
            normalHolder.mTV.setText("储蓄+折扣卡");
        } else if (key.equals("4")) {
            normalHolder.mTV.setText("次卡");
        } else if (key.equals("5")){
            normalHolder.mTV.setText("匠心卡");
        } else if (key.equals("6")) {
            normalHolder.mTV.setText("超级年卡");
        }

        // Clears ll, then adds one 15sp grey TextView to it for each string under this key.
        normalHolder.ll.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(mContext);
            textView.setText(list.get(i));
            textView.setTextColor(Color.parseColor("#808080"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            normalHolder.ll.addView(textView);
        }

        // Only the row at arr's last index hides its divider. For example, with three keys,
        // positions 0 and 1 show it and position 2 does not.
        if (position == arr.length-1){
            normalHolder.view.setVisibility(View.GONE);
        }else {
            normalHolder.view.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        // The count is the map's size, not arr's length, so the two must agree for the last-row
        // check above to match the real last row.
        return mDatas.size();
    }


    /**
     * NormalHolder
     */
    public class NormalHolder extends RecyclerView.ViewHolder {

        public TextView mTV;
        public LinearLayout ll;
        public View view;


        public NormalHolder(View itemView) {
            super(itemView);
            mTV = (TextView) itemView.findViewById(R.id.tv_name);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            view = itemView.findViewById(R.id.view);

        }
    }

}
