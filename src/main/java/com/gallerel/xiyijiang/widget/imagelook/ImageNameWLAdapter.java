/*
 * Pages through a list of image names inside a dialog, loading each one with Picasso from the
 * remote host base plus the name. Pages have no notes or voice clips, and tapping an image
 * dismisses the hosting dialog. The playback fields and releasePlay follow the same shape as
 * ImageNameVpAdapter's.
 */
package com.gallerel.xiyijiang.widget.imagelook;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.widget.dialog.LoadingDialog;
import com.gallerel.xiyijiang.widget.placeholder.CorpDrawableBuilder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageNameWLAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> bitmapsFilePath;
    private AlertDialog builder;

    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private LoadingDialog loadingDialog;
    private AnimationDrawable mAnimationDrawable;
    private AudioBaseBean mAudioBean;
    private MediaPlayer mMediaPlayer;
    private AnimationDrawable mAnim;


    /**
     * The placeholder and error drawables are built once here and shared by every page.
     */
    public ImageNameWLAdapter(Context context, List<String> bitmapsFilePath, AlertDialog builder) {
        this.mContext = context;
        this.bitmapsFilePath = bitmapsFilePath;
        this.builder = builder;
        loadingDialog = new LoadingDialog(context, R.style.myDialogTheme);
        placeholderDrawable = CorpDrawableBuilder.build(context.getResources().getDrawable(R.mipmap.ic_loading), context.getResources().getColor(R.color.bg_color));
        errorDrawable = CorpDrawableBuilder.build(context.getResources().getDrawable(R.mipmap.ic_load_error), context.getResources().getColor(R.color.bg_color));

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return bitmapsFilePath.size();
    }

    /**
     * Unlike ImageNameVpAdapter, pages load straight from the remote host with no local file
     * lookup. The inflated View is returned as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //1获取子布局
        View view = View.inflate(mContext, R.layout.vp_image, null);
        TouchImageView touchImageView = view.findViewById(R.id.touchImge);
        //下方文字显示
        ListView llTvNote = view.findViewById(R.id.ll_tv_note);
        //下方语音显示
        ListView llImgVoice = view.findViewById(R.id.ll_img_voice);

        //刷新UI
        final String imgName = bitmapsFilePath.get(position);
        Picasso.with(mContext).load("https://oss.example/" + imgName).tag("https://oss.example/" + imgName).placeholder(placeholderDrawable).error(errorDrawable).into(touchImageView);
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Nulling the field after release makes repeated calls do nothing.
     */
    private void releaseMdiaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Frees the player, clears the current clip's flag and resets a running animation to its first
     * frame, skipping any field that is null.
     */
    public void releasePlay() {
        releaseMdiaPlayer();
        if (mAudioBean != null) {
            mAudioBean.setPlayer(false);
        }
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.selectDrawable(0);
            mAnimationDrawable.stop();
        }
    }
}
