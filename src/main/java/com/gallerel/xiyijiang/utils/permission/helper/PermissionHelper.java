package com.gallerel.xiyijiang.utils.permission.helper;

import androidx.annotation.NonNull;

/**
 * Base of the permission helpers: keeps the host (an activity or a fragment) and leaves showing the
 * rationale to the subclass that knows the host's fragment manager. The served
 * pub.devrel.easypermissions.helper.PermissionHelper takes the button labels as strings, not as
 * string resources.
 */
public abstract class PermissionHelper<T> {
    private final T host;

    public PermissionHelper(@NonNull T host) {
        this.host = host;
    }

    public abstract void showRequestPermissionRationale(@NonNull String rationale,
                                                        int positiveButton,
                                                        int negativeButton,
                                                        int requestCode,
                                                        @NonNull String... perms);
}
