// Small replacement of the Luban image-compression library's OnCompressListener, written for this project from the calls its code makes.
package top.zibin.luban;

import java.io.File;

/** Compression events, all delivered on the main thread. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
