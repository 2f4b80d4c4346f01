/*
 * Shows a fixed set of twelve colour names as tappable cells. Tapping one gives it the highlighted
 * background and white text, and returns every other created cell to the plain style. No selected
 * index is stored; the selection exists only as the styling of the held views. The click handler
 * and the two clear methods restyle those views by walking the views list.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;

import java.util.ArrayList;
import java.util.List;

public class ColorRVAdapter extends RecyclerView.Adapter {

    private Context context = null;
    /**
     * The array is the data source: its length is the item count, and each position indexes into
     * it.
     */
    private String[] colors = {"红色","粉红色","橙色","黄色","卡其色","棕色","绿色","蓝色","黑色","白色","灰色","紫色"};
    /**
     * Every holder created is kept here in creation order. The click handler highlights the held
     * view that was tapped.
     */
    private List<ViewHolder> views ;

    public ColorRVAdapter(Context context) {
        this.context = context;
        views = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_rv,null);
        ViewHolder holder = new ViewHolder(view);
        views.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ho, final int position) {
        ViewHolder holder = (ViewHolder)ho;
        TextView tv = (TextView) holder.itemView.findViewById(R.id.item_tv);
        String item = colors[position];
        // Two-character names get four spaces inserted before the final 色, so 红色 is shown as 红,
        // four spaces, then 色. This widens them toward the three-character names.
        if (item.length()==2){
            tv.setText(item.replace("色","    色"));
        }else {
            tv.setText(item);
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyles every held view, highlighting only the one that was tapped.
                for (int i = 0; i < views.size(); i++) {
                    TextView textView = views.get(i).tv;
                    // The tapped view is matched by identity against each holder's tv, which is
                    // the same item_tv view the listener is attached to.
                    if (textView == v){
                        textView.setBackground(context.getResources().getDrawable(R.drawable.edit_dialog_bg_ok));
                        textView.setTextColor(Color.WHITE);

                    }else {
                        textView.setBackground(context.getResources().getDrawable(R.drawable.edit_dialog_bg_cancel));
                        textView.setTextColor(context.getResources().getColor(R.color.gray_1));
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv;
        public ViewHolder(View itemView) {
            super(itemView);

            tv = (TextView)itemView.findViewById(R.id.item_tv);
        }
    }

    /**
     * Returns every held cell to the plain background and grey text, leaving no cell highlighted.
     */
    public void clearStyle() {
        for (int i = 0; i < views.size(); i++) {
            TextView textView = views.get(i).tv;
            textView.setBackground(context.getResources().getDrawable(R.drawable.edit_dialog_bg_cancel));
            textView.setTextColor(context.getResources().getColor(R.color.gray_1));
        }
    }

    public void clearSelect() {
        // Does the same restyle as clearStyle, but skips the loop when views is null or empty.
        if (views != null && views.size() >0){
            for (int i = 0; i < views.size(); i++) {
                TextView textView = views.get(i).tv;
                textView.setBackground(context.getResources().getDrawable(R.drawable.edit_dialog_bg_cancel));
                textView.setTextColor(context.getResources().getColor(R.color.gray_1));
            }
        }


    }
}
