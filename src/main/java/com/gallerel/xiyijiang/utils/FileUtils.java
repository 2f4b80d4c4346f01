package com.gallerel.xiyijiang.utils;

import android.content.Context;

import com.gallerel.xiyijiang.config.GApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's folders, all under its own files folder (external when there is one):
 * icon (photos taken, until they are uploaded), image (the local copy of order photos, as
 * image/yyyy-MM/dd/orderNo/), audio (recordings), signature and log.
 */
public class FileUtils {

    private static final String ICON = "icon";
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final String SIGNATURE = "signature";
    private static final String LOG = "log";

    /** Local order photos are kept this many days. */
    private static final int KEEP_LOCAL_PIC_DAYS = 90;

    private FileUtils() {
    }

    private static File getDir(String name) {
        Context context = GApp.getgApp();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 拍照的图片目录 (photos waiting for upload). */
    public static File getIconDir() {
        return getDir(ICON);
    }

    /**
     * The local folder of one order's photos: image/yyyy-MM/dd/orderNo, by the order's creation
     * time (ms). It is not created here.
     */
    public static File getIconDir(long orderNo, long createTime) {
        Date date = new Date(createTime);
        String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(date);
        String day = new SimpleDateFormat("dd", Locale.CHINA).format(date);
        return new File(getImageDir(), month + File.separator + day + File.separator + orderNo);
    }

    /** Root of the local copy of order photos. */
    public static File getImageDir() {
        return getDir(IMAGE);
    }

    /** 录音目录 */
    public static File getAudioDir() {
        return getDir(AUDIO);
    }

    /** 签名图片目录 */
    public static File getSignature() {
        return getDir(SIGNATURE);
    }

    /** 日志目录 */
    public static File getLogDir() {
        return getDir(LOG);
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The names of the entries directly in the folder; empty when it does not exist.
     */
    public static List<String> getCurrentFileNames(File dir) {
        List<String> names = new ArrayList<>();
        if (dir != null) {
            String[] list = dir.list();
            if (list != null) {
                for (String name : list) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * The whole file as bytes, or null when it cannot be read.
     */
    public static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the file; the target's folder must exist. Returns whether it worked.
     */
    public static boolean copy(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 删除90天前的本地图片文件: removes the day folders (image/yyyy-MM/dd) older than 90 days, and
     * month folders left empty.
     */
    public static void delete90DayOldFiles() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM" + "/" + "dd", Locale.CHINA);
        String cutoff = dayFormat.format(new Date(System.currentTimeMillis() - KEEP_LOCAL_PIC_DAYS * ToolsUtils.day));
        File imageDir = getImageDir();
        for (String month : getCurrentFileNames(imageDir)) {
            File monthDir = new File(imageDir, month);
            for (String day : getCurrentFileNames(monthDir)) {
                if (cutoff.compareTo(month + "/" + day) > 0) {
                    File dayDir = new File(monthDir, day);
                    CacheUtils.deleteFilesByDirectory(dayDir);
                    dayDir.delete();
                }
            }
            if (getCurrentFileNames(monthDir).isEmpty()) {
                monthDir.delete();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
