/*
 * Shows picture folders as a list of months, each row holding its month name above a nested
 * four-column grid of that month's day folders. Every bind builds a new DayFileAdapter and
 * GridLayoutManager for the row's inner RecyclerView, so a reused row is fully reset to the new
 * month's days.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.FileFolder;

import java.util.List;

public class MonthFileAdapter extends RecyclerView.Adapter<MonthFileAdapter.MyHolder> {
    private Context mContext;
    private List<FileFolder> fileFolderList;

    public MonthFileAdapter(Context mContext, List<FileFolder> fileFolderList) {
        this.mContext = mContext;
        this.fileFolderList = fileFolderList;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pic_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.monthFileName.setText(fileFolderList.get(position).getParentFolderName());
        // The month name is passed down so the day adapter can send it along when a day is opened.
        DayFileAdapter dayFileAdapter = new DayFileAdapter(mContext, fileFolderList.get(position).getParentFolderName(), fileFolderList.get(position).getSubFolderNameList());
        holder.picDateRecyclerView.setAdapter(dayFileAdapter);
        // The grid has four columns laid out vertically, so ten day folders, for example, fill
        // rows of 4, 4 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holder.picDateRecyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public int getItemCount() {
        return fileFolderList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView monthFileName;
        RecyclerView picDateRecyclerView;

        public MyHolder(View v) {
            super(v);
            monthFileName = (TextView) v.findViewById(R.id.monthFileName);
            picDateRecyclerView = (RecyclerView) v.findViewById(R.id.picDateRecyclerView);
        }
    }
}
