@file:JvmName("AddSecondStepDetailsFragmentPermissionsDispatcher")

package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.content.Context

import androidx.fragment.app.Fragment

import permissions.dispatcher.PermissionUtils

private const val REQUEST_CHECKPERMISSIONSTATUS = 4

private val PERMISSION_CHECKPERMISSIONSTATUS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")

/**
 * Unlike the storage check, this one has no rationale step. If any of the three permissions is
 * missing, all three are requested together.
 */
fun AddSecondStepDetailsFragment.checkPermissionStatusWithPermissionCheck()
{
    val activity: Context? = getActivity()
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
            // Succeeds only if every requested permission was granted. One denial out of three
            // goes to the branches below.
            if ( PermissionUtils.verifyPermissions ( *grantResults ) )
            {
                checkPermissionStatus()
            }
            else if ( !PermissionUtils.shouldShowRequestPermissionRationale ( this as Fragment, *PERMISSION_CHECKPERMISSIONSTATUS ) )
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
