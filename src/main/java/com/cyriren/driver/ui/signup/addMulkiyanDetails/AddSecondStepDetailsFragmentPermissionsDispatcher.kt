/*
 * Runs checkPermissionStatus only when write storage, camera and read storage are all granted. If
 * any is missing it asks the system directly, and it handles the answer for request code 4.
 */
@file:JvmName("AddSecondStepDetailsFragmentPermissionsDispatcher")

package com.cyriren.driver.ui.signup.addMulkiyanDetails

import permissions.dispatcher.PermissionUtils

private const val REQUEST_CHECKPERMISSIONSTATUS = 4

private val PERMISSION_CHECKPERMISSIONSTATUS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")

fun AddSecondStepDetailsFragment.checkPermissionStatusWithPermissionCheck()
{
    // There is no rationale step here, so any missing permission leads straight to the system
    // request.
    if ( PermissionUtils.hasSelfPermissions ( activity, *PERMISSION_CHECKPERMISSIONSTATUS ) )
    {
        checkPermissionStatus()
    }
    else
    {
        requestPermissions ( PERMISSION_CHECKPERMISSIONSTATUS, REQUEST_CHECKPERMISSIONSTATUS )
    }
}

fun AddSecondStepDetailsFragment.onRequestPermissionsResult(requestCode: Int, grantResults : IntArray)
{
    when ( requestCode )
    {
        REQUEST_CHECKPERMISSIONSTATUS ->
        {
            if ( PermissionUtils.verifyPermissions ( *grantResults ) )
            {
                checkPermissionStatus()
            }
            else if ( !PermissionUtils.shouldShowRequestPermissionRationale ( this, *PERMISSION_CHECKPERMISSIONSTATUS ) )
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
