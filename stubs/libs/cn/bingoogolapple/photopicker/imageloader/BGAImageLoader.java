// Small replacement of the BGAPhotoPicker library's BGAImageLoader, written for this project from the calls its code makes.
package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;

/** The image loader's callbacks. */
public abstract class BGAImageLoader {

    /** Hears how a download ended, on the main thread. */
    public interface DownloadDelegate {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }
}
