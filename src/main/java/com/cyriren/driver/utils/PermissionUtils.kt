package com.cyriren.driver.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.cyriren.driver.R
import permissions.dispatcher.PermissionRequest

/**
 * The dialogs around runtime permissions.
 */
object PermissionUtils {

    /**
     * For a permission denied for good: explains [message] and offers the app's settings page,
     * the only place left to grant it.
     */
    fun showAppSettingsDialog(context: Context, @StringRes message: Int) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.open_settings) { _, _ ->
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Explains [message] before the permission is asked again: OK asks, cancel gives up.
     */
    fun showRationalDialog(context: Context, @StringRes message: Int, request: PermissionRequest) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> request.proceed() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> request.cancel() }
            .setCancelable(false)
            .show()
    }
}
