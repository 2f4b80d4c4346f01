package com.gallerel.xiyijiang.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions without the screen's own result handling:
 * getInstance(activity).request(perms...).execute(result). Permissions already held give
 * onSuccess at once; the others are asked for through a hidden fragment, and the answer gives
 * onSuccess when all are granted, else onFailed.
 * Photos are kept in the app's own folders, which need no storage permission from Android 10 on,
 * so the storage permissions are not asked for there.
 */
public class PermissionUtil {

    /** The permissions the screens ask for. */
    public static final class permission {
        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
        public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
        public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

        private permission() {
        }
    }

    public interface Result {
        void onSuccess();

        void onFailed();
    }

    private static final String FRAGMENT_TAG = "PermissionUtil";
    private static final int REQUEST_CODE = 0x5a;

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionUtil(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The context must be the FragmentActivity that asks. */
    public static PermissionUtil getInstance(Context context) {
        return new PermissionUtil((FragmentActivity) context);
    }

    public PermissionUtil request(String... perms) {
        for (String p : perms) {
            boolean storage = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(p);
            if (storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                continue;
            }
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
        return this;
    }

    public void execute(Result result) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            result.onSuccess();
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.result = result;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
    }

    /** Hidden fragment that asks and receives the answer. */
    public static class RequestFragment extends Fragment {

        private String[] permissions;
        private Result result;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a request: nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, perms, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (result != null) {
                if (granted) {
                    result.onSuccess();
                } else {
                    result.onFailed();
                }
            }
        }
    }
}
