/*
 * Pages through a list of image entries inside a dialog, showing each image with its
 * comma-separated notes and its voice clips beneath it. Each page looks for the image first in the
 * order-specific icon directory, then in the general icon directory, then on the remote host, and
 * loads it with Picasso. Tapping a clip row starts a background thread that, holding the adapter's
 * monitor, either stops that clip or stops the previous one and plays this one. Playback uses one
 * shared MediaPlayer, and a clip is downloaded into the audio directory first if it is not there
 * yet. mAudioBean, mAnimationDrawable and mMediaPlayer describe the one clip playing at a time,
 * and releasePlay and closeAudio reset that state from outside.
 */
package com.gallerel.xiyijiang.widget.imagelook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.dialog.LoadingDialog;
import com.gallerel.xiyijiang.widget.placeholder.CorpDrawableBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImageNameVpAdapter extends PagerAdapter {
    private Context mContext;
    private List<FlawImgBwan> bitmapsFilePath;
    /**
     * Dialog that hosts the pager; tapping any page's image dismisses it.
     */
    private AlertDialog builder;
    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private LoadingDialog loadingDialog;
    /**
     * Bubble animation of the clip now playing. It is set just before playVoice and cleared when
     * playback completes.
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Clip currently marked as playing, or null when nothing is playing.
     */
    private AudioBaseBean mAudioBean;
    private MediaPlayer mMediaPlayer;
    /**
     * Overwritten by every audio row that getView builds, so it holds the animation of the most
     * recently built row, which need not be the playing one. closeAudio stops this one.
     */
    private AnimationDrawable mAnim;
    /**
     * orderNo and createTime pick the order-specific icon directory through FileUtils.getIconDir.
     */
    private long orderNo;
    private long createTime;


    /**
     * The placeholder and error drawables are built once here and shared by every page. The
     * loading dialog is shown while a clip downloads.
     */
    public ImageNameVpAdapter(Context context, List<FlawImgBwan> bitmapsFilePath, AlertDialog builder, long orderNo, long createTime) {
        this.mContext = context;
        this.bitmapsFilePath = bitmapsFilePath;
        this.builder = builder;
        loadingDialog = new LoadingDialog(context, R.style.myDialogTheme);
        placeholderDrawable = CorpDrawableBuilder.build(context.getResources().getDrawable(R.mipmap.ic_loading), context.getResources().getColor(R.color.bg_color));
        errorDrawable = CorpDrawableBuilder.build(context.getResources().getDrawable(R.mipmap.ic_load_error), context.getResources().getColor(R.color.bg_color));
        this.orderNo = orderNo;
        this.createTime = createTime;
    }

    /**
     * Removes the same View that instantiateItem returned as the page key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return bitmapsFilePath.size();
    }

    /**
     * The inflated page View is itself the key object, which is why isViewFromObject compares the
     * view with the key directly.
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
        final FlawImgBwan imgNameBean = bitmapsFilePath.get(position);
        if (imgNameBean.getImg().startsWith("file://")) {
            Uri imageUrl = Uri.parse(imgNameBean.getImg());
            Picasso.with(mContext).load(imageUrl).tag(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + imgNameBean.getImg())
                    .placeholder(placeholderDrawable).error(errorDrawable)
                    .into(touchImageView);
        } else {
            // Otherwise the name is relative. For example, "a.jpg" is tried as <order icon
            // dir>/a.jpg, then as <general icon dir>/a.jpg, and if neither exists it is fetched
            // from the remote host base plus "a.jpg".
            File isExistFile = new File(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + imgNameBean.getImg());
            if (isExistFile.exists()) {
                Uri imageUrl = Uri.parse("file://" + FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + imgNameBean.getImg());
                Picasso.with(mContext).load(imageUrl).tag(FileUtils.getIconDir(orderNo, createTime).getAbsolutePath() + "/" + imgNameBean.getImg())
                        .placeholder(placeholderDrawable).error(errorDrawable)
                        .into(touchImageView);
            } else {
                File isExistFile1 = new File(FileUtils.getIconDir().getAbsolutePath() + "/" + imgNameBean.getImg());
                if (isExistFile1.exists()) {
                    Uri imageUrl = Uri.parse("file://" + FileUtils.getIconDir().getAbsolutePath() + "/" + imgNameBean.getImg());
                    Picasso.with(mContext).load(imageUrl).tag(FileUtils.getIconDir().getAbsolutePath() + "/" + imgNameBean.getImg())
                            .placeholder(placeholderDrawable).error(errorDrawable)
                            .into(touchImageView);
                } else {
                    Picasso.with(mContext).load("https://oss.example/" + imgNameBean.getImg()).tag("https://oss.example/" + imgNameBean.getImg()).placeholder(placeholderDrawable).error(errorDrawable).into(touchImageView);
                }
            }
        }

        // Tapping the image closes the hosting dialog.
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        if (imgNameBean != null) {

            //显示图片名称
            final String noto = imgNameBean.getNote();
            //已选语音
            final List<AudioBaseBean> audio = imgNameBean.getAudio();

            // The note is split on commas, giving one row per piece; for example, "scratch,stain"
            // gives two rows. An empty or null note hides the list with INVISIBLE, so the list
            // keeps its layout space.
            if (noto != null && noto.length() > 0) {
                String[] split = noto.split(",");

                BaseAdapter noteAdapter = new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return split.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return split[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = View.inflate(mContext, R.layout.item_tv_note, null);
                        TextView itemTv = view.findViewById(R.id.item_tv);
                        itemTv.setText(split[position]);
                        return view;
                    }
                };

                llTvNote.setAdapter(noteAdapter);
                llTvNote.setVisibility(View.VISIBLE);
            } else {
                llTvNote.setVisibility(View.INVISIBLE);
            }
            if (audio != null && audio.size() > 0) {
                BaseAdapter audioAdapter = new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return audio.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return audio.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position_, View convertView, ViewGroup parent) {
                        View view = View.inflate(mContext, R.layout.item_trumpet, null);
                        TextView tvVioceTime = view.findViewById(R.id.tv_vioce_time);
                        final AudioBaseBean audioBaseBean = (AudioBaseBean) getItem(position_);
                        // The stored length is shown with a trailing double quote; for example, a
                        // length of 12 displays as 12".
                        int s = audioBaseBean.getLen();
                        String timeString = String.format("%s", s + "\"");
                        tvVioceTime.setText(timeString);

                        ImageView imgeBubbles = view.findViewById(R.id.imge_bubbles);
                        LinearLayout llVoice = view.findViewById(R.id.ll_voice);
                        // The bubble image's drawable must be an AnimationDrawable, or this cast
                        // throws.
                        final AnimationDrawable anim = (AnimationDrawable) imgeBubbles.getDrawable();
                        mAnim = anim;
                        llVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each tap runs on a new thread, and the synchronized block on the
                                // adapter serializes taps so that the shared playback fields
                                // change one tap at a time. Animation changes are posted back with
                                // runOnUiThread, which requires mContext to be an Activity.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (ImageNameVpAdapter.this) {
                                        // Stop branch: clear the current clip, reset its animation
                                        // to the first frame, clear the clip's flag and release
                                        // the player.
                                        if (audioBaseBean.isPlayer()) {//停止播放

                                            if (mAudioBean != null) {
                                                mAudioBean = null;
                                                Activity activity = (Activity) mContext;
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        anim.selectDrawable(0);
                                                        anim.stop();
                                                    }
                                                });
                                            }
                                            audioBaseBean.setPlayer(false);
                                            releaseMdiaPlayer();

                                        } else {//开始播放
                                            // Start branch: unmark the previous clip and stop its
                                            // animation, then make this clip current. The old
                                            // player is released before playVoice creates a new
                                            // one. mAnimationDrawable has to be set before
                                            // playVoice, because the prepared callback starts that
                                            // animation.
                                            OkLogger.i("--停止->播放---");

                                            if (mAudioBean != null) {
                                                mAudioBean.setPlayer(false);
                                            }
                                            try {
                                                final AnimationDrawable previous = mAnimationDrawable;
                                                if (previous != null) {
                                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (previous.isRunning()) {
                                                                previous.selectDrawable(0);
                                                                previous.stop();
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {

                                            }

                                            mAudioBean = audioBaseBean;
                                            audioBaseBean.setPlayer(true);
                                            releaseMdiaPlayer();
                                            mAnimationDrawable = anim;
                                            playVoice();

                                        }
                                        }
                                    }
                                }).start();

                            }
                        });
                        return view;
                    }
                };

                llImgVoice.setAdapter(audioAdapter);
            }

        } else {
            llTvNote.setVisibility(View.INVISIBLE);
            llImgVoice.setVisibility(View.INVISIBLE);
        }


        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Returning POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
     * so each page is destroyed and rebuilt rather than kept.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    //播放本地语音
    private void playlocalVoice() {
        // Plays mAudioBean's file from the audio directory. Any exception is logged and the clip's
        // playing flag is cleared.
        try {
            // The path is audioDir/voiceName, which is the same file that playVoice checks for and
            // that downloadMp3 saves into.
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(FileUtils.getAudioDir() + "/" + mAudioBean.getVoice()));
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            // When playback finishes, release the player, clear the clip's flag, reset the
            // animation and forget both the current clip and its animation.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    OkLogger.i("--->播放完毕--->");
                    releaseMdiaPlayer();
                    mAudioBean.setPlayer(false);
                    mAnimationDrawable.selectDrawable(0);
                    mAnimationDrawable.stop();
                    mAnimationDrawable = null;
                    mAudioBean = null;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    OkLogger.i("mAnimationDrawable  " + (mAnimationDrawable == null));
                    mMediaPlayer.start();
                    mAnimationDrawable.start();
                }
            });
            mMediaPlayer.prepare();
        } catch (Exception e) {
            OkLogger.i("--音频CLOSE" + e.toString());
            if (mAudioBean != null) {
                mAudioBean.setPlayer(false);
            }
            releaseMdiaPlayer();
        }
    }

    /**
     * Requires mAudioBean to be set and runs on the tap's worker thread. An existing local file
     * plays at once; otherwise the clip is downloaded and plays from the download's success
     * callback.
     */
    private void playVoice() {
        OkLogger.i("--->播放网络地址--->" + "https://oss.example/" + mAudioBean.getVoice());
        //判断音频是否已经下载
        boolean exists = FileUtils.isExists(FileUtils.getAudioDir().getAbsolutePath() + "/" + mAudioBean.getVoice());
        if (exists) {
            OkLogger.i("----本地已下载" + mAudioBean.getVoice());
            playlocalVoice();
        } else {
            //下载语音
            OkLogger.i("----先下载到本地" + mAudioBean.getVoice());
            downloadMp3(mAudioBean.getVoice());
        }
    }

    //先下载MP3
    private void downloadMp3(final String voiceName) {
        // downloadMp3 is reached from the worker thread, so the loading dialog is shown through
        // the UI thread.
        Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
        OkLogger.i("下载-----start");
        // The null file name leaves naming to OkGo. playlocalVoice then opens audioDir/voiceName,
        // so the saved name must match the clip's voice name.
        OkGo.<File>get("https://oss.example/" + voiceName)
                .execute(new FileCallback(FileUtils.getAudioDir().getAbsolutePath(), null) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        OkLogger.i("下载-----onSuccess");
                        playlocalVoice();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        OkLogger.i("下载-----onError");
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(mContext, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                        // The flag is cleared only when the failed file still belongs to the
                        // current clip, so a clip selected later keeps its playing state.
                        if (mAudioBean != null && voiceName.equals(mAudioBean.getVoice())) {
                            mAudioBean.setPlayer(false);
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        OkLogger.i(progress.toString());
                    }

                    // Runs after both success and error, so the loading dialog closes either way.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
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
     * Releases the player and clears the flag and animation of the current clip, but leaves
     * mAudioBean and mAnimationDrawable assigned. It stops the animation directly instead of
     * posting to the UI thread.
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

    /**
     * Scans every clip of every entry. Each clip flagged as playing has its flag cleared and the
     * player released. mAudioBean is cleared and mAnim stopped only on the first such clip,
     * because mAudioBean is null after that.
     */
    public void closeAudio() {
        for (FlawImgBwan flawImgBwan : bitmapsFilePath) {
            List<AudioBaseBean> audio = flawImgBwan.getAudio();
            if (audio != null && audio.size() > 0) {
                for (AudioBaseBean audioBaseBean : audio) {
                    if (audioBaseBean != null && audioBaseBean.isPlayer()) {//停止播放
                        if (mAudioBean != null) {
                            mAudioBean = null;
                            if (mAnim != null) {
                                mAnim.selectDrawable(0);
                                mAnim.stop();
                            }
                        }
                        audioBaseBean.setPlayer(false);
                        releaseMdiaPlayer();
                    }
                }
            }

        }
    }
}
