/*
 * Collects a defect note as typed text plus short voice recordings, uploads the recordings, and
 * returns the note and their server paths to the calling screen. Holding the record area starts an
 * MP3 recording in the audio directory, and releasing it stops the recording; an upward swipe
 * discards it. A kept recording reaches audioList through the recorder callback, numbered by
 * fileIndex. List rows play a recording through one shared MediaPlayer while a CountDownTimer
 * lowers countdown, which the adapter shows on the playing row. Submitting shows a progress dialog
 * and calls uploadAudio(0), which chains itself index by index until the list is exhausted, then
 * finishWithResult builds the result Intent.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.czt.mp3recorder.MP3RecordHelper;
import com.czt.mp3recorder.MP3Recorder;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.AudioBean;
import com.gallerel.xiyijiang.bean.AudioUrlBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefectiveNoteActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private EditText noteEdit;
    private AutoListView voiceListView;
    private TextView remainCountText;
    private LinearLayout recordLayout;
    private TextView voiceHintText;
    /**
     * Adapter over audioList; every change to the list or to a bean's play flag is shown by
     * calling notifyDataSetChanged, which rebuilds the rows.
     */
    private CommonAdapter audioAdapter;
    private List<AudioBean> audioList;
    private MP3RecordHelper recorder;
    /**
     * Serves both as the number in the next file name and as the row's displayed position. It
     * rises only when a recording is kept, so a discarded take's file name is reused by the next
     * take. Deleting a row never lowers it, so displayed numbers can have gaps.
     */
    private int fileIndex = 1;
    private float startX, endX;
    private float startY, endY;
    /**
     * Written by shouldSendRecord as a side effect, on top of being returned in the result.
     */
    private float deltaX, deltaY;
    /**
     * At most one player exists at a time; releasePlayer frees it and nulls the field, and every
     * play path calls it before creating a new one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Remembers which bean is flagged as playing, so starting another row can clear the old flag
     * first.
     */
    private AudioBean playingBean;
    /**
     * Seconds left for the playing row, shown instead of the recording length; it starts at the
     * length plus one and drops by one on each timer tick.
     */
    private int countdown;
    private CountDownTimer countDownTimer;
    /**
     * Created in startUpload; the upload callbacks onStart and uploadProgress use it without a
     * null check, so startUpload must run before uploadAudio.
     */
    private ProgressDialog uploadDialog;
    /**
     * Requested in initUI, and checked again after a denial and after returning from the settings
     * screen.
     */
    private final String[] permissions = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_defective_note;
    }

    @Override
    public void initUI() {
        setToolBarTitle("瑕疵备注");
        recordLayout = (LinearLayout) findViewById(R.id.ll_voice_record);
        voiceHintText = (TextView) findViewById(R.id.tv_voice_text);
        noteEdit = (EditText) findViewById(R.id.edit_note);
        remainCountText = (TextView) findViewById(R.id.tv_remain_szie);
        voiceListView = (AutoListView) findViewById(R.id.listview_vioce);
        // The listener must be attached to the recorder before the first touch can start a
        // recording.
        recorder = new MP3RecordHelper(this);
        setRecorderListener();
        requestAudioPermissions();
    }

    @Override
    public void initData() {
        // Leftover files from an earlier visit are removed, so the disk starts as empty as the new
        // list.
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());
        audioList = new ArrayList<>();
        addTextWatcher();
        audioAdapter = new CommonAdapter<AudioBean>(this, audioList, R.layout.item_note_voice) {
            @Override
            public void convertPosition(final ViewHolder holder, AudioBean audio, int position) {
                holder.setText(R.id.tv_rname, "备注录音" + audio.getPostion());
                final ImageView imgPlay = (ImageView) holder.getView(R.id.img_paly);
                // A playing row shows the live countdown in the highlight colour; any other row
                // shows its full length, e.g. a 7-second recording reads "00:07".
                if (audio.isPlay()) {
                    imgPlay.setImageLevel(1);
                    holder.setTextColor(R.id.tv_rtime, getResources().getColor(R.color.lime));
                    holder.setText(R.id.tv_rtime, "00:" + String.format("%02d", countdown));
                } else {
                    imgPlay.setImageLevel(0);
                    holder.setTextColor(R.id.tv_rtime, getResources().getColor(R.color.color_title));
                    holder.setText(R.id.tv_rtime, "00:" + String.format("%02d", audio.getLen()));
                }
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OkLogger.i("路径--->" + audio.getVoice().getAbsolutePath());
                        // Tapping a playing row stops it: the flag, row view, timer and player are
                        // all reset at once, without waiting for a list refresh.
                        if (audio.isPlay()) {
                            if (playingBean != null)
                                playingBean = null;
                            audio.setPlay(false);
                            imgPlay.setImageLevel(0);
                            holder.setTextColor(R.id.tv_rtime, getResources().getColor(R.color.color_title));
                            holder.setText(R.id.tv_rtime, "00:" + String.format("%02d", audio.getLen()));
                            cancelCountDown();
                            releasePlayer();
                        } else {
                            // The previous row's flag is cleared here, but its view changes only
                            // on the next notifyDataSetChanged, which the countdown ticks trigger.
                            if (playingBean != null)
                                playingBean.setPlay(false);
                            playingBean = audio;
                            audio.setPlay(true);
                            imgPlay.setImageLevel(1);
                            // The old player and timer are stopped before the new player starts,
                            // so two recordings never sound together and only one timer lowers
                            // countdown.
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
        initTouchListener();
    }

    /**
     * Both listeners are attached before prepare() is called. If setup throws, the catch releases
     * the player, clears the playing flag, refreshes the rows and shows a toast.
     */
    private void playAudio(final AudioBean audio) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(DefectiveNoteActivity.this, Uri.parse(audio.getVoice().getAbsolutePath()));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    OkLogger.i("--->播放完毕--->");
                    releasePlayer();
                    audio.setPlay(false);
                    audioAdapter.notifyDataSetChanged();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The length plus one is used because CountDownTimer fires its first onTick
                    // right at start. For a 5-second recording countdown becomes 6 and the first
                    // tick shows "00:05".
                    countdown = audio.getLen() + 1;
                    mediaPlayer.start();
                    // Any earlier timer is cancelled so that a single timer owns countdown.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // The timer runs two seconds longer than the recording, so the ticks cover the
                    // whole playback.
                    countDownTimer = new CountDownTimer((audio.getLen() + 2) * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            OkLogger.i("----》" + l);
                            countdown--;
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
            OkLogger.printStackTrace(e);
            releasePlayer();
            audio.setPlay(false);
            // The playing reference is cleared only if it still points to this bean, so a
            // different row that took over is left alone.
            if (playingBean == audio)
                playingBean = null;
            audioAdapter.notifyDataSetChanged();
            Toast.makeText(DefectiveNoteActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initTouchListener() {
        recordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordLayout.setBackgroundColor(getResources().getColor(R.color.darkseagreen));
                        startX = event.getX();
                        startY = event.getY();
                        voiceHintText.setText("松开 结束录音");
                        // The file is named after fileIndex in the audio directory; the third kept
                        // recording is written as "3.mp3".
                        File audio = new File(FileUtils.getAudioDir().getAbsolutePath(), fileIndex + ".mp3");
                        recorder.start(audio, "向上滑 取消发送");
                        break;
                    case MotionEvent.ACTION_UP:
                        recordLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        endX = event.getX();
                        endY = event.getY();
                        // The keep-or-discard choice is made from the finger's start and end
                        // points and passed to stop().
                        boolean isSend = shouldSendRecord(startX, endX, startY, endY);
                        voiceHintText.setText("按住提交录音备注");
                        recorder.stop(isSend);
                        break;
                }
                return false;
            }
        });
    }

    // A mainly vertical swipe upwards of more than 100px cancels the recording
    public boolean shouldSendRecord(float startX, float endX, float startY, float endY) {
        // Screen Y grows downwards, so a negative deltaY means upwards. Example: start (100,500)
        // and end (110,350) give deltaX 10 and deltaY -150; since 10 <= 150 and -150 < -100, the
        // result is false and the take is discarded. Equal magnitudes count as vertical.
        deltaX = endX - startX;
        deltaY = endY - startY;
        OkLogger.i("数据-->" + deltaY);
        if (Math.abs(deltaX) <= Math.abs(deltaY)) {
            if (deltaY < -100) {
                OkLogger.i("-取消本次录音数据-->");
                return false;
            } else
                return true;
        } else {
            return true;
        }
    }

    private void addTextWatcher() {
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows 50 minus the current length, e.g. 12 characters shows "38/50".
                // An empty field clears the counter.
                int currCount = noteEdit.length();
                if (currCount == 0)
                    remainCountText.setText("");
                else
                    remainCountText.setText(50 - currCount + "/50");
            }
        });
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem menuItem = menu.add("提交");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Submitting always starts a fresh upload run from the first recording.
                startUpload();
                return false;
            }
        });
    }

    private void setRecorderListener() {
        recorder.getRecorder().setOverRecorderBack(new MP3Recorder.OverRecorderBack() {
            @Override
            public void back(boolean recEnd) {
                // A bean is built from the recorder's current file and seconds only when recEnd is
                // true. The list refresh is posted with runOnUiThread because views must be
                // updated on the UI thread.
                if (recEnd) {
                    OkLogger.i("---》" + recorder.getFile().getAbsolutePath() + "time:" + recorder.getSeconds());
                    AudioBean bean = new AudioBean(recorder.getFile(), recorder.getSeconds(), fileIndex++);
                    audioList.add(bean);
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
     * Safe to call repeatedly; once the player is released the field is null, so later calls do
     * nothing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Playback and the timer are stopped before the recordings on disk are deleted.
        cancelCountDown();
        releasePlayer();
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());
        super.onDestroy();
    }

    private void confirmDelete(final AudioBean audio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView textView = new TextView(this);
        textView.setText("确定删除该备注录音" + audio.getPostion() + "?");
        textView.setTextSize(14);
        textView.setPadding(DisplayUtils.dip2px(this, 16), DisplayUtils.dip2px(this, 16), 0, 0);
        textView.setTextColor(Color.parseColor("#757575"));
        builder.setNegativeButton("取消", null).setCustomTitle(textView).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the row being deleted is playing, its player and timer are stopped first so
                // they don't keep updating a removed row.
                if (audio.isPlay()) {
                    releasePlayer();
                    cancelCountDown();
                }
                audioList.remove(audio);
                audioAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    // Uploads the recordings one after another, then returns the result
    public void uploadAudio(final int index) {
        // Termination case: an empty list, or an index past the last entry, dismisses the dialog
        // and finishes. With three recordings, indices 0 to 2 are uploaded and the call with 3
        // returns the result. With no recordings, submitting finishes at once with an empty list.
        if (audioList == null || audioList.size() <= 0 || index >= audioList.size()) {
            if (uploadDialog != null && uploadDialog.isShowing())
                uploadDialog.dismiss();
            OkLogger.i("--->上传完毕---》");
            finishWithResult();
            return;
        } else {
            if (uploadDialog != null)
                uploadDialog.setMessage("正在上传备注音频" + audioList.get(index).getPostion() + "（" + (index + 1) + "/" + audioList.size() + "）");
        }
        // The request is tagged with this activity and sends the recording file under the
        // "audioFile" field.
        PostRequest<LzyResponse<AudioUrlBean>> uploadRequest = OkGo.<LzyResponse<AudioUrlBean>>post("https://api.laundry.example/acc/soa/appApi/uploadAudioNew").tag(this)
                .params("audioFile", audioList.get(index).getVoice());
        uploadRequest.execute(new JsonCallback<LzyResponse<AudioUrlBean>>() {
            @Override
            public void onStart(Request<LzyResponse<AudioUrlBean>, ? extends Request> request) {
                uploadDialog.setProgress(0);
            }

            @Override
            public void onSuccess(Response<LzyResponse<AudioUrlBean>> response) {
                OkLogger.i("-->上传完成");
                // The returned URL is stored on the bean for finishWithResult. The next upload
                // starts only after this one succeeds, so uploads never overlap.
                audioList.get(index).setAudioPathName(response.body().getData().getAudioUrl());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadAudio(index + 1);
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<AudioUrlBean>> response) {
                // On failure the chain stops and the screen stays open with its recordings, so
                // submitting again restarts from index 0, including files already sent.
                if (uploadDialog != null && uploadDialog.isShowing())
                    uploadDialog.dismiss();
                Toast.makeText(DefectiveNoteActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void uploadProgress(Progress progress) {
                OkLogger.i("uploadProgress: " + progress);
                OkLogger.i("uploadProgress: " + Formatter.formatFileSize(getApplicationContext(), progress.currentSize) + "/" + Formatter.formatFileSize(getApplicationContext(), progress.totalSize));
                OkLogger.i("uploadProgress: " + progress.fraction);
                // The fraction runs from 0 to 1 and is scaled to the dialog's maximum of 100; a
                // fraction of 0.42 shows as 42.
                uploadDialog.setProgress((int) (progress.fraction * 100));
            }
        });
    }

    private void finishWithResult() {
        // List order is kept, and each entry pairs a server URL with its length in seconds.
        List<AudioBaseBean> aBaseList = new ArrayList<>();
        for (AudioBean audio : audioList)
            aBaseList.add(new AudioBaseBean(audio.getAudioPathName(), audio.getLen()));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast relies on ArrayList being Serializable; the caller reads the extras "aBaseList"
        // and "note".
        bundle.putSerializable("aBaseList", (Serializable) aBaseList);
        bundle.putString("note", noteEdit.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void startUpload() {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("音频上传中...");
        uploadDialog.setMessage("");
        uploadDialog.setCanceledOnTouchOutside(true);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 matches the percentage set in uploadProgress.
        uploadDialog.setMax(100);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadAudio(0);
    }

    private void requestAudioPermissions() {
        // Uses request code 1; the outcome reaches onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.requestPermissions(this, "需要申请权限", 1, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Hands the result to EasyPermissions, which then calls back into this activity's grant or
        // denial methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial the settings dialog is shown, and its return arrives in
        // onActivityResult. After any other denial the screen closes if a permission is still
        // missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        } else {
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            OkLogger.i("获取到权限");
            // Back from the app settings screen: close if the permissions are still missing
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                if (!EasyPermissions.hasPermissions(this, permissions)) {
                    finish();
                }
            }
        }
    }


}
