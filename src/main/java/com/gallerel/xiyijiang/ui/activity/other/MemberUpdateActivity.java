/*
 * Uploads a member data file from a USB stick to the server. A broadcast receiver registered in
 * initData watches storage mount and eject events. On mount it lists the files in the
 * xyj_memberUpdate folder at the volume root into mFiles and enables the upload button. On eject
 * it clears mFiles and greys the button out again. Tapping the button switches the screen to a
 * progress view, picks one file from mFiles and posts it with the state of the individual member
 * checkbox, and the request callbacks then show a success or failure icon and message.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ImgUrlBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：会员数据上传
 */
public class MemberUpdateActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_update;
    private CheckBox cb_card_member, cb_individual_member;
    private ImageView iv_status;
    private TextView tv_status, tv_detail;
    private RelativeLayout rl_member;
    private LinearLayout ll_member;
    private ProgressBar pb_loading;
    private UsbStatesReceiver mUsbStatesReceiver;
    /**
     * Files found in the USB folder: filled by getDirectory on mount, emptied on eject, and read
     * by onClick.
     */
    private List<File> mFiles;

    @Override
    public void initUI() {
        setToolBarTitle("会员数据上传");
        btn_update = findViewById(R.id.btn_update);
        cb_card_member = findViewById(R.id.cb_card_member);
        cb_individual_member = findViewById(R.id.cb_individual_member);
        iv_status = findViewById(R.id.iv_status);
        tv_status = findViewById(R.id.tv_status);
        tv_detail = findViewById(R.id.tv_detail);
        rl_member = findViewById(R.id.rl_member);
        ll_member = findViewById(R.id.ll_member);
        pb_loading = findViewById(R.id.pb_loading);
        // The card member checkbox stays in the state the layout gives it; only the individual
        // member checkbox feeds the upload request.
        cb_card_member.setEnabled(false);
        btn_update.setOnClickListener(this);
        // The button starts disabled and grey until the receiver sees a mounted volume.
        btn_update.setEnabled(false);
        btn_update.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
        btn_update.setTextColor(getResources().getColor(R.color.btn_code_gray));
        mFiles = new ArrayList<>();
    }

    @Override
    public void initData() {
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.setPriority(1000);
        usbFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);//挂载
        usbFilter.addAction(Intent.ACTION_MEDIA_EJECT);//卸载
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);//插入
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//拔出
        // Media mount and eject broadcasts carry a file: URI for the volume, and an intent with
        // data only matches a filter that declares its scheme.
        usbFilter.addDataScheme("file");
        mUsbStatesReceiver = new UsbStatesReceiver();
        registerReceiver(mUsbStatesReceiver, usbFilter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_update;
    }

    @Override
    public void onClick(View v) {
        // The result area switches to its loading state before the file check, so the empty case
        // below reuses the same views and goes straight to the failure icon.
        rl_member.setVisibility(View.GONE);
        ll_member.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_status.setText("正在上传");
        tv_detail.setVisibility(View.GONE);
        if (mFiles != null && mFiles.size() > 0) {
            // Files compare by their abstract pathnames in lexicographic order, so after sorting
            // the last element has the greatest path; with a.rar and b.rar in the folder, b.rar is
            // uploaded.
            Collections.sort(mFiles);
            File rarFile = mFiles.get(mFiles.size() - 1);
            upload(cb_individual_member.isChecked(), rarFile);
        } else {
            // Reached when no volume has been mounted yet, or when the folder was missing or held
            // no regular files.
            pb_loading.setVisibility(View.GONE);
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.mipmap.update_lose);
            tv_status.setText("上传失败");
            tv_detail.setVisibility(View.VISIBLE);
            tv_detail.setText("U盘里面没有xyj_memberUpdate文件夹或该文件夹没有文件");
        }
    }

    /**
     * 会员数据上传
     *
     * @param syncSk  个人会员选项是否勾选
     * @param rarFile 待上传的会员数据文件
     */
    private void upload(boolean syncSk, File rarFile) {
        // Sends syncSk and the file as form parameters; tagging the request with the activity lets
        // OkGo find or cancel it by that tag.
        PostRequest<LzyResponse<ImgUrlBean>> request = OkGo.<LzyResponse<ImgUrlBean>>post("https://api.laundry.example/xyjacc/soa/appApi/uploadRar")//
                .tag(this)
                .params("syncSk", syncSk)
                .params("rarFile", rarFile);
        request.execute(new JsonCallback<LzyResponse<ImgUrlBean>>() {

            @Override
            public void onSuccess(Response<LzyResponse<ImgUrlBean>> response) {
                pb_loading.setVisibility(View.GONE);
                iv_status.setVisibility(View.VISIBLE);
                iv_status.setImageResource(R.mipmap.update_ok);
                tv_status.setText("上传成功");
                tv_detail.setVisibility(View.VISIBLE);
                tv_detail.setText(getResources().getString(R.string.member_update_str_ok));
            }

            @Override
            public void onError(Response<LzyResponse<ImgUrlBean>> response) {
                pb_loading.setVisibility(View.GONE);
                iv_status.setVisibility(View.VISIBLE);
                iv_status.setImageResource(R.mipmap.update_lose);
                tv_status.setText("上传失败");
                tv_detail.setVisibility(View.VISIBLE);
                tv_detail.setText(getResources().getString(R.string.member_update_str_no));
            }
        });
    }

    /**
     * Adds each regular file directly inside the given directory to mFiles, without descending
     * into subfolders. listFiles returns null when the path is not a readable directory, so a
     * volume without the folder adds nothing.
     */
    private void getDirectory(File file) {
        File[] flist = file.listFiles();
        if (flist == null || flist.length == 0) {
            return;
        } else {
            for (File f : flist) {
                if (f.isFile()) {
                    mFiles.add(f);
                }
            }
        }
    }

    private class UsbStatesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Maps the action to a local code; any action not listed keeps -1, and the second
            // switch then does nothing.
            int i = -1;
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    i = 1;
                    break;
                case Intent.ACTION_MEDIA_EJECT:
                    i = 0;
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    i = 2;
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    i = 3;
                    break;
            }
            switch (i) {
                case 0:
                    Toast.makeText(context, "已拔除", Toast.LENGTH_SHORT).show();
                    // After eject the list is empty, so a later tap takes the failure branch in
                    // onClick instead of uploading a file from the removed volume.
                    mFiles.clear();
                    btn_update.setEnabled(false);
                    btn_update.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    btn_update.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    break;
                case 1:
                    // The intent data is the volume's mount path; a volume mounted at /mnt/usb is
                    // scanned at /mnt/usb/xyj_memberUpdate.
                    String sourcePath = intent.getData().getPath();
                    Toast.makeText(context, "识别成功", Toast.LENGTH_SHORT).show();
                    getDirectory(new File(sourcePath + "/xyj_memberUpdate"));
                    // The button is enabled even when the folder yielded no files; onClick then
                    // shows the failure message instead of uploading.
                    btn_update.setEnabled(true);
                    btn_update.setBackground(getResources().getDrawable(R.drawable.edit_dialog_bg_ok));
                    btn_update.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    break;
                case 3:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initData, so it stops receiving broadcasts once
        // the activity is destroyed.
        unregisterReceiver(mUsbStatesReceiver);
        super.onDestroy();
    }
}
