// Small replacement of OkGo 3.x's download callback, written for this project: the answer is written to a
// file (the body), with downloadProgress on the main thread while it comes in.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private static final long PROGRESS_STEP_MS = 300;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    /** A null directory means the download folder on external storage; a null name comes from the answer or the url. */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String url = response.request().url().toString();
        String dirPath = destFileDir;
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = Environment.getExternalStorageDirectory() + File.separator + "download";
        }
        String fileName = destFileName;
        if (TextUtils.isEmpty(fileName)) fileName = fileNameOf(response);
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) throw new IllegalStateException("cannot create " + dir);
        File file = new File(dir, fileName);

        ResponseBody body = response.body();
        if (body == null) throw new IllegalStateException("empty answer");
        final Progress progress = new Progress();
        progress.url = url;
        progress.fileName = fileName;
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = body.contentLength();
        byte[] buffer = new byte[8192];
        long lastTime = SystemClock.elapsedRealtime();
        long lastSize = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_STEP_MS) {
                    progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                    lastTime = now;
                    lastSize = progress.currentSize;
                    post(progress);
                }
            }
            out.flush();
        } finally {
            response.close();
        }
        progress.totalSize = progress.currentSize;
        post(progress);
        return file;
    }

    private void post(Progress progress) {
        final Progress copy = new Progress();
        copy.url = progress.url;
        copy.fileName = progress.fileName;
        copy.filePath = progress.filePath;
        copy.currentSize = progress.currentSize;
        copy.totalSize = progress.totalSize;
        copy.speed = progress.speed;
        copy.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(copy));
    }

    private static String fileNameOf(okhttp3.Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int i = disposition.toLowerCase().indexOf("filename=");
            if (i >= 0) {
                String name = disposition.substring(i + 9).replace("\"", "").trim();
                int end = name.indexOf(';');
                if (end >= 0) name = name.substring(0, end).trim();
                if (!name.isEmpty()) return name;
            }
        }
        java.util.List<String> segments = response.request().url().pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? "download_" + System.currentTimeMillis() : last;
    }
}
