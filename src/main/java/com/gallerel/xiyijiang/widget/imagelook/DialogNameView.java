/*
 * Shows a full-screen dialog that pages through images with a ViewPager. Each page is titled with
 * a mapped name and its position, such as "(3/5)", and the current image can optionally be
 * deleted. Each public show overload refills the shared bitmapsFilePath list from a ClothesBean, a
 * plain list, a factory list or local files. It then either builds the dialog once through
 * initDialog or rebinds the pager on the existing one, after which updateUI fills the two
 * thumbnail strips and showLeftRight sets the arrow buttons. Deleting removes a local file, posts
 * the removed item and an UpImgEvent on the default EventBus, and shrinks the lists; dismissing
 * closes the adapter's audio.
 */
package com.gallerel.xiyijiang.widget.imagelook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.ImageFileCheck;
import com.gallerel.xiyijiang.bean.event.UpImgEvent;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the delete button's click listener and as a page-change listener, so onClick and
 * onPageSelected both read the shared list through the pager's current item.
 */
public class DialogNameView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private Context mContext;
    private View view;
    private ViewPager vp_photo;
    private ImageView img_delete;
    private TextView mTv_size2;
    private ImageView mImg_last2;
    private LinearLayout mRl_img_show2;
    private ImageView mIv_left;
    private Toolbar mToolbar;
    /**
     * Null until the first show call builds it in initDialog, then reused; the overloads test it
     * to choose between building the dialog and reshowing it.
     */
    private AlertDialog builder;
    private Window dialogWindow;
    /**
     * Read only in initDialog, so it takes effect only for the value passed to the constructor
     * before the first show.
     */
    private boolean isDelete;
    private long orderNo;
    private long createTime;
    private ImageView mIv_right;
    private LinearLayout mRl_img_show3;
    private ImageView mImg_last3;
    private TextView mTv_size3;
    private ImageNameVpAdapter adapter;
    private ClothesBean mClothesBean;
    /**
     * These three lists are copied from mClothesBean in updateUI and set to null by the overloads
     * without a bean; the strip-3 jump and the delete path compute pager offsets from their sizes.
     */
    private List<FlawImgBwan> mFrontImg;
    private List<FlawImgBwan> mFlawImg;
    private List<FlawImgBwan> mMarkImg;
    /**
     * With no ClothesBean, updateUI fills strip 2 for type 2 and strip 3 for type 3; any other
     * value leaves both strips hidden.
     */
    private int type;
    /**
     * Sent with UpImgEvent after a delete; only the five-argument ClothesBean overload sets it, so
     * other overloads keep whatever value an earlier call left.
     */
    private int position;
    /**
     * Every overload clears and refills this same instance instead of assigning a new list, so an
     * adapter built on it still sees the current contents.
     */
    private List<FlawImgBwan> bitmapsFilePath = new ArrayList<>();

    /**
     * isDelete keeps its default false here, so the delete button is hidden.
     */
    public DialogNameView(Context mContext) {
        this.mContext = mContext;
    }

    public DialogNameView(Context mContext, boolean isDelete) {
        this.mContext = mContext;
        this.isDelete = isDelete;
    }

    /**
     * curPosition must lie in 0..size-1 of the bean's image list, since get(curPosition) below
     * throws otherwise, including on an empty list; position is not touched by this overload.
     */
    public void show(ClothesBean beans, int curPosition, long orderNo, long createTime) {
        bitmapsFilePath.clear();
        mClothesBean = beans;
        bitmapsFilePath.addAll(beans.getNameAllImg());
        this.orderNo = orderNo;
        this.createTime = createTime;
        //每次点击都重新装载内容
        if (builder != null) {
            adapter.notifyDataSetChanged();
            adapter = new ImageNameVpAdapter(mContext, bitmapsFilePath, builder, orderNo, createTime);
            vp_photo.setAdapter(adapter);
            // The dialog is shown again only if it was dismissed, so repeated calls on a visible
            // dialog just swap its contents.
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        // updateUI must follow initDialog because it uses the strip, arrow and pager views found
        // there.
        updateUI();
        // If the item does not change, no page-selected callback runs, so the title is set
        // explicitly below as well.
        vp_photo.setCurrentItem(curPosition);
        String name = bitmapsFilePath.get(curPosition).getName();
        // Two raw names collapse into one title label and one is replaced by another; the factory
        // label stays as it is, null becomes empty, and any other name is shown unchanged.
        if ("颜色附件".equals(name) || "破损瑕疵".equals(name)) {
            name = "颜色瑕疵";
        } else if ("品牌标识".equals(name)) {
            name = "洗前照片";
        } else if ("工厂照片".equals(name)) {
            name = "工厂照片";
        } else if (name == null) {
            name = "";
        }
        // For curPosition 2 of 5 images the title reads name + "(3/5)".
        mToolbar.setTitle(name + "(" + (curPosition + 1) + "/" + bitmapsFilePath.size() + ")");
    }

    /**
     * 工厂照片
     *
     * @param factoryImgList 工厂照片图片
     * @param curPosition    显示位置
     * @param orderNo        订单编号
     * @param createTime     创建时间
     */
    public void showFactory(List<FlawImgBwan> factoryImgList, int curPosition, long orderNo, long createTime) {
        // A null or empty list returns before anything is shown, which also keeps get(0) below
        // from throwing.
        if (factoryImgList == null||factoryImgList.size() == 0) return;
        this.orderNo = orderNo;
        this.createTime = createTime;
        bitmapsFilePath.clear();
        bitmapsFilePath.addAll(factoryImgList);
        // Clearing the bean state sends the strip-3 jump and the delete bookkeeping to their
        // fallback branches.
        mClothesBean = null;
        mFrontImg = null;
        mFlawImg = null;
        mMarkImg = null;
        //每次点击都重新装载内容
        if (builder != null) {
            adapter.notifyDataSetChanged();
            adapter = new ImageNameVpAdapter(mContext, bitmapsFilePath, builder, orderNo, createTime);
            vp_photo.setAdapter(adapter);
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        // This overload does not call updateUI. It hides the third strip, and the strip click
        // handlers stay as an earlier call left them.
        mRl_img_show3.setVisibility(View.GONE);
        mRl_img_show2.setVisibility(View.VISIBLE);
        // The thumbnail path is tried in order: the order-specific icon directory, then the
        // general icon directory, then the remote image prefix; the first existing file wins.
        String img = factoryImgList.get(0).getImg();
        File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + img);
        String scalPhotoPath ;
        if (file.exists()) {
            scalPhotoPath = "file://"
                    + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath()
                    + "/" + img;
        } else {
            file = new File(FileUtils.getIconDir().getAbsolutePath() + "/"
                    + img);
            if (file.exists()) {
                scalPhotoPath = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/"
                        + img;
            } else {
                scalPhotoPath = "https://images.example/" + img;
            }
        }
        BGAImage.display(mImg_last2, R.mipmap.ic_loading, scalPhotoPath, DisplayUtils.dip2px(mContext, 38f));
        // The strip count is the whole factory list size.
        mTv_size2.setText(factoryImgList.size() + "");
        vp_photo.setCurrentItem(curPosition);
        mToolbar.setTitle("工厂照片" +
                "(" + (curPosition + 1) + "/" + bitmapsFilePath.size() +
                ")");
        // Arrows follow the pager's current item; with a single image both are hidden.
        showLeftRight();
    }

    /**
     * type is kept for updateUI and is used only when the current show has no
     * ClothesBean.
     */
    public void show(List<FlawImgBwan> beans, int curPosition, int type, long orderNo, long createTime) {
        // Stored before updateUI runs, which reads it because mClothesBean is cleared just below.
        this.type = type;
        mClothesBean = null;
        mFrontImg = null;
        mFlawImg = null;
        mMarkImg = null;
        bitmapsFilePath.clear();
        bitmapsFilePath.addAll(beans);
        this.orderNo = orderNo;
        this.createTime = createTime;
        //每次点击都重新装载内容
        if (builder != null) {
            adapter.notifyDataSetChanged();
            adapter = new ImageNameVpAdapter(mContext, bitmapsFilePath, builder, orderNo, createTime);
            vp_photo.setAdapter(adapter);
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        updateUI();
        vp_photo.setCurrentItem(curPosition);
        String name = bitmapsFilePath.get(curPosition).getName();
        if ("颜色附件".equals(name) || "破损瑕疵".equals(name)) {
            name = "颜色瑕疵";
        } else if ("品牌标识".equals(name)) {
            name = "洗前照片";
        } else if ("工厂照片".equals(name)) {
            name = "工厂照片";
        } else if (name == null) {
            name = "";
        }
        mToolbar.setTitle(name + "(" + (curPosition + 1) + "/" + bitmapsFilePath.size() + ")");
    }
    /**
     * Same flow as the four-argument bean overload, but also records position so a later delete
     * can report it in UpImgEvent.
     */
    public void show(ClothesBean beans, int curPosition, int position, long orderNo, long createTime) {
        bitmapsFilePath.clear();
        mClothesBean = beans;
        this.position = position;
        bitmapsFilePath.addAll(beans.getNameAllImg());
        this.orderNo = orderNo;
        this.createTime = createTime;
        //每次点击都重新装载内容
        if (builder != null) {
            adapter.notifyDataSetChanged();
            adapter = new ImageNameVpAdapter(mContext, bitmapsFilePath, builder, orderNo, createTime);
            vp_photo.setAdapter(adapter);
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        updateUI();
        vp_photo.setCurrentItem(curPosition);
        String name = bitmapsFilePath.get(curPosition).getName();
        if ("颜色附件".equals(name) || "破损瑕疵".equals(name)) {
            name = "颜色瑕疵";
        } else if ("品牌标识".equals(name)) {
            name = "洗前照片";
        } else if ("工厂照片".equals(name)) {
            name = "工厂照片";
        } else if (name == null) {
            name = "";
        }
        mToolbar.setTitle(name + "(" + (curPosition + 1) + "/" + bitmapsFilePath.size() + ")");
    }

    /**
     * Starts with both strips hidden and reveals only those with images, so a strip left visible
     * by an earlier call disappears when its group is now empty.
     */
    private void updateUI() {
        mRl_img_show2.setVisibility(View.GONE);
        mRl_img_show3.setVisibility(View.GONE);
        // mClothesBean is set by the ClothesBean overloads and cleared by the others, so
        // list-based calls take the type switch below.
        if (mClothesBean != null) {
            mFlawImg = mClothesBean.getFlawImg();
            mFrontImg = mClothesBean.getFrontImg();
            mMarkImg = mClothesBean.getMarkImg();
            // Strip 2 stands for the front and flaw images together; its thumbnail is the first
            // pager image, bitmapsFilePath.get(0), not mFrontImg.get(0).
            if (mFrontImg != null && mFrontImg.size() > 0) {
                mRl_img_show2.setVisibility(View.VISIBLE);
                int countFlaw = 0;
                if (mFlawImg != null && mFlawImg.size() > 0)
                    countFlaw = mFlawImg.size();
                String img = bitmapsFilePath.get(0).getImg();
                File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + img);
                String scalPhotoPath;
                if (file.exists()) {
                    scalPhotoPath = "file://"
                            + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath()
                            + "/" + img;
                } else {
                    file = new File(FileUtils.getIconDir().getAbsolutePath() + "/"
                            + img);
                    if (file.exists()) {
                        scalPhotoPath = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/"
                                + img;
                    } else {
                        scalPhotoPath = "https://images.example/" + img;
                    }
                }
                BGAImage.display(mImg_last2, R.mipmap.ic_loading, scalPhotoPath, DisplayUtils.dip2px(mContext, 38f));
                // With 2 front and 3 flaw images the strip shows "5".
                mTv_size2.setText((mFrontImg.size() + countFlaw) + "");
            } else if (mFlawImg != null && mFlawImg.size() > 0) {
                mRl_img_show2.setVisibility(View.VISIBLE);
                String img = bitmapsFilePath.get(0).getImg();
                File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + img);
                String scalPhotoPath;
                if (file.exists()) {
                    scalPhotoPath = "file://"
                            + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath()
                            + "/" + img;
                } else {
                    file = new File(FileUtils.getIconDir().getAbsolutePath() + "/"
                            + img);
                    if (file.exists()) {
                        scalPhotoPath = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/"
                                + img;
                    } else {
                        scalPhotoPath = "https://images.example/" + img;
                    }
                }
                BGAImage.display(mImg_last2, R.mipmap.ic_loading, scalPhotoPath, DisplayUtils.dip2px(mContext, 38f));
                mTv_size2.setText(mFlawImg.size() + "");
            } else {
                mRl_img_show2.setVisibility(View.GONE);
            }
            // Strip 3 shows the mark images, using the first mark image as its thumbnail and their
            // count as its label.
            if (mMarkImg != null && mMarkImg.size() > 0) {
                mRl_img_show3.setVisibility(View.VISIBLE);
                String img = mMarkImg.get(0).getImg();
                File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + img);
                String scalPhotoPath;
                if (file.exists()) {
                    scalPhotoPath = "file://"
                            + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath()
                            + "/" + img;
                } else {
                    file = new File(FileUtils.getIconDir().getAbsolutePath() + "/"
                            + img);
                    if (file.exists()) {
                        scalPhotoPath = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/"
                                + img;
                    } else {
                        scalPhotoPath = "https://images.example/" + img;
                    }
                }
                BGAImage.display(mImg_last3, R.mipmap.ic_loading, scalPhotoPath, DisplayUtils.dip2px(mContext, 38f));
                mTv_size3.setText(mMarkImg.size() + "");
            } else {
                mRl_img_show3.setVisibility(View.GONE);
            }
        } else {
            // Without a bean the whole list is counted in a single strip, chosen by type; the
            // thumbnail path uses the same three-step lookup as above.
            switch (type) {
                case 2:
                    if (bitmapsFilePath != null && bitmapsFilePath.size() > 0) {
                        mRl_img_show2.setVisibility(View.VISIBLE);
                        String img = bitmapsFilePath.get(0).getImg();
                        File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + img);
                        String scalPhotoPath;
                        if (file.exists()) {
                            scalPhotoPath = "file://"
                                    + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath()
                                    + "/" + img;
                        } else {
                            file = new File(FileUtils.getIconDir().getAbsolutePath() + "/"
                                    + img);
                            if (file.exists()) {
                                scalPhotoPath = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/"
                                        + img;
                            } else {
                                scalPhotoPath = "https://images.example/" + img;
                            }
                        }
                        BGAImage.display(mImg_last2, R.mipmap.ic_loading, scalPhotoPath, DisplayUtils.dip2px(mContext, 38f));
                        mTv_size2.setText(bitmapsFilePath.size() + "");
                    } else {
                        mRl_img_show2.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (bitmapsFilePath != null && bitmapsFilePath.size() > 0) {
                        mRl_img_show3.setVisibility(View.VISIBLE);
                        String img = bitmapsFilePath.get(0).getImg();
                        File file = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + img);
                        String scalPhotoPath;
                        if (file.exists()) {
                            scalPhotoPath = "file://"
                                    + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath()
                                    + "/" + img;
                        } else {
                            file = new File(FileUtils.getIconDir().getAbsolutePath() + "/"
                                    + img);
                            if (file.exists()) {
                                scalPhotoPath = "file://" + FileUtils.getIconDir().getAbsolutePath() + "/"
                                        + img;
                            } else {
                                scalPhotoPath = "https://images.example/" + img;
                            }
                        }
                        BGAImage.display(mImg_last3, R.mipmap.ic_loading, scalPhotoPath, DisplayUtils.dip2px(mContext, 38f));
                        mTv_size3.setText(bitmapsFilePath.size() + "");
                    } else {
                        mRl_img_show3.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        // Listeners are installed again on every call so that they read the current lists; strip 2
        // always jumps to the first page.
        mRl_img_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp_photo.setCurrentItem(0);
            }
        });
        mRl_img_show3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳到标记图片的起始位置
                if (mFrontImg != null && mFrontImg.size() > 0 && mFlawImg != null && mFlawImg.size() > 0) {
                    vp_photo.setCurrentItem(mFrontImg.size() + mFlawImg.size());
                } else if (mFrontImg != null && mFrontImg.size() > 0 && (mFlawImg == null || mFlawImg.size() == 0)) {
                    vp_photo.setCurrentItem(mFrontImg.size());
                } else if (mFlawImg != null && mFlawImg.size() > 0 && (mFrontImg == null || mFrontImg.size() == 0)) {
                    vp_photo.setCurrentItem(mFlawImg.size());
                } else {
                    vp_photo.setCurrentItem(0);
                }

            }
        });
        // Arrow visibility is refreshed after the strips so it matches the pager's current item.
        showLeftRight();
    }

    /**
     * For 4 images and current item 3 only the left arrow shows; at item 0 only the right; in
     * between both; with exactly one image neither.
     */
    private void showLeftRight() {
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
        // Click listeners are set again on each call, and they read bitmapsFilePath at click time,
        // so the bounds stay correct after deletes.
        mIv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = vp_photo.getCurrentItem();
                // Guards the first page so the pager is never asked for item -1.
                if (currentItem > 0) {
                    vp_photo.setCurrentItem(currentItem - 1);
                }
            }
        });
        mIv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = vp_photo.getCurrentItem();
                // Guards the last page so the index never runs past size-1.
                if (currentItem < bitmapsFilePath.size() - 1) {
                    vp_photo.setCurrentItem(currentItem + 1);
                }
            }
        });
    }

    private void initDialog() {
        // The dialog is shown before its window is configured; the window content and size are set
        // after the show call.
        builder = new AlertDialog.Builder(mContext, R.style.Dialog).create();
        builder.show();
        builder.getWindow().setContentView(R.layout.dialog_layout);

        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
        // The inflated view replaces the layout set just before, and every findViewById below goes
        // through this view.
        builder.getWindow().setContentView(view);
        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        WindowManager.LayoutParams p = builder.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Makes the dialog window fill the screen in both directions.
        builder.getWindow().setAttributes(p);
        mIv_left = view.findViewById(R.id.iv_lefe);
        mIv_right = view.findViewById(R.id.iv_right);


        mRl_img_show2 = view.findViewById(R.id.rl_img_show2);
        mImg_last2 = view.findViewById(R.id.img_last2);
        mTv_size2 = view.findViewById(R.id.tv_size2);

        mRl_img_show3 = view.findViewById(R.id.rl_img_show3);
        mImg_last3 = view.findViewById(R.id.img_last3);
        mTv_size3 = view.findViewById(R.id.tv_size3);

        img_delete = view.findViewById(R.id.img_delete);
        // The delete button is visible only when the constructor received true.
        img_delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        mToolbar = view.findViewById(R.id.toolbar_dilog);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(mContext.getResources().getDrawable(R.mipmap.ic_arrow_back));
        // Back navigation dismisses the dialog, which runs the dismiss listener below and closes
        // audio.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        vp_photo = view.findViewById(R.id.pager);
        // This listener updates the title and arrows; the second one registered below releases
        // playback on each page change.
        vp_photo.addOnPageChangeListener(this);
        // The adapter receives the builder and the orderNo and createTime of this call. On the
        // reuse path the overloads that take an order rebuild it with their own values.
        adapter = new ImageNameVpAdapter(mContext, bitmapsFilePath, builder, orderNo, createTime);
        vp_photo.setAdapter(adapter);
        vp_photo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops playback of the page being left each time another page is selected.
                adapter.releasePlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        img_delete.setOnClickListener(this);
        // Any dismissal, whether from back navigation or from deleting the last image, closes the
        // adapter's audio.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeAudio();
            }
        });
    }

    public void show(List<ImageFileCheck> orderFiles, int curPosition, String picPrefixPath) {
        String title = "本地图片";
        mClothesBean = null;
        mFrontImg = null;
        mFlawImg = null;
        mMarkImg = null;
        bitmapsFilePath.clear();
        FlawImgBwan flawImgBwan;
        // A null orderFiles throws here; an empty one leaves the list empty, and get(curPosition)
        // is never reached for the title, which is built from the size instead.
        for (ImageFileCheck imageFileCheck : orderFiles) {
            flawImgBwan = new FlawImgBwan();
            flawImgBwan.setName(title);
            StringBuffer filePath = new StringBuffer();
            filePath.append("file://");
            filePath.append(FileUtils.getImageDir().getAbsolutePath());
            filePath.append(File.separator);
            filePath.append(picPrefixPath);
            filePath.append(File.separator);
            filePath.append(imageFileCheck.getImageFileName());
            flawImgBwan.setImg(filePath.toString());
            bitmapsFilePath.add(flawImgBwan);
        }
        //每次点击都重新装载内容
        if (builder != null) {
            // The reuse path keeps the existing adapter and only notifies it, which works because
            // the list instance it holds was refilled in place.
            adapter.notifyDataSetChanged();
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        // type is not reset here, so updateUI uses whatever type the last list call set; with the
        // initial 0 both strips stay hidden.
        updateUI();
        vp_photo.setCurrentItem(curPosition);
        mToolbar.setTitle(title + "(" + (curPosition + 1) + "/" + bitmapsFilePath.size() + ")");
    }

    /**
     * Handles the delete button: it maps the current image's name to a title and asks for
     * confirmation before removing anything.
     */
    @Override
    public void onClick(View view) {
        String name = bitmapsFilePath.get(vp_photo.getCurrentItem()).getName();
        String title;
        // Unlike the other mappings there is no factory case, but the else branch keeps that name
        // as it is, giving the same title.
        if ("颜色附件".equals(name) || "破损瑕疵".equals(name)) {
            title = "颜色瑕疵";
        } else if ("品牌标识".equals(name)) {
            title = "洗前照片";
        } else if (name == null) {
            title = "";
        } else {
            title = name;
        }
        String butText = "确定删除";
        String cancelText = "取消";
        DialogUtils.showMessageDialog((Activity) mContext, R.mipmap.img_error,
                "您确认删除" + title + "吗?", "", cancelText, butText, true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // The current item is read after the confirmation, so it reflects any
                        // paging done while the prompt was open.
                        int currentItem = vp_photo.getCurrentItem();
                        FlawImgBwan flawImgBwan = bitmapsFilePath.get(currentItem);
                        //删除本地图片文件
                        if (flawImgBwan != null && !TextUtils.isEmpty(flawImgBwan.getImg())
                                && flawImgBwan.getImg().startsWith("file://")) {
                            String fileNameTemp = flawImgBwan.getImg().replace("file://", "");
                            File file = new File(fileNameTemp);
                            file.delete();
                        }
                        OkLogger.i("-->发送广播");
                        EventBus mEventBus = EventBus.getDefault();
                        // Subscribers receive the removed entry itself before the lists change.
                        mEventBus.post(flawImgBwan);
                        // Each case maps the pager index to an index in one sub-list by
                        // subtracting the sizes of the groups counted before it: with 2 front and
                        // 3 flaw images, pager item 6 in the second case becomes index 1; a null
                        // name matches no case.
                        switch (flawImgBwan.getName() != null?flawImgBwan.getName():"") {
                            case "破损瑕疵":
                                if (mFlawImg != null && mFlawImg.size() > 0)
                                    mFlawImg.remove(currentItem);
                                break;
                            case "品牌标识":
                            case "洗前照片":
                                if (mFrontImg != null && mFrontImg.size() > 0 && mFlawImg != null && mFlawImg.size() > 0) {
                                    mMarkImg.remove(currentItem - mFrontImg.size() - mFlawImg.size());
                                } else if (mFrontImg != null && mFrontImg.size() > 0 & (mFlawImg == null || mFlawImg.size() == 0)) {
                                    mMarkImg.remove(currentItem - mFrontImg.size());
                                } else if (mFlawImg != null && mFlawImg.size() > 0 & (mFrontImg == null || mFrontImg.size() == 0)) {
                                    mMarkImg.remove(currentItem - mFlawImg.size());
                                } else if (mMarkImg != null && mMarkImg.size() > 0) {
                                    mMarkImg.remove(currentItem);
                                }
                                break;
                            case "颜色附件":
                            case "颜色瑕疵":
                                if (mFlawImg != null && mFlawImg.size() > 0) {
                                    mFrontImg.remove(currentItem - mFlawImg.size());
                                } else if (mFrontImg != null && mFrontImg.size() > 0) {
                                    mFrontImg.remove(currentItem);
                                }
                                break;
                        }
                        // The bean and position are sent after the sub-list removal, so
                        // subscribers see the bean with the image already gone.
                        UpImgEvent upImgEvent = new UpImgEvent();
                        upImgEvent.setClothesBean(mClothesBean);
                        upImgEvent.setPosition(position);
                        mEventBus.post(upImgEvent);
                        // The pager list shrinks only after both events are posted, because
                        // currentItem indexes it above.
                        bitmapsFilePath.remove(currentItem);
                        int size = bitmapsFilePath.size();
                        if (size == 0) {
                            // Deleting the last image closes the dialog, and the dismiss listener
                            // then closes audio.
                            builder.dismiss();
                        } else {
                            adapter.notifyDataSetChanged();
                            // After the notify, the pager's current item is read again to retitle;
                            // deleting item 4 of 5 leaves a title ending in "/4)".
                            int count = vp_photo.getCurrentItem();
                            String titleAgain = bitmapsFilePath.get(count).getName();
                            if ("颜色附件".equals(titleAgain) || "破损瑕疵".equals(titleAgain)) {
                                titleAgain = "颜色瑕疵";
                            } else if ("品牌标识".equals(titleAgain)) {
                                titleAgain = "洗前照片";
                            } else if ("工厂照片".equals(titleAgain)) {
                                titleAgain = "工厂照片";
                            } else if (titleAgain == null) {
                                titleAgain = "";
                            }
                            mToolbar.setTitle(titleAgain + "(" + (count + 1) + "/" + size + ")");
                            // updateUI refreshes the strip counts and thumbnails and resets the
                            // arrows for the shortened list.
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        String title = bitmapsFilePath.get(position).getName();
        if ("颜色附件".equals(title) || "破损瑕疵".equals(title)) {
            title = "颜色瑕疵";
        } else if ("品牌标识".equals(title)) {
            title = "洗前照片";
        } else if ("工厂照片".equals(title)) {
            title = "工厂照片";
        } else if (title == null) {
            title = "";
        }
        mToolbar.setTitle(title + "(" + (position + 1) + "/" + bitmapsFilePath.size() + ")");
        // Same arrow rules as showLeftRight, except there is no single-image case; with one image
        // position 0 shows the right arrow.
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
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Throws if called before any show has built the dialog; the overloads call it only after
     * checking builder for null.
     */
    public boolean isShow() {
        return builder.isShowing();
    }

    /**
     * The null check lets this run before the first show has created an adapter.
     */
    public void closeAudio() {
        if (adapter != null) {
            adapter.closeAudio();
        }
    }

}
