/*
 * Shows one cell per day folder name within a month, and tapping a cell's image opens
 * DayOrderPicListActivity for that day. The month folder name given to the constructor is sent
 * with the day name as the extras monthFileName and dayFileName, so the opened screen receives
 * both names.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.DayOrderPicListActivity;

import java.util.List;

public class DayFileAdapter extends RecyclerView.Adapter<DayFileAdapter.MyHolder> {
    private Context mContext;
    private String monthFileName;
    private List<String> dayFileList;

    public DayFileAdapter(Context mContext, String monthFileName, List<String> dayFileList) {
        this.mContext = mContext;
        this.monthFileName = monthFileName;
        this.dayFileList = dayFileList;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file_blue, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        holder.dayFileName.setText(dayFileList.get(position));
        // Only the image is clickable, not the name text. The listener captures the bound position
        // and reads the day name from the list when tapped.
        holder.dayFileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DayOrderPicListActivity.class);
                intent.putExtra("monthFileName", monthFileName);
                intent.putExtra("dayFileName", dayFileList.get(position));
                mContext.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // There is one cell per entry in dayFileList, so an empty list shows no cells.
        return dayFileList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView dayFileName;
        ImageView dayFileImage;

        public MyHolder(View v) {
            super(v);
            dayFileName = (TextView)v.findViewById(R.id.dayFileName);
            dayFileImage = (ImageView) v.findViewById(R.id.dayFileImage);

        }
    }
}
