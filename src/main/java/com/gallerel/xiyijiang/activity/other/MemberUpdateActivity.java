/*
 * Uploads a member-data archive from removable storage. A receiver registered in initData watches
 * media mount and eject broadcasts. A mount collects the plain files in the mount point's
 * xyj_memberUpdate folder into xyjFiles and enables the button, and an eject clears them and
 * disables it again. Clicking the button sorts the collected files and uploads only the last one,
 * with the individual-member checkbox as the syncSk flag; the request's two callbacks turn the
 * status area into a success or a failure message.
 */
package com.gallerel.xiyijiang.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.a.a.h.e;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ImgUrlBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemberUpdateActivity extends BaseActivity implements View.OnClickListener {

    private Button uploadButton;
    private CheckBox cardMemberBox;
    private CheckBox individualMemberBox;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView detailText;
    private RelativeLayout memberLayout;
    private LinearLayout memberContainer;
    private ProgressBar loadingBar;
    /**
     * Holds the files gathered from every mount since the last eject; a second mount without an
     * eject appends again, so entries can repeat.
     */
    private List<File> xyjFiles;
    private MediaReceiver receiver;

    @Override
    public void initView() {
        setTitleText("会员数据同步");
        uploadButton = (Button) findViewById(R.id.btn_update);
        cardMemberBox = (CheckBox) findViewById(R.id.cb_card_member);
        individualMemberBox = (CheckBox) findViewById(R.id.cb_individual_member);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        detailText = (TextView) findViewById(R.id.tv_detail);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_member);
        memberContainer = (LinearLayout) findViewById(R.id.ll_member);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        // The card-member box stays disabled and its state is never read; only individualMemberBox
        // affects the upload.
        cardMemberBox.setEnabled(false);
        uploadButton.setOnClickListener(this);

        // The button starts disabled and grey until a mount broadcast arrives.
        uploadButton.setEnabled(false);
        uploadButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
        uploadButton.setTextColor(getResources().getColor(R.color.btn_code_gray));

        xyjFiles = new ArrayList<>();
    }

    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);

        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Media mount and eject broadcasts carry the mount point as a file: URI, which the mount
        // handler reads as its path. The filter declares that scheme so these intents match.
        intentFilter.addDataScheme("file");

        receiver = new MediaReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_update;
    }

    @Override
    public void onClick(View view) {
        // The status area switches to the progress view before the file check, so both outcomes
        // are shown in the same place.
        memberLayout.setVisibility(View.GONE);
        memberContainer.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        statusText.setText("正在上传");
        detailText.setVisibility(View.GONE);

        if (xyjFiles != null && xyjFiles.size() > 0) {
            // 取排序后的最后一个文件上传
            Collections.sort(xyjFiles);
            File rarFile = xyjFiles.get(xyjFiles.size() - 1);
            uploadRar(individualMemberBox.isChecked(), rarFile);
        } else {
            loadingBar.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.update_lose);
            statusText.setText("上传失败");
            detailText.setVisibility(View.VISIBLE);
            detailText.setText("U盘里面没有xyj_memberUpdate文件夹或该文件夹没有文件");
        }
    }

    /**
     * syncSk is sent as a form value and the archive as a file part. The override a shows the
     * success state, b shows the failure state, and both hide the spinner.
     */
    private void uploadRar(boolean syncSk, File rarFile) {
        a_2.<LzyResponse<ImgUrlBean>>b("https://api.laundry.example/acc/soa/appApi/uploadRar")
                .tag(this)
                .params("syncSk", syncSk)
                .params_2("rarFile", rarFile)
                .execute(new JsonCallback<LzyResponse<ImgUrlBean>>() {
                    @Override
                    public void a(e<LzyResponse<ImgUrlBean>> response) {
                        loadingBar.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.mipmap.update_ok);
                        statusText.setText("上传成功");
                        detailText.setVisibility(View.VISIBLE);
                        detailText.setText(getResources().getString(R.string.member_update_str_ok));
                    }

                    @Override
                    public void b(e<LzyResponse<ImgUrlBean>> response) {
                        loadingBar.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.mipmap.update_lose);
                        statusText.setText("上传失败");
                        detailText.setVisibility(View.VISIBLE);
                        detailText.setText(getResources().getString(R.string.member_update_str_no));
                    }
                });
    }

    private void collectFiles(File xyjUpdateDir) {
        // listFiles gives null when the folder is missing or is not a directory, and then nothing
        // is added; subfolders are skipped rather than searched.
        File[] files = xyjUpdateDir.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                if (f.isFile()) {
                    xyjFiles.add(f);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    // The mount point comes from the intent's file: URI, and the archive folder is
                    // looked up directly under it.
                    Uri uri = intent.getData();
                    String path = uri.getPath();
                    Toast.makeText(context, "识别成功", Toast.LENGTH_SHORT).show();
                    collectFiles(new File(path + "/xyj_memberUpdate"));

                    // The button is enabled on any mount, whether or not files were found.
                    uploadButton.setEnabled(true);
                    uploadButton.setBackground(getResources().getDrawable(R.drawable.edit_dialog_bg_ok));
                    uploadButton.setTextColor(getResources().getColor(R.color.white));
                    break;
                case Intent.ACTION_MEDIA_EJECT:
                    Toast.makeText(context, "已拔除", Toast.LENGTH_SHORT).show();
                    // Clearing on eject keeps a later click from uploading a file from storage
                    // that has been removed.
                    xyjFiles.clear();
                    uploadButton.setEnabled(false);
                    uploadButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    uploadButton.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    break;
                // The attach and detach cases change no state.
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    break;
            }
        }
    }
}
