/*
 * Lets the storage permission request go ahead after the rationale is shown, by asking the
 * fragment for write access under the dispatcher's request code.
 */
package com.cyriren.driver.ui.signup.enterdetails

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class AddPersonalDetailsFragmentGetStoragePermissionRequest// This constructor must be public
constructor(target: AddPersonalDetailsFragment) : PermissionRequest {
    private val weakTarget: WeakReference<AddPersonalDetailsFragment>

    init {
        weakTarget = WeakReference(target)
    }

    override fun proceed() {
        // The fragment is held weakly, so if it has already been collected, proceeding does
        // nothing.
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
    }

    override fun cancel() {

    }
}
