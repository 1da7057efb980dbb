/* Replacement for the askpermission library (com.kishan.askpermission, not served here): asks Android for runtime permissions and hands the answer on. */
package com.kishan.askpermission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Already granted: onPermissionsGranted at once. Else, when Android advises a rationale, the error
 * callback shows it first; then Android is asked, through a headless fragment that receives the
 * answer: all granted, onPermissionsGranted; denied, onPermissionsDenied, or onShowSettings when
 * Android will not ask again.
 */
public class AskPermission {
    public static class Builder {
        private final FragmentActivity activity;
        private String[] permissions = new String[0];
        private PermissionCallback callback;
        private ErrorCallback errorCallback;

        public Builder(Activity activity) {
            this.activity = (FragmentActivity) activity;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public void request(int requestCode) {
            if (allGranted()) {
                callback.onPermissionsGranted(requestCode);
            } else if (errorCallback != null && rationaleAdvised()) {
                errorCallback.onShowRationalDialog(asker(requestCode), requestCode);
            } else {
                asker(requestCode).onDialogShown();
            }
        }

        private boolean allGranted() {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        private boolean rationaleAdvised() {
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
            return false;
        }

        private PermissionInterface asker(int requestCode) {
            return new PermissionInterface() {
                @Override
                public void onDialogShown() {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    AskFragment fragment = (AskFragment) manager.findFragmentByTag(AskFragment.TAG);
                    if (fragment == null) {
                        fragment = new AskFragment();
                        manager.beginTransaction().add(fragment, AskFragment.TAG).commitNow();
                    }
                    fragment.builder = Builder.this;
                    fragment.requestPermissions(permissions, requestCode);
                }

                @Override
                public void onSettingsShown() {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                }
            };
        }

        void onAnswer(int requestCode) {
            if (allGranted()) {
                callback.onPermissionsGranted(requestCode);
            } else if (errorCallback != null && !rationaleAdvised()) {
                errorCallback.onShowSettings(asker(requestCode), requestCode);
            } else {
                callback.onPermissionsDenied(requestCode);
            }
        }
    }

    /** Receives Android's answer. */
    public static class AskFragment extends Fragment {
        static final String TAG = "askpermission";
        Builder builder;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (builder != null) {
                builder.onAnswer(requestCode);
            }
        }
    }
}
