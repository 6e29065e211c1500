/*
 * Runs AddFirstStepDetailsFragment.checkPermissionStatus only once write storage, camera and read
 * storage permissions are all granted. It calls the method at once if they are held, and otherwise
 * requests them under request code 1. The fragment must forward its permission result to
 * onRequestPermissionsResult here. A full grant then runs checkPermissionStatus, and a denial goes
 * to onCameraNeverAskAgain or onCameraPermissionDenied.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.content.Context
import permissions.dispatcher.PermissionUtils

internal fun AddFirstStepDetailsFragment.checkPermissionStatusWithPermissionCheck() {
    // The activity is cast without a null check, so this must be called while the fragment is
    // attached.
    if (PermissionUtils.hasSelfPermissions(activity as Context, *PERMISSION_CHECKPERMISSIONSTATUS)) {
        checkPermissionStatus()
    } else {
        requestPermissions(PERMISSION_CHECKPERMISSIONSTATUS, REQUEST_CHECKPERMISSIONSTATUS)
    }
}

internal fun AddFirstStepDetailsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKPERMISSIONSTATUS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                checkPermissionStatus()
            } else {
                // A false rationale check after a denial marks the do-not-ask-again case, which is
                // routed separately from a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKPERMISSIONSTATUS)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraPermissionDenied()
                }
            }
        }
    }
}

/**
 * onRequestPermissionsResult here reacts only to this code and ignores all others.
 */
private const val REQUEST_CHECKPERMISSIONSTATUS = 1

private val PERMISSION_CHECKPERMISSIONSTATUS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
