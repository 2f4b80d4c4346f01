// Small replacement of the BGAPhotoPicker library's BGAImage, written for this project from the calls its code makes.
// Images are loaded by Picasso. A path without a scheme is a local file; http(s) addresses follow the system property
// server.url as OkGo's requests do.
package cn.bingoogolapple.photopicker.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.squareup.picasso.Picasso;

public class BGAImage {

    private static Context appContext;

    public static void display(ImageView imageView, int loadingResId, String path, int size) {
        display(imageView, loadingResId, path, size, size);
    }

    /** Shows the image scaled to fit width x height, the placeholder while it loads and if it fails. */
    public static void display(ImageView imageView, int loadingResId, String path, int width, int height) {
        Context context = imageView.getContext();
        remember(context);
        if (path == null || path.isEmpty()) {
            imageView.setImageResource(loadingResId);
            return;
        }
        com.squareup.picasso.RequestCreator request = Picasso.with(context).load(uri(path))
                .placeholder(loadingResId)
                .error(loadingResId);
        if (width > 0 || height > 0) {
            request.resize(Math.max(width, 0), Math.max(height, 0)).centerInside().onlyScaleDown();
        }
        request.into(imageView);
    }

    /** Loads the full image on a worker thread; the delegate hears of it on the main thread. */
    public static void download(final String path, final BGAImageLoader.DownloadDelegate delegate) {
        final Context context = context();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (context != null && path != null && !path.isEmpty()) {
                        bitmap = Picasso.with(context).load(uri(path)).get();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate == null) {
                            return;
                        }
                        if (result != null) {
                            delegate.onSuccess(path, result);
                        } else {
                            delegate.onFailed(path);
                        }
                    }
                });
            }
        }, "bga-download").start();
    }

    static String uri(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return OkGo.resolveUrl(path).toString();
        }
        if (path.startsWith("file://") || path.startsWith("content://") || path.startsWith("android.resource://")) {
            return path;
        }
        return "file://" + path;
    }

    private static synchronized void remember(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The application, as the library finds it: from an earlier display, else from the running process. */
    private static synchronized Context context() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                remember((Context) app);
            } catch (Exception ignored) {
            }
        }
        return appContext;
    }
}
