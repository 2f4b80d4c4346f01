// Small replacement of the Luban image-compression library, written for this project from the calls its code makes.
// It compresses for real with Android's Bitmap API: scaled down by a power of two, turned upright, saved as JPEG.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final String DEFAULT_DISK_CACHE_DIR = "luban_disk_cache";
    private static final int QUALITY = 60;

    private final Context context;
    private final List<String> paths;
    private final String targetDir;
    private final int ignoreKb;
    private final boolean focusAlpha;
    private final CompressionPredicate predicate;
    private final OnCompressListener listener;

    private Luban(Builder builder) {
        context = builder.context;
        paths = builder.paths;
        targetDir = builder.targetDir;
        ignoreKb = builder.ignoreKb;
        focusAlpha = builder.focusAlpha;
        predicate = builder.predicate;
        listener = builder.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Compresses every loaded path on a worker thread; the listener hears of each result on the main thread. */
    private void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each path gets its own thread here, and onStart runs on the calling thread before that
        // thread starts, so several compressions can run at once and results can reach the
        // listener in any order; Luban itself runs the paths one after another on AsyncTask's
        // serial executor and posts onStart through its main-thread handler.
        for (final String path : paths) {
            if (listener != null) {
                listener.onStart();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress(path);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            }
                        });
                    } catch (final Throwable e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        });
                    }
                }
            }, "luban").start();
        }
    }

    private File compress(String path) throws IOException {
        File source = new File(path);
        if (predicate != null && !predicate.apply(path)) {
            return source;
        }
        if (!source.isFile()) {
            throw new IOException("image file not found: " + path);
        }
        if (source.length() <= ignoreKb * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        int degree = readDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        boolean png = focusAlpha && bitmap.hasAlpha();
        File target = targetFile(png ? ".png" : ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    /** The power of two that brings the short side near 1080 pixels and the long side under about 1280x2. */
    private static int sampleSize(int width, int height) {
        // Luban itself picks the factor from the ratio of short to long side and the long side's
        // length, not only powers of two; here the factor only doubles until short side / (2 ×
        // sample) < 1080 and long side / (2 × sample) < 2560, so a 4000x3000 photo stops at 2 and
        // is decoded at 2000x1500.
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        int sample = 1;
        while (shortSide / (sample * 2) >= 1080 || longSide / (sample * 2) >= 2560) {
            sample *= 2;
        }
        return sample;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private File targetFile(String suffix) throws IOException {
        File dir;
        if (!TextUtils.isEmpty(targetDir)) {
            dir = new File(targetDir);
        } else {
            dir = new File(context.getCacheDir(), DEFAULT_DISK_CACHE_DIR);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + suffix);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private String targetDir;
        private int ignoreKb = 100;
        private boolean focusAlpha;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            paths.add(file.getAbsolutePath());
            return this;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Files of this many kilobytes or fewer are handed back unchanged. */
        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        /** Keeps the alpha channel (PNG output) for images that have one. */
        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}
