/*
 * Writes encrypted log entries to text files in the log directory, starting a new file every
 * minute. saveLogFile and upLog call each other: when the shared start time is a minute or more
 * old, upLog wipes the directory, resets the start time to now and passes the entry back to
 * saveLogFile, which then appends it.
 */
package com.gallerel.xiyijiang.utils;

import com.gallerel.xiyijiang.config.GApp;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class LogUpUtils {
    private static long startSystemTime = 0;

    public static void setStartSystemTime(long startSystemTime) {
        LogUpUtils.startSystemTime = startSystemTime;
    }

    // Appends the encrypted entry to the current log file; once a minute has passed since the file was started, the logs are cleared and a new file begins.
    public static void saveLogFile(String data) {
        // Since startSystemTime starts at 0, the first call always lands here unless
        // setStartSystemTime ran first.
        if (System.currentTimeMillis() - startSystemTime >= 60000) {
            upLog(data);
        } else {
            OkLogger.i("开始保存日志");
            data = EncryptUtil.encrypt(data + " \n", "log12345");
            String str = (String) SPUtils.get(GApp.getgApp(), "merchantId", "");
            String LoginPhone = (String) SPUtils.get(GApp.getgApp(), "LoginPhone", "");
            // The name uses the start time rather than the current time, so all entries within one
            // minute share a single file.
            String path = LoginPhone + "_" + str + "_" + ToolsUtils.formatTime(startSystemTime) + ".txt";
            FileOutputStream out = null;
            try {
                File file = new File(FileUtils.getLogDir(), path);
                out = new FileOutputStream(file, true);
                out.write(data.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void upLog(String data) {
        //TODO 上传日志
        CacheUtils.deleteFilesByDirectory(FileUtils.getLogDir());
        OkLogger.i("日志上传成功,且删除了所以的日志");
        // Resetting before the call makes saveLogFile take its writing branch, which ends the
        // recursion.
        setStartSystemTime(System.currentTimeMillis());
        saveLogFile(data);
    }

    public static void upLog() {
        OkLogger.i("日志上传,并结束应用");
    }

    public void closeApp() {
        upLog();
    }

}
