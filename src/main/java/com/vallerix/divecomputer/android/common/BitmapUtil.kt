/*
 * Loads a gallery image by content URI and turns it upright using its EXIF orientation. The result
 * can be written either as a timestamped file under the external storage image folder or into the
 * media store. loadBitmap resolves the URI to a file path, reads the orientation tag, then decodes
 * and rotates the image. getFilePath chains loadBitmap with saveBitmap and returns the new file's
 * absolute path, or null when writing fails.
 */
package com.vallerix.divecomputer.android.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

object BitmapUtil {

    const val dataDir = "data"
    const val appDir = "diveroid"
    const val imageDir = "image"

    /**
     * Yields a path such as <external storage>/data/diveroid/image/, ending in a separator so that
     * a file name can be appended directly.
     */
    val imageDirectory: String
        get() {
            return (Environment.getExternalStorageDirectory().toString() + File.separator +  dataDir + File.separator + appDir
                    + File.separator + imageDir + File.separator)
        }

    fun loadBitmap(context: Context, contentUri: Uri): Bitmap {
        val path = getRealPathFromUri(context, contentUri)

        val exifInterface = ExifInterface(path)
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val rotationAngle = getRotationDegrees(orientation)
        var bitmap = BitmapFactory.decodeFile(path)
        bitmap = rotateBitmap(bitmap, rotationAngle.toFloat())

        return bitmap
    }

    fun getFilePath(context: Context, contentUri: Uri): String? {
        val bitmap = loadBitmap(context, contentUri)

        val file = saveBitmap(bitmap)
        file?.let { return it.absolutePath }
        return null
    }

    fun getRealPathFromUri(context: Context, contentUri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(contentUri, proj, null, null, null)!!
        // The query must return a cursor. On an empty result, column 0 is read with no current
        // row, and getString throws.
        val columnIndex = if (cursor.moveToFirst()) cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) else 0
        val string = cursor.getString(columnIndex)
        cursor.close()
        return string
    }

    fun rotateBitmap(src: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
    }

    @SuppressLint("SimpleDateFormat")
    fun saveBitmap(bitmap: Bitmap): File? {
        var filename: String
        val dir = File(imageDirectory)
        if (!dir.exists())
            dir.mkdirs()
        // Names are local time to the second, so two saves within the same second share a name and
        // the later one overwrites the earlier.
        val date = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        filename = "$date.png"

        var fOut: OutputStream? = null
        val file = File(dir.absolutePath + File.separator + filename)
        try {
            file.createNewFile()
            fOut = FileOutputStream(file)
            // Only an exception thrown in this block returns null; the finally block closes the
            // stream on every path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                fOut?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return file
    }


    fun saveToGallery(context: Context, bitmap: Bitmap): Uri {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        // insertImage stores the bitmap under the title Title and returns the new entry's content
        // URI as a string, which is parsed back into a Uri.
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title", null)
        return Uri.parse(path)
    }

    fun getRotationDegrees(orientation: Int): Int {
        // Only the three plain rotation tags map to an angle; flipped, transposed and unknown
        // orientations give 0 and are left unrotated.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

}
