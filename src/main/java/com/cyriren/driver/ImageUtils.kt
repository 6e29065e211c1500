package com.cyriren.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException

/**
 * Lets the driver pick a picture from the camera or the gallery. The camera writes into the file
 * [getFile] returns and answers with request code 1; the gallery answers with code 2 and a uri that
 * [getImagePathFromGallery] copies into a file of the app.
 */
object ImageUtils {

    private const val CAMERA = 1
    private const val GALLERY = 2

    // The file the last camera request writes into; each request gets a new one, so a front and a
    // back picture never share a path.
    private var cameraFile: File? = null

    fun displayImagePicker(fragment: Fragment) {
        showPicker(fragment.requireContext()) { intent, code -> fragment.startActivityForResult(intent, code) }
    }

    fun displayImagePicker(activity: Activity) {
        showPicker(activity) { intent, code -> activity.startActivityForResult(intent, code) }
    }

    private fun showPicker(context: Context, start: (Intent, Int) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.choose_image)
            .setItems(arrayOf(context.getString(R.string.camera), context.getString(R.string.gallery))) { _, which ->
                if (which == 0) {
                    val file = newImageFile(context)
                    cameraFile = file
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    start(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAMERA)
                } else {
                    start(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY)
                }
            }
            .show()
    }

    /**
     * The file the camera wrote for the last request (a new empty one if none was made yet).
     */
    fun getFile(context: Context?): File {
        return cameraFile ?: newImageFile(requireNotNull(context)).also { cameraFile = it }
    }

    /**
     * Copies the picked picture into a file of the app, so it can be shown and uploaded by path.
     * Null when it cannot be read.
     */
    fun getImagePathFromGallery(context: Context?, uri: Uri): File? {
        if (context == null) return null
        val file = newImageFile(context)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file
        } catch (e: IOException) {
            file.delete()
            null
        } catch (e: SecurityException) {
            null
        }
    }

    private fun newImageFile(context: Context): File {
        val dir = File(context.filesDir, "images")
        dir.mkdirs()
        return File(dir, "IMG_${System.currentTimeMillis()}.jpg")
    }
}
