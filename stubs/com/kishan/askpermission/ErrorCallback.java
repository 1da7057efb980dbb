/* Replacement for the askpermission library (com.kishan.askpermission, not served here): asks Android for runtime permissions and hands the answer on. */
package com.kishan.askpermission;

public interface ErrorCallback {
    /** Android advises telling the user why; permissionInterface.onDialogShown() then asks again. */
    void onShowRationalDialog(PermissionInterface permissionInterface, int requestCode);

    /** Android will not ask any more; permissionInterface.onSettingsShown() opens the app's settings. */
    void onShowSettings(PermissionInterface permissionInterface, int requestCode);
}
