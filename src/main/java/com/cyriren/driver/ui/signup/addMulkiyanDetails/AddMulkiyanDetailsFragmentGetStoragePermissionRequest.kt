/*
 * Holds a deferred storage-permission request for AddMulkiyanDetailsFragment until the rationale
 * UI calls proceed; cancel does nothing.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class AddMulkiyanDetailsFragmentGetStoragePermissionRequest(target: AddMulkiyanDetailsFragment) : PermissionRequest {

    /**
     * Held weakly so that a pending request does not keep the fragment alive.
     */
    private val weakTarget: WeakReference<AddMulkiyanDetailsFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
    }

    override fun cancel() {

    }
}
