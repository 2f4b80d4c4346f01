/*
 * Shows a list of image names in a full-screen dialog anchored to the bottom, with a pager,
 * arrows, a "(current/total)" title, and a Picasso thumbnail of the first image beside the count.
 * show copies the names into bitmapsFilePath, the list the ImageNameWLAdapter also holds, so
 * changes must be followed by notifyDataSetChanged. initDialog builds the views once, on the first
 * show. After that, onPageSelected keeps the title and arrows current, and a second page listener
 * stops playback on each page change. The delete button is always hidden and the click handler
 * does nothing.
 */
package com.gallerel.xiyijiang.widget.imagelook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DialogWuLiuPitView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private final Context mContext;
    /**
     * Handed to the adapter in initDialog and only cleared and refilled, never replaced, so the
     * adapter always sees the current names.
     */
    private List<String> bitmapsFilePath = new ArrayList<>();
    private View view;
    /**
     * Stays null until the first show, and being non-null means the view fields are set.
     */
    private AlertDialog builder;
    private ViewPager vp_photo;
    private ImageNameWLAdapter adapter;
    private Window dialogWindow;
    private Toolbar mToolbar;
    private ImageView img_delete;
    private ImageView mIv_left, mIv_right, mImg_last2;
    private TextView mTv_size2;
    private ImageView mImg_last3;
    private TextView mTv_size3;
    private boolean isDelete;

    public DialogWuLiuPitView(Context context) {
        mContext = context;
    }

    public DialogWuLiuPitView(Context context, boolean isDelete) {
        mContext = context;
        this.isDelete = isDelete;
    }
    // 与适配器共用数据集合
    public void show(List<String> bean) {
        this.bitmapsFilePath.clear();
        // The entries are copied, so the caller's list is never changed through this dialog.
        this.bitmapsFilePath.addAll(bean);

        // A built dialog is reused and shown again if hidden. The notify is needed because the
        // shared list changed in place.
        if (builder != null) {
            // Notifying is needed because the adapter's list changed in place.
            adapter.notifyDataSetChanged();
            if (!isShow()) {
                builder.show();
            }
        } else {
            initDialog();
        }
        updateUI();
        vp_photo.setCurrentItem(0);
        // Set here because onPageSelected does not fire when page 0 was already current; with 4
        // names it reads "(1/4)".
        mToolbar.setTitle("(1/" + bitmapsFilePath.size()+")");
    }

    private void updateUI() {
        if (bitmapsFilePath != null && bitmapsFilePath.size() > 0) {
            // The thumbnail always shows the first name, whichever page is current.
            String filenameEx = bitmapsFilePath.get(0);
            String path = "https://images.example/" + filenameEx;
            // The thumbnail is loaded at 64 dp square in RGB_565, which stores 2 bytes per pixel
            // instead of the 4 used by ARGB_8888.
            Picasso.with(mContext).load(path)

                    .resize(DisplayUtils.dip2px(mContext, 64), DisplayUtils.dip2px(mContext, 64))
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_load_error)
                    .config(Bitmap.Config.RGB_565)
                    .tag("file://" + FileUtils.getIconDir().getAbsolutePath() + "/" + bitmapsFilePath.get(0))
                    .into(mImg_last2);
            mTv_size2.setText(bitmapsFilePath.size() + "");
        }
        // One name hides both arrows; otherwise the current position decides, for example the last
        // of 4 hides only the right arrow.
        if (bitmapsFilePath.size() == 1) {
            mIv_left.setVisibility(View.GONE);
            mIv_right.setVisibility(View.GONE);
        } else {
            int count = vp_photo.getCurrentItem();
            if (count == 0) {
                mIv_left.setVisibility(View.GONE);
                mIv_right.setVisibility(View.VISIBLE);
            } else if (count == bitmapsFilePath.size() - 1) {
                mIv_right.setVisibility(View.GONE);
                mIv_left.setVisibility(View.VISIBLE);
            } else {
                mIv_left.setVisibility(View.VISIBLE);
                mIv_right.setVisibility(View.VISIBLE);
            }
        }

        // These listeners are reset on each updateUI, and setOnClickListener replaces the previous
        // one. The bounds check uses the list size at click time.
        mIv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int item = vp_photo.getCurrentItem();
                if (item > 0) {
                    vp_photo.setCurrentItem(item - 1);
                }
            }
        });

        mIv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int item = vp_photo.getCurrentItem();
                if (item < bitmapsFilePath.size() - 1) {
                    vp_photo.setCurrentItem(item + 1);
                }
            }
        });
    }

    // 创建控件
    public void initDialog() {
        // Shown before setContentView so that AlertDialog's own layout, installed on the first
        // show, does not overwrite the content.
        builder = new AlertDialog.Builder(mContext, R.style.Dialog).create();
        builder.show();

        builder.getWindow().setContentView(R.layout.dialog_layout);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
        builder.getWindow().setContentView(view);

        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height, and the dialog height is
        // the screen height minus it.
        int statusBarHeight = frame.top;
        dialogWindow = builder.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // mContext must be an Activity, or these casts throw ClassCastException.
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = d.getHeight() - statusBarHeight; // 高度为屏幕高度减去状态栏高度
        p.width = d.getWidth(); // 宽度设置为屏幕

        dialogWindow.setAttributes(p);
        mIv_left = (ImageView) view.findViewById(R.id.iv_lefe);
        mIv_right = (ImageView) view.findViewById(R.id.iv_right);
        mImg_last2 = (ImageView) view.findViewById(R.id.img_last2);
        mTv_size2 = (TextView) view.findViewById(R.id.tv_size2);
        mImg_last3 = (ImageView) view.findViewById(R.id.img_last3);
        mTv_size3 = (TextView) view.findViewById(R.id.tv_size3);
        img_delete = (ImageView) view.findViewById(R.id.img_delete);
        img_delete.setVisibility(View.GONE);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_dilog);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(mContext.getResources().getDrawable(R.mipmap.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        vp_photo = (ViewPager) view.findViewById(R.id.pager);
        // Adds the title and arrow updates; the listener added below handles playback.
        vp_photo.addOnPageChangeListener(this);
        adapter = new ImageNameWLAdapter(mContext, bitmapsFilePath, builder);
        vp_photo.setAdapter(adapter);
        // releasePlay runs on every page selection, so media from the previous page stops.
        vp_photo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                adapter.releasePlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        img_delete.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, position 2 of 4 shows "(3/4)" with both arrows visible.
        mToolbar.setTitle("(" + (position + 1) + "/" + bitmapsFilePath.size() + ")");
        if (position == 0) {
            mIv_left.setVisibility(View.GONE);
            mIv_right.setVisibility(View.VISIBLE);
        } else if (position == bitmapsFilePath.size() - 1) {
            mIv_right.setVisibility(View.GONE);
            mIv_left.setVisibility(View.VISIBLE);
        } else {
            mIv_left.setVisibility(View.VISIBLE);
            mIv_right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public boolean isShow() {
        // Valid only after the first show; before that builder is null.
        return builder.isShowing();
    }
}
