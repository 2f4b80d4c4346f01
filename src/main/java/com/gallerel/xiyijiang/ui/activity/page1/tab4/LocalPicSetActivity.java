/*
 * Manages photos kept on the device in month folders. It lets the user switch local photo storage
 * on or off, and delete month folders older than one or two years. The switch state is written
 * both to SPUtils under "localPicCacheOnOff" and to GApp.localPicCacheOnOff so the two stay in
 * step. getFileFolderList rebuilds the shared fileFolderList in place from the image directory.
 * The MonthFileAdapter holds that same list, so each delete rebuilds it and then calls
 * notifyDataSetChanged to refresh the RecyclerView.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.FileFolder;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.SpacesItemDecoration;
import com.gallerel.xiyijiang.widget.adapter.MonthFileAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalPicSetActivity extends BaseActivity {

    /**
     * Shared with the adapter; it is only cleared and refilled, never replaced, so the adapter
     * keeps seeing the current contents.
     */
    private List<FileFolder> fileFolderList = new ArrayList<>();

    private RecyclerView localPicRecyclerView;
    private MonthFileAdapter monthFileAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_pic_set;
    }

    @Override
    public void initUI() {
        setToolBarTitle("照片本地储存设置");
        localPicRecyclerView = findViewById(R.id.localPicRecyclerView);
        localPicRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        localPicRecyclerView.addItemDecoration(new SpacesItemDecoration(20));

        ImageView setLocalPic = findViewById(R.id.setLocalPic);
        // The icon shows the current global flag when the screen opens.
        if (GApp.localPicCacheOnOff) {
            setLocalPic.setImageDrawable(getResources().getDrawable(R.mipmap.icon_kai));
        } else {
            setLocalPic.setImageDrawable(getResources().getDrawable(R.mipmap.icon_guan));
        }
        setLocalPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning storage off needs confirmation in a dialog, while turning it on takes
                // effect at once. Both paths update the preference, the icon and the global flag
                // together.
                if (GApp.localPicCacheOnOff) {
                    String contentText = "是否关闭照片本地存储";
                    DialogUtils.showMessageDialog(LocalPicSetActivity.this, R.mipmap.img_error,
                            contentText, "关闭期间的订单照片不会本地保有", "取消", "确认", true,
                            new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    SPUtils.put(LocalPicSetActivity.this, "localPicCacheOnOff", false);
                                    setLocalPic.setImageDrawable(getResources().getDrawable(R.mipmap.icon_guan));
                                    GApp.localPicCacheOnOff = false;
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    SPUtils.put(LocalPicSetActivity.this, "localPicCacheOnOff", true);
                    setLocalPic.setImageDrawable(getResources().getDrawable(R.mipmap.icon_kai));
                    GApp.localPicCacheOnOff = true;
                }
            }
        });

        //清除一年前照片
        findViewById(R.id.clearOneYearPicLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentText = "请确认是否清除1年前照片";
                DialogUtils.showMessageDialog(LocalPicSetActivity.this, R.mipmap.img_error,
                        contentText, "", "取消", "确认", true,
                        new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                // The cutoff is formatted as "yyyy-MM", one ToolsUtils.year before
                                // now. For folders named in the same zero-padded format, string
                                // order matches month order.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                                long oneYearAgoTime = System.currentTimeMillis() - ToolsUtils.year;
                                String oneYearAgoTimeStr = sdf.format(new Date(oneYearAgoTime));
                                File imageDir = FileUtils.getImageDir();
                                List<String> currentFileNames = FileUtils.getCurrentFileNames(imageDir);
                                for (String currentFileName : currentFileNames) {
                                    // compareTo > 0 means the folder name sorts strictly before
                                    // the cutoff month, so the cutoff month's own folder is kept.
                                    // Names in any other format are compared character by
                                    // character.
                                    if (oneYearAgoTimeStr.compareTo(currentFileName) > 0) {
                                        File file = new File(imageDir, currentFileName);
                                        // The folder's contents are removed before the folder
                                        // itself, because File.delete does not remove a non-empty
                                        // directory.
                                        CacheUtils.deleteFilesByDirectory(file);
                                        file.delete();
                                    }
                                }
                                // The list is rebuilt before the adapter is notified, so the view
                                // shows only the folders that remain.
                                getFileFolderList();
                                monthFileAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        //清除两年前照片
        findViewById(R.id.clearTwoYearPicLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentText = "请确认是否清除2年前照片";
                DialogUtils.showMessageDialog(LocalPicSetActivity.this, R.mipmap.img_error,
                        contentText, "", "取消", "确认", true,
                        new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                                // The 2L factor keeps the product in long arithmetic; otherwise
                                // this block matches the one-year branch.
                                long twoYearAgoTime = System.currentTimeMillis() - ToolsUtils.year * 2L;
                                String twoYearAgoTimeStr = sdf.format(new Date(twoYearAgoTime));
                                File imageDir = FileUtils.getImageDir();
                                List<String> currentFileNames = FileUtils.getCurrentFileNames(imageDir);
                                for (String currentFileName : currentFileNames) {
                                    if (twoYearAgoTimeStr.compareTo(currentFileName) > 0) {
                                        File file = new File(imageDir, currentFileName);
                                        CacheUtils.deleteFilesByDirectory(file);
                                        file.delete();
                                    }
                                }
                                getFileFolderList();
                                monthFileAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    @Override
    public void initData() {
        // The list is filled before the adapter is created over it.
        getFileFolderList();
        monthFileAdapter = new MonthFileAdapter(this, fileFolderList);
        localPicRecyclerView.setAdapter(monthFileAdapter);
    }

    /**
     * Lists month folders newest first: an ascending sort followed by reverse, e.g. "a","c","b"
     * becomes "c","b","a". Each month's sub-folder names are kept in ascending order. The returned
     * name lists are sorted in place.
     */
    private void getFileFolderList() {
        fileFolderList.clear();
        File imageDir = FileUtils.getImageDir();
        List<String> currentFileNames = FileUtils.getCurrentFileNames(imageDir);
        Collections.sort(currentFileNames);
        Collections.reverse(currentFileNames);
        for (String currentFileName : currentFileNames) {
            FileFolder fileFolder = new FileFolder();
            fileFolder.setParentFolderName(currentFileName);
            File file = new File(imageDir, currentFileName);
            List<String> subCurrentFileNames = FileUtils.getCurrentFileNames(file);
            Collections.sort(subCurrentFileNames);
            fileFolder.setSubFolderNameList(subCurrentFileNames);
            fileFolderList.add(fileFolder);
        }
    }
}
