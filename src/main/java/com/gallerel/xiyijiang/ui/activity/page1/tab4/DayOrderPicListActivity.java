/*
 * Lists the photos stored under one month/day folder of the app's image directory, grouped by
 * order subfolder, and lets the user select and delete them. getOrderImageFileNameList scans the
 * day folder into orderImageFileNameList. The outer DayFileListAdapter shows that list as one row
 * per order, and each row builds an OrderPicAdapter grid over that order's ImageFileCheck entries.
 * Both adapters write into the shared selectFileNameSet and refresh the chooseText counter.
 * Confirming a delete, or receiving a FlawImgBwan event, goes through refreshFileAdapter, which
 * removes folders, clears the selection and rescans the folder.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.ImageFileCheck;
import com.gallerel.xiyijiang.bean.OrderImageFileName;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.SpacesItemDecoration;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayOrderPicListActivity extends BaseActivity {
    /**
     * Together with monthFileName this comes from the launching Intent and forms the relative path
     * month/day under FileUtils.getImageDir().
     */
    private String dayFileName;
    private String monthFileName;
    /**
     * One entry per order subfolder. This same list instance is handed to DayFileListAdapter, so
     * it is refilled in place and never replaced.
     */
    private List<OrderImageFileName> orderImageFileNameList = new ArrayList<>();
    private RecyclerView dayPicRecyclerView;
    private DayFileListAdapter dayFileListAdapter;
    /**
     * Holds selected images as paths relative to the image directory. For example, month M, day D,
     * order A1 and image p.jpg give M/D/A1/p.jpg. Being a set, selecting the same image twice
     * counts once.
     */
    private Set<String> selectFileNameSet = new HashSet<>();
    private TextView chooseText;
    /**
     * Image preview dialog shown when a thumbnail is tapped; it is created in initData.
     */
    private DialogNameView dialogView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_day_pic_list;
    }

    @Override
    public void initUI() {
        dayFileName = getIntent().getStringExtra("dayFileName");
        monthFileName = getIntent().getStringExtra("monthFileName");
        setToolBarTitle(dayFileName + "照片");
        dayPicRecyclerView = findViewById(R.id.dayPicRecyclerView);
        dayPicRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dayPicRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        chooseText = findViewById(R.id.chooseText);
        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and no confirmation dialog opens.
                if (selectFileNameSet.size() == 0) {
                    ToastUtils.showShort("请先选择要删除的图片");
                    return;
                }
                String contentText = "请确认是否删除选中的图片";
                DialogUtils.showMessageDialog(DayOrderPicListActivity.this, R.mipmap.img_error, contentText, "", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        // Each key is already relative to the image directory, so joining it to
                        // getImageDir() gives the full file. The result of delete() is ignored, so
                        // a file that is not removed stays on disk and shows up again after the
                        // rescan.
                        for (String imageFileName : selectFileNameSet) {
                            File file = new File(FileUtils.getImageDir(), imageFileName);
                            file.delete();
                        }
                        // Runs only after every selected file has been handled, so the rescan sees
                        // the final folder contents.
                        refreshFileAdapter();
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        CheckBox selectAllCheckBox = findViewById(R.id.selectAllCheckBox);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checks or unchecks every image of every order and keeps selectFileNameSet in
                // step with that state.
                dayFileListAdapter.setOrderImageFileNameListCheck(isChecked);
            }
        });
    }

    @Override
    public void initData() {
        // Subscribes this activity for FlawImgBwan events; this is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The list is filled before the adapter is built, and the adapter keeps a reference to
        // this same list.
        getOrderImageFileNameList();
        // The month/day prefix lets the inner adapters build paths relative to the image
        // directory.
        dayFileListAdapter = new DayFileListAdapter(this, monthFileName + File.separator + dayFileName, orderImageFileNameList);
        dayPicRecyclerView.setAdapter(dayFileListAdapter);
        dialogView = new DialogNameView(this, true);
    }

    /**
     * Rebuilds the model from disk. Each name under the day folder becomes an OrderImageFileName,
     * and each name inside that order folder becomes an ImageFileCheck. An empty day folder leaves
     * the list empty, so no rows are shown.
     */
    private void getOrderImageFileNameList() {
        // Clearing in place keeps the adapter's reference valid; assigning a new list would leave
        // the adapter drawing the old one.
        orderImageFileNameList.clear();
        File folder = FileUtils.getImageDir();
        File dayFile = new File(folder, monthFileName + File.separator + dayFileName);
        List<String> orderFileNames = FileUtils.getCurrentFileNames(dayFile);
        for (String orderFileName : orderFileNames) {
            OrderImageFileName orderImageFileName = new OrderImageFileName();
            orderImageFileName.setOrderNoFileName(orderFileName);
            List<String> orderPicFileNameList = FileUtils.getCurrentFileNames(new File(dayFile, orderFileName));
            List<ImageFileCheck> imageFileCheckList = new ArrayList<>();
            for (String orderPicName : orderPicFileNameList) {
                ImageFileCheck imageFileCheck = new ImageFileCheck(orderPicName);
                imageFileCheckList.add(imageFileCheck);
            }
            orderImageFileName.setOrderImageFileNameList(imageFileCheckList);
            orderImageFileNameList.add(orderImageFileName);
        }
    }

    /**
     * Tries to delete every order folder under the day. java.io.File.delete removes a directory
     * only when it is empty, so only orders whose images are all gone disappear. It then resets
     * the selection, shows a count of 0, rescans and redraws.
     */
    private void refreshFileAdapter() {
        File dayFile = new File(FileUtils.getImageDir(), monthFileName + File.separator + dayFileName);
        List<String> orderFileNames = FileUtils.getCurrentFileNames(dayFile);
        for (String orderFileName : orderFileNames) {
            File orderFile = new File(dayFile, orderFileName);
            orderFile.delete();
        }
        selectFileNameSet.clear();
        chooseText.setText("已选" + selectFileNameSet.size() + "张");
        getOrderImageFileNameList();
        dayFileListAdapter.notifyDataSetChanged();
    }


    /**
     * Any non-null FlawImgBwan posted on the EventBus triggers the same cleanup and rescan as a
     * local delete.
     */
    @Subscribe
    public void onEvent(FlawImgBwan delFileInfo) {
        if (delFileInfo != null) {
            refreshFileAdapter();
        }
    }


    // 天目录下的每个订单的图片列表
    class DayFileListAdapter extends RecyclerView.Adapter <DayFileListAdapter.MyHolder> {
        /**
         * In this adapter, picPrefixPath is month/day relative to the image directory, and the
         * list is the activity's shared orderImageFileNameList.
         */
        private Context mContext;
        private String picPrefixPath;
        private List<OrderImageFileName> orderImageFileNameList;
        public DayFileListAdapter(Context mContext, String picPrefixPath, List<OrderImageFileName> orderImageFileNameList) {
            this.mContext = mContext;
            this.picPrefixPath = picPrefixPath;
            this.orderImageFileNameList = orderImageFileNameList;
        }
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_day_pic_list, parent, false));
            return holder;
        }
        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Binds one order row: its title, its image count and a grid over its images. The
            // grid's prefix appends the order folder, so M/D plus A1 gives M/D/A1.
            holder.orderName.setText("订单编号：" + orderImageFileNameList.get(position).getOrderNoFileName());
            holder.orderFileNum.setText("共" + orderImageFileNameList.get(position).getOrderImageFileNameList().size() + "张");

            List<ImageFileCheck> imageFileCheckList = orderImageFileNameList.get(position).getOrderImageFileNameList();
            OrderPicAdapter orderPicAdapter = new OrderPicAdapter(mContext,
                    picPrefixPath + File.separator + orderImageFileNameList.get(position).getOrderNoFileName(), imageFileCheckList);
            holder.orderPicRecyclerView.setAdapter(orderPicAdapter);

            // A new four-column grid and a new adapter are set on every bind, so a recycled row
            // never keeps the previous order's images.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
            //设置布局管理器
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.orderPicRecyclerView.setLayoutManager(gridLayoutManager);
        }

        @Override
        public int getItemCount() {
            return orderImageFileNameList.size();
        }

        /**
         * Select-all sets each image's check flag and adds or removes its month/day/order/image
         * key. That key matches the format OrderPicAdapter builds, so both refer to the same set
         * entries. notifyDataSetChanged rebinds every row, which recreates the inner grids with
         * the new flags.
         */
        public void setOrderImageFileNameListCheck(boolean allCheck) {
            for (OrderImageFileName orderImageFileName: orderImageFileNameList) {
                List<ImageFileCheck> imageFileCheckList = orderImageFileName.getOrderImageFileNameList();
                for (ImageFileCheck imageFileCheck : imageFileCheckList) {
                    imageFileCheck.setCheck(allCheck);
                    if (allCheck) {
                        selectFileNameSet.add(picPrefixPath + File.separator + orderImageFileName.getOrderNoFileName() + File.separator + imageFileCheck.getImageFileName());
                    } else {
                        selectFileNameSet.remove(picPrefixPath + File.separator + orderImageFileName.getOrderNoFileName() + File.separator + imageFileCheck.getImageFileName());
                    }
                }
            }
            notifyDataSetChanged();
            chooseText.setText("已选" + selectFileNameSet.size() + "张");
        }

        class MyHolder extends RecyclerView.ViewHolder {
            TextView orderName;
            TextView orderFileNum;
            RecyclerView orderPicRecyclerView;

            public MyHolder(View v) {
                super(v);
                orderName = v.findViewById(R.id.orderName);
                orderFileNum = v.findViewById(R.id.orderFileNum);
                orderPicRecyclerView = v.findViewById(R.id.orderPicRecyclerView);
            }
        }
    }

    // 每个订单下面的照片列表
    class OrderPicAdapter extends RecyclerView.Adapter <OrderPicAdapter.MyHolder> {
        /**
         * Grid adapter for one order. Here picPrefixPath is month/day/order, and the list is that
         * order's ImageFileCheck list from the model, so flags set here survive outer rebinds.
         */
        private Context mContext;
        private String picPrefixPath;
        private List<ImageFileCheck> orderPicList;
        public OrderPicAdapter(Context mContext, String picPrefixPath, List<ImageFileCheck> orderPicList) {
            this.mContext = mContext;
            this.picPrefixPath = picPrefixPath;
            this.orderPicList = orderPicList;
        }
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pic_checkbox, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            ImageFileCheck imageFileCheck = orderPicList.get(position);
            // When the file is missing, no image is requested for this holder.
            File file = new File(FileUtils.getImageDir(), picPrefixPath + File.separator + imageFileCheck.getImageFileName());
            if(file.exists()){
                String url = "file://" + file.getAbsolutePath();
                // The thumbnail is decoded at 60dp converted to pixels for the current screen.
                BGAImage.display(holder.orderImage, R.mipmap.ic_loading, url, DisplayUtils.dip2px(mContext, 60.0F));
            }

            holder.orderImage .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the preview at the tapped index, passing the order's relative folder.
                    dialogView.show(orderPicList, position, picPrefixPath);
                }
            });

            // Stores the position on the checkbox so the click handler reads the index from this
            // holder's latest bind.
            holder.imgCheckBox.setTag(position);
            holder.imgCheckBox.setChecked(imageFileCheck.isCheck());
            holder.imgCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the tapped image's flag and adds or removes the same key that
                    // select-all uses. It then redraws only this order's grid and refreshes the
                    // counter.
                    int position = (int) holder.imgCheckBox.getTag();
                    if (orderPicList.get(position).isCheck()) {
                        orderPicList.get(position).setCheck(false);
                        selectFileNameSet.remove(picPrefixPath +  File.separator + orderPicList.get(position).getImageFileName());
                    } else {
                        orderPicList.get(position).setCheck(true);
                        selectFileNameSet.add(picPrefixPath +  File.separator + orderPicList.get(position).getImageFileName());
                    }
                    notifyDataSetChanged();
                    chooseText.setText("已选" + selectFileNameSet.size() + "张");
                }
            });
        }

        @Override
        public int getItemCount() {
            return orderPicList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            RoundImageView orderImage;
            CheckBox imgCheckBox;

            public MyHolder(View v) {
                super(v);
                orderImage = v.findViewById(R.id.orderImage);
                imgCheckBox = v.findViewById(R.id.imgCheckBox);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops EventBus delivery to this activity, matching the register in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
