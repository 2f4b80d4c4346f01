/*
 * Shows the bundled image R.mipmap.img_code2 at full size. A long press decodes that resource to a
 * bitmap and opens a PhotographDialog with save and cancel. Save writes the bitmap into a DCIM
 * folder, inserts it into the MediaStore and broadcasts a media scan, as in BigImageActivity,
 * without any network download.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;
import cn.bingoogolapple.photopicker.widget.BGAImageView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.dialog.PhotographDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BigImageLocalActivity extends BaseActivity {
    /**
     * Replaced by a new dialog on every long press.
     */
    private PhotographDialog photographDialog;
    @Override
    public void initUI() {
        setToolBarTitle("查看大图");
        BGAImageView imageView=  findViewById(R.id.iv_item_photo_picker_photo);
        // 设置预览图片
        imageView.setImageResource(R.mipmap.img_code2);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The resource is decoded again on each long press, so no bitmap is held between
                // presses.
                Bitmap bit = BitmapFactory.decodeResource(BigImageLocalActivity.this.getResources(), R.mipmap.img_code2);
                ShowPhotoSelectDialog(bit);
                // False leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public void initData() {
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_big_image_local;
    }

    //显示保存图片弹框
    private void ShowPhotoSelectDialog(Bitmap bitmap) {

        // The dialog layout must provide tv_save and tv_cancle for the listeners below.
        photographDialog = new PhotographDialog(BigImageLocalActivity.this, R.style.dialog_setting);
        photographDialog.show();
        TextView tv_save = (TextView) photographDialog.findViewById(R.id.tv_save);
        TextView  tv_cancle= (TextView) photographDialog.findViewById(R.id.tv_cancle);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photographDialog.dismiss();
                // The name is the MD5 of a fixed string, so every save targets the same file and
                // replaces the previous copy.
                saveBitmap(bitmap, BGAPhotoPickerUtil.md5("laundryshopbackend")+".png");
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photographDialog.dismiss();
            }
        });

    }
    /**
     * Picks DCIM/Camera for two exact Build.BRAND values and DCIM otherwise, deletes any file
     * already at that path, then writes the new one.
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        String fileName ;
        File file ;
        if (Build.BRAND .equals("xiaomi") ){ // 小米手机
            fileName = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/" + bitName ;
        } else if(Build.BRAND .equals("Huawei")) { // 华为手机
            fileName = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/" + bitName ;
        }else{
            fileName = Environment.getExternalStorageDirectory().getPath()+"/DCIM/" + bitName ;
        }
        file = new File(fileName) ;
        if(file.exists()){
            file.delete() ;
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 whatever the ".png" name says; if this returns false, no insert
            // or toast follows.
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush() ;
                out.close() ;
                //把文件插入到系统图库
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), bitName, null) ;
                ToastUtils.showLong("图片保存成功");
            }
        } catch (FileNotFoundException e) {
            // Failing to open the stream and failing to write both show the same toast.
            ToastUtils.showLong("图片保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            ToastUtils.showLong("图片保存失败");
            e.printStackTrace();
        }

        //保存图片后发送广播通知更新数据
        Uri uri = Uri.parse("file://" + fileName);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

    }


}
