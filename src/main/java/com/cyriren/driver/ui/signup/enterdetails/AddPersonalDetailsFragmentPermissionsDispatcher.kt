/*
 * Gates the fragment's storage work behind the write-external-storage permission. If access is
 * already granted, the check runs getStorage at once; if not, it shows a rationale or asks
 * directly. The fragment must forward its permission results to onRequestPermissionsResult, which
 * matches them by REQUEST_GETSTORAGE.
 */
package com.cyriren.driver.ui.signup.enterdetails

import android.Manifest

import permissions.dispatcher.PermissionUtils

internal val PERMISSION_GETSTORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

internal val REQUEST_GETSTORAGE = 3

fun AddPersonalDetailsFragment.getStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_GETSTORAGE)) {
        getStorage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETSTORAGE)) {
            showStorageRationale(AddPersonalDetailsFragmentGetStoragePermissionRequest(this))
        } else {
            requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
        }
    }
}

fun AddPersonalDetailsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETSTORAGE -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            getStorage()
        } else {
            // A denial with no rationale left to show means the user chose never to be asked
            // again; an ordinary denial does nothing.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETSTORAGE)) {
                onNeverAskAgainRationale()
            }
        }
    }
}
