/*
 * Runs getStorage only when WRITE_EXTERNAL_STORAGE is granted. If it is not, it either shows a
 * rationale with a deferred request or asks directly, and routes the answer back through request
 * code 2.
 */
@file:JvmName("AddMulkiyanDetailsFragmentPermissionsDispatcher")

package com.cyriren.driver.ui.signup.addMulkiyanDetails

import permissions.dispatcher.PermissionUtils

internal const val REQUEST_GETSTORAGE = 2

internal val PERMISSION_GETSTORAGE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun AddMulkiyanDetailsFragment.getStorageWithPermissionCheck()
{
    if (PermissionUtils.hasSelfPermissions ( activity, *PERMISSION_GETSTORAGE ) ) {
        getStorage()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale ( this, *PERMISSION_GETSTORAGE ) ) {
        showStorageRationale ( AddMulkiyanDetailsFragmentGetStoragePermissionRequest( this ) )
    } else {
        requestPermissions ( PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE )
    }
}

fun AddMulkiyanDetailsFragment.onRequestPermissionsResult(requestCode: Int, grantResults : IntArray)
{
    when (requestCode)
    {
        REQUEST_GETSTORAGE ->
        {
            if ( PermissionUtils.verifyPermissions ( *grantResults ) )
            {
                getStorage()
            }
            else if ( !PermissionUtils.shouldShowRequestPermissionRationale ( this, *PERMISSION_GETSTORAGE ) )
            {
                onNeverAskAgainRationale()
            }
        }
    }
}
