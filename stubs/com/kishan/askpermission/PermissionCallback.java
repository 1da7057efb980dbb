/* Replacement for the askpermission library (com.kishan.askpermission, not served here): asks Android for runtime permissions and hands the answer on. */
package com.kishan.askpermission;

public interface PermissionCallback {
    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode);
}
