/*
 * Runs checkPermissionStatus only after storage and camera permissions are granted. The check
 * function calls it at once when all three permissions are held, and otherwise asks the system
 * under REQUEST_CHECKPERMISSIONSTATUS. The activity must forward the result to
 * onRequestPermissionsResult, which ignores other request codes. That function runs
 * checkPermissionStatus when every permission was granted. Otherwise it calls
 * onCameraNeverAskAgain when no rationale should be shown, or onCameraPermissionDenied.
 */
package com.cyriren.driver.ui.home.sidemenu.profileEdit

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val REQUEST_CHECKPERMISSIONSTATUS = 5

private val PERMISSION_CHECKPERMISSIONSTATUS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)


fun EditProfileActivity.checkPermissionStatusWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKPERMISSIONSTATUS)) {
        checkPermissionStatus()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CHECKPERMISSIONSTATUS, REQUEST_CHECKPERMISSIONSTATUS)
    }
}


fun EditProfileActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKPERMISSIONSTATUS -> {
            if (PermissionUtils.verifyPermissions(*grantResults))
            {
                checkPermissionStatus()
            }
            else
            {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKPERMISSIONSTATUS))
                {
                    onCameraNeverAskAgain()
                }
                else
                {
                    onCameraPermissionDenied()
                }
            }
        }
    }
}
