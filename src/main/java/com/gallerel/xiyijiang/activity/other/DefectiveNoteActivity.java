/*
 * Collects a defect note for an order as typed text plus any number of short voice clips, then
 * uploads the clips and hands the result back to the calling screen. Holding the record bar hands
 * a numbered file to the recorder, and releasing it passes a keep-or-discard decision based on
 * swipe direction. The recorder callback then appends a kept clip to audioList, which the list
 * adapter renders with play and delete controls. Playback keeps at most one MediaPlayer and one
 * CountDownTimer, shared through playingAudio and remainingSeconds. The submit menu item uploads
 * clips one at a time in list order, and only after the last one returns the URLs, lengths and
 * note text as the activity result.
 */
package com.gallerel.xiyijiang.activity.other;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.i.c;
import com.a.a.j.d;
import com.czt.mp3recorder.a.a;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.AudioBean;
import com.gallerel.xiyijiang.bean.AudioUrlBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.FileCleaner;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefectiveNoteActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks{
    private EditText noteEdit;
    private a recorder;
    private CommonAdapter audioAdapter;
    private List<AudioBean> audioList;
    /**
     * Starts at 1 and serves both as the next recording's file name and as the number shown for
     * it. It only advances in the recorder callback when that callback's flag is true, so a
     * discarded recording's number is reused by the next take.
     */
    private  int nextAudioIndex=1;
    private LinearLayout voiceRecordLayout;
    private TextView voiceTextView;
    private float touchDownX,touchUpX;
    private float touchDownY,touchUpY,deltaX,deltaY;//deltaX 位移
    private AutoListView voiceListView;
    private MediaPlayer mediaPlayer;
    /**
     * Shared between the row click handlers, the adapter and the countdown: playingAudio is the
     * clip last started, and remainingSeconds is the seconds label its row shows while playing.
     */
    private AudioBean playingAudio;
    private int remainingSeconds;
    private CountDownTimer countDownTimer;
    private TextView remainSizeText;

    private ProgressDialog uploadDialog;

    @Override
    public void initView() {
        setTitleText("瑕疵备注");

        voiceRecordLayout = (LinearLayout) findViewById(R.id.ll_voice_record);
        voiceTextView= (TextView) findViewById(R.id.tv_voice_text);
        noteEdit = (EditText) findViewById(R.id.edit_note);

        remainSizeText= (TextView) findViewById(R.id.tv_remain_szie);
        //录音
        voiceListView = (AutoListView) findViewById(R.id.listview_vioce);
        recorder=new a(this);
        initRecorderCallback();
        requestPermissions();
    }

    @Override
    public void initData() {
        FileCleaner.clean(FileUtils.getAudioDir());

        audioList=new ArrayList<>();
        initNoteWatcher();
        // Rows are rebuilt on every notifyDataSetChanged, so the playing row's time label follows
        // remainingSeconds each time the countdown redraws the list.
        audioAdapter=new CommonAdapter<AudioBean>(this,audioList,R.layout.item_note_voice) {
            @Override
            public void convert(ViewHolder holder, AudioBean audio, int position) {
                holder.setText(R.id.tv_rname,"备注录音"+audio.getPostion());
                final ImageView imageView=(ImageView) holder.getView(R.id.img_paly);
                // A playing clip shows image level 1 and the live countdown in lime. Any other
                // clip shows level 0 and its full length, zero-padded, so 7 seconds reads "00:07".
                if (audio.isPlay()){
                    imageView.setImageLevel(1);
                    holder.setTextColor(R.id.tv_rtime,getResources().getColor(R.color.lime));
                    holder.setText( R.id.tv_rtime,"00:"+String.format("%02d",remainingSeconds));
                }else {
                    imageView.setImageLevel(0);
                    holder.setTextColor(R.id.tv_rtime,getResources().getColor(R.color.color_title));
                    holder.setText( R.id.tv_rtime,"00:"+String.format("%02d",audio.getLen()));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.a("路径--->"+audio.getVoice().getAbsolutePath());

                        // Tapping the playing clip stops it: the flag is cleared, the row is reset
                        // at once, and the timer and player are torn down.
                        if(audio.isPlay()){
                            if (playingAudio!=null){
                                playingAudio=null;

                            }
                            audio.setPlay(false);
                            imageView.setImageLevel(0);
                            holder.setTextColor(R.id.tv_rtime,getResources().getColor(R.color.color_title));
                            holder.setText( R.id.tv_rtime,"00:"+String.format("%02d",audio.getLen()));
                            cancelCountDown();
                            releasePlayer();
                        }else {
                            // Starting a clip only clears the old clip's flag. That row's icon
                            // updates on the next redraw, which the first countdown tick triggers.
                            if (playingAudio !=null){
                                playingAudio.setPlay(false);
                            }
                            playingAudio=audio;
                            audio.setPlay(true);
                            imageView.setImageLevel(1);
                            releasePlayer();
                            cancelCountDown();
                            playAudio(audio);
                        }
                    }
                });
                holder.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(audio);
                    }
                });
            }
        };
        voiceListView.setAdapter(audioAdapter);




        initRecordTouch();
    }

    /**
     * Each play builds a fresh MediaPlayer; callers release any previous one first. Playback and
     * the countdown are started from the prepared listener. Any exception from setDataSource or
     * prepare goes to the catch, which undoes the playing state.
     */
    private void playAudio(final AudioBean audio){
        try {
            mediaPlayer=new MediaPlayer();

           mediaPlayer.setDataSource(this,Uri.parse(audio.getVoice().getAbsolutePath()));

            // On completion the player is released and the flag cleared; the countdown timer and
            // playingAudio are left as they are.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {// 当音频播放完成时系统调用该方法
                    d.a("--->播放完毕--->");
                    releasePlayer();
                    audio.setPlay(false);
                    audioAdapter.notifyDataSetChanged();


                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Android's CountDownTimer fires its first onTick right after start. For a
                    // 5-second clip, remainingSeconds becomes 6 and the timer runs 7000 ms with 1
                    // s ticks, so the first tick already shows "00:05".
                    remainingSeconds=audio.getLen()+1;
                    mediaPlayer.start();//开始播放
                    if (countDownTimer!=null){
                        countDownTimer.cancel();
                        countDownTimer=null;
                    }
                    countDownTimer=new CountDownTimer((audio.getLen()+2)*1000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            d.a("----》"+millisUntilFinished);
                            remainingSeconds--;
                            audioAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    countDownTimer.start();
                }
            });
            mediaPlayer.prepare();
        } catch (Exception e) {
            d.a("播放失败--->"+e);
            cancelCountDown();
            releasePlayer();
            audio.setPlay(false);
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only DOWN and UP are handled. DOWN names the file and starts the hint; UP decides whether
     * the take is kept from how far the finger moved since DOWN.
     */
    private void initRecordTouch() {
        voiceRecordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        voiceRecordLayout.setBackgroundColor(getResources().getColor(R.color.darkseagreen));
                        touchDownX=event.getX();
                        touchDownY=event.getY();
                        voiceTextView.setText("松开 结束录音");
                        // Files are named by number inside the audio directory, for example
                        // "3.mp3" for the third kept clip.
                        File file = new File(FileUtils.getAudioDir().getAbsolutePath(), nextAudioIndex + ".mp3");

                        recorder.a(file,"向上滑 取消发送");

                        break;
                    case MotionEvent.ACTION_UP:
                        voiceRecordLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        touchUpX=event.getX();
                        touchUpY=event.getY();
                        boolean isShouldSend=shouldSendRecording(touchDownX,touchUpX,touchDownY,touchUpY);
                        voiceTextView.setText("按住提交录音备注");
                        recorder.a(isShouldSend);
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Returns false only for a mainly vertical upward swipe of more than 100 px. Down (200,500)
     * and up (210,350) give dx=10, dy=-150, so the take is discarded. Up at (400,450) gives
     * dx=200, dy=-50, so it is kept. It also stores both deltas in the fields.
     */
    public boolean shouldSendRecording(float touchDownX,float touchUpX,float touchDownY,float touchUpY){
        deltaX = touchUpX-touchDownX;
        deltaY= touchUpY-touchDownY;
        d.a("数据-->"+deltaY);
        if (Math.abs(deltaX)<=Math.abs(deltaY)&&deltaY<-100){
            d.a("-取消本次录音数据-->");
            return false;

        }else {
            return true;
        }
    }
    private void initNoteWatcher(){
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows what is left of a 50-character budget: 12 characters give "38/50", and an
                // empty field clears the label.
                int remain=noteEdit.length();
                if (remain==0){
                    remainSizeText.setText("");
                }else {
                    remainSizeText.setText(50-remain+"/50");
                }

            }
        });
    }
    @Override
    public void initMenu(Menu menu) {
        MenuItem item=menu.add("提交");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startUpload();
                return false;
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_defective_note;
    }

    /**
     * When the callback's flag is true, a kept clip is built from recorder.b(), recorder.a() and
     * the current number, which is then advanced. The list is updated here, but the redraw goes
     * through runOnUiThread so it runs on the main thread whichever thread calls back.
     */
    private void initRecorderCallback(){
        recorder.c().a(new com.czt.mp3recorder.b.a() {
            @Override
            public void a(boolean b) {
                if (b){
                    d.a("---》"+recorder.b().getAbsolutePath()+"time:"+recorder.a());

                    final AudioBean audio=new AudioBean(recorder.b(),recorder.a(),nextAudioIndex++);

                    audioList.add(audio);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
    /**
     * Safe to call repeatedly: the null check makes a second call a no-op, which lets stop,
     * delete, completion and destroy paths all call it freely.
     */
    private void releasePlayer(){
        if (mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;

        }
    }
    private void cancelCountDown(){
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }
    @Override
    protected void onDestroy() {
        // Playback is stopped before the audio directory is cleaned, so no player still holds a
        // clip file at that point.
        cancelCountDown();
        releasePlayer();

        FileCleaner.clean(FileUtils.getAudioDir());
        super.onDestroy();
    }
    /**
     * The custom title shows the clip's recording number, not its list position. Deleting a clip
     * never renumbers the others.
     */
    private void confirmDelete(final AudioBean audio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleView=new TextView(this);
        titleView.setText("确定删除该备注录音"+audio.getPostion()+"?");
        titleView.setTextSize(14);
        titleView.setPadding(DensityUtils.dp2px(this,16),DensityUtils.dp2px(this,16),0,0);
        titleView.setTextColor(Color.parseColor("#757575"));

        builder.setNegativeButton("取消", null).setCustomTitle(titleView)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the clip being deleted is playing, its player and timer are stopped before it
                // leaves the list.
                if (audio.isPlay())
                {releasePlayer();
                    cancelCountDown();
                }
                audioList.remove(audio);
                audioAdapter.notifyDataSetChanged();
            }
        }).show();
    }


    /**
     * Uploads clips one at a time: each completed upload posts a call for index+1. An empty list,
     * or an index past the end, dismisses the dialog and returns the result. For three clips the
     * calls run through indexes 0, 1 and 2, then 3 finishes.
     */
    public void uploadAudio(final int index){
        if (audioList==null||audioList.size()<=0||index>=audioList.size()){
            if (uploadDialog!=null&&uploadDialog.isShowing()){
                uploadDialog.dismiss();
            }

            d.a("--->上传完毕---》");
            returnResult();
            return;

        }
        if (uploadDialog!=null) {
            // Shows the recording number and the list position separately. With clips 1 and 3
            // left, the second upload reads "备注音频3（2/2）".
            uploadDialog.setMessage("正在上传备注音频" + audioList.get(index).getPostion() + "（" + (index + 1) + "/" + audioList.size() + "）");
        }
        ((c) ((c) a_2.b("https://api.laundry.example/acc/soa/appApi/uploadAudio").tag(this))
                .params_2("audioFile", audioList.get(index).getVoice())).execute(new JsonCallback<LzyResponse<AudioUrlBean>>() {



            @Override
            public void a(com.a.a.i.e<LzyResponse<AudioUrlBean>, ? extends com.a.a.i.e> request) {
                uploadDialog.setProgress(0);

            }

            @Override
            public void a(com.a.a.h.e<LzyResponse<AudioUrlBean>> response) {
                d.a("-->上传完成");
                AudioUrlBean audioUrlBean=response.c().getData();
                // The URL from the response is stored on the clip itself, and returnResult later
                // reads it from there.
                audioList.get(index).setAudioPathName(audioUrlBean.getAudioUrl());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadAudio(index+1);
                    }
                });


            }

            @Override
            public void b(com.a.a.h.e<LzyResponse<AudioUrlBean>> response) {
                d.a("-->上传失败");
                if (uploadDialog!=null&&uploadDialog.isShowing()){
                    uploadDialog.dismiss();
                }
            }

            @Override
            public void a(com.a.a.h.d progress) {
                d.a("uploadProgress: " + progress);

                d.a("uploadProgress: " + Formatter.formatFileSize(getApplicationContext(), progress.currentSize) + "/" + Formatter.formatFileSize(getApplicationContext(), progress.totalSize));
                d.a("uploadProgress: " + progress.fraction);
                // Maps the 0–1 fraction onto the dialog's 0–100 range, so 0.42 shows as 42.
                uploadDialog.setProgress((int) (progress.fraction*100));
            }
        });
    }
    /**
     * Each clip becomes an AudioBaseBean built from its uploaded path and length, in list order.
     * The note text goes alongside under "note".
     */
    private void returnResult(){
        List<AudioBaseBean> aBaseList=new ArrayList<>();
        for (AudioBean audio:audioList){
            aBaseList.add(new AudioBaseBean(audio.getAudioPathName(),audio.getLen()));
        }
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        // The ArrayList is Serializable, so this cast holds.
        bundle.putSerializable("aBaseList", (Serializable) aBaseList);
        bundle.putString("note",noteEdit.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * A new dialog is created on every submit and shared with uploadAudio's callbacks, which
     * update and dismiss it. setCancelable(false) comes last, so back-press cannot close it.
     */
    public void startUpload() {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("音频上传中...");
        uploadDialog.setMessage("");
        uploadDialog.setCanceledOnTouchOutside(true);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setMax(100);

        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadAudio(0);
    }

    /**
     * Both permissions are requested at startup under request code 1. Inside
     * onRequestPermissionsResult, the parameter with the same name hides this field.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void requestPermissions(){
        PermissionHelper.requestPermissions(this, "需要申请权限", 1, permissions);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        d.a("onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * If any permission is permanently denied, this points the user to the app settings screen.
     * Otherwise it finishes as soon as either permission is still missing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        }else {
            if (!PermissionHelper.hasPermissions(this,permissions))
                finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16061) {
            d.a("获取到权限");
            if (requestCode == 16061) {
                if (!PermissionHelper.hasPermissions(this,permissions))
                    finish();
            }
        }
    }
}
