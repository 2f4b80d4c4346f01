/*
 * Shows a list of order images in a full-screen dialog anchored to the bottom, with a pager, left
 * and right arrows, a "(current/total)" toolbar title, and a 38 dp thumbnail of the first image
 * beside the image count. show copies the caller's list into bitmapsFilePath, and the pager
 * adapter holds that same list, so any change to it must be followed by notifyDataSetChanged. The
 * views are built once, on the first show, and reused after that. Deleting removes the current
 * page, posts the shrunken list on EventBus, and closes the dialog when no images are left. Every
 * dismissal stops the adapter's audio.
 */
package com.gallerel.xiyijiang.widget.imagelook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.event.UpDataOrderColtheBean;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 预览订单的图片
public class DialogOrderPitView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private final Context mContext;
    /**
     * The adapter gets this same instance in initDialog, and it is only cleared, refilled or
     * shrunk, never replaced, so the adapter always reads the current contents.
     */
    private List<FlawImgBwan> bitmapsFilePath = new ArrayList<>();
    private View view;
    /**
     * Stays null until the first show, and being non-null means all the view fields below have
     * been set.
     */
    private AlertDialog builder;
    private ViewPager vp_photo;
    private ImageNameVpAdapter adapter;
    private Window dialogWindow;
    private Toolbar mToolbar;
    private ImageView img_delete;
    /**
     * Select the per-order folder checked for a local thumbnail; they reach the adapter only when
     * it is built in initDialog.
     */
    private long orderNo;
    private long createTime;
    private ImageView mIv_left, mIv_right, mImg_last2;
    private TextView mTv_size2;
    private boolean isDelete;

    public DialogOrderPitView(Context context, boolean isDelete) {
        mContext = context;
        this.isDelete = isDelete;
    }

    // 与适配器共用数据集合
    public void show(List<FlawImgBwan> bean, long orderNo, long createTime) {
        // The entries are copied, so deletions made here do not change the caller's list.
        this.bitmapsFilePath.clear();
        this.bitmapsFilePath.addAll(bean);
        this.orderNo = orderNo;
        this.createTime = createTime;
        // A built dialog is reused and shown again if hidden. notifyDataSetChanged is needed because the shared
        // list changed in place.
        if (builder != null) {
            adapter.notifyDataSetChanged();
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        // The title is set after setCurrentItem(0) because onPageSelected does not fire when page
        // 0 is already current; with 3 images it reads "(1/3)".
        updateUI();
        vp_photo.setCurrentItem(0);
        mToolbar.setTitle("(1/" + bitmapsFilePath.size()+")");
    }

    private void updateUI() {
        if (bitmapsFilePath != null && bitmapsFilePath.size() > 0) {
            // The thumbnail always shows the first image, whichever page is current. Its source is
            // the per-order icon folder if the file is there, then the shared icon folder, and
            // otherwise the remote address.
            String filenameEx = bitmapsFilePath.get(0).getImg();
            String path = "https://images.example/" + filenameEx;
            File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + filenameEx);//创建一个新的文件对象
            if (file.exists()) {
                path = "file://" + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + filenameEx;
            } else {
                file = new File(FileUtils.getIconDir().getAbsolutePath() + "/" + filenameEx);//创建一个新的文件对象
                if (file.exists()) path = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/" + filenameEx;
            }
            BGAImage.display(mImg_last2, R.mipmap.ic_loading, path, DisplayUtils.dip2px(mContext, 38));
            mTv_size2.setText(bitmapsFilePath.size() + "");
        }
        // With a single image both arrows hide; otherwise the pager's current position decides,
        // for example index 0 of 3 hides only the left arrow.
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

        // These listeners are reset on each updateUI, and setOnClickListener replaces the old one,
        // so each arrow keeps a single listener. The bounds check reads the list size at click
        // time.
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
    private void initDialog() {
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, and that would replace content set any earlier.
        builder = new AlertDialog.Builder(mContext, R.style.Dialog).create();
        builder.show();
        builder.getWindow().setContentView(R.layout.dialog_layout);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
        builder.getWindow().setContentView(view);

        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is the status bar height, so a 1920 px screen with a 72 px
        // status bar gives the dialog a height of 1848 px.
        int statusBarHeight = frame.top;
        dialogWindow = builder.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // mContext must be an Activity; the casts here throw ClassCastException otherwise.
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
        img_delete = (ImageView) view.findViewById(R.id.img_delete);
        img_delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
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
        // This listener updates the title and arrows; the second one, added below, stops any
        // playback when the page changes.
        vp_photo.addOnPageChangeListener(this);
        adapter = new ImageNameVpAdapter(mContext, bitmapsFilePath, builder, orderNo, createTime);
        vp_photo.setAdapter(adapter);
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
        // Back, the toolbar arrow and the empty-after-delete path all end here, so audio stops
        // however the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeAudio();
            }
        });
    }

    //关闭声音
    public void closeAudio() {
        // Does nothing before the first show, because the adapter is created in initDialog.
        if (adapter != null)
            adapter.closeAudio();
    }

    @Override
    public void onClick(View view) {
        String butText = "确定删除";
        String cancelText = "取消";
        DialogUtils.showMessageDialog((Activity) mContext, R.mipmap.img_error, "您确认删除该图片吗", "", cancelText, butText, true, new DialogUtils.MyDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                int currentItem = vp_photo.getCurrentItem();
                // The entry is removed from the shared list, so the adapter must be notified
                // before the pager is used again.
                bitmapsFilePath.remove(currentItem);
                UpDataOrderColtheBean upDataOrderColtheBean = new UpDataOrderColtheBean(bitmapsFilePath);
                EventBus.getDefault().post(upDataOrderColtheBean);
                int size = bitmapsFilePath.size();
                // Removing the last image closes the dialog instead of leaving an empty pager.
                if (size == 0) {
                    builder.dismiss();
                } else {
                    adapter.notifyDataSetChanged();
                    // The position is read again after notifyDataSetChanged because the adapter
                    // refresh may move the pager.
                    int count = vp_photo.getCurrentItem();
                    mToolbar.setTitle("(" + (count + 1) + "/" + size + ")");
                    updateUI();
                }
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, position 1 of 3 shows "(2/3)" with both arrows visible.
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
    //是否在显示
    public boolean isShow() {
        // Valid only after the first show; before that builder is null.
        return builder.isShowing();
    }
}
