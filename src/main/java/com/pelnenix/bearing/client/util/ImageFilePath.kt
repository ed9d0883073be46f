/*
 * Turns a content Uri into a readable file path by copying the Uri's stream into the app cache
 * directory and returning the path of that copy. Later calls with an equal Uri reuse the cached
 * file without reading the stream again.
 */
package com.pelnenix.bearing.client.util

import android.content.Context
import android.net.Uri
import com.pelnenix.util.CCLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object ImageFilePath {
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        try {
            // The file name is the Uri's hash code, so equal Uris map to the same cache file.
            val tempFile = File(context.cacheDir, uri.hashCode().toString())
            if (tempFile.exists()) {
                return tempFile.absolutePath
            }
            else {
                val input = context.contentResolver.openInputStream(uri) ?: return null
                try {
                    copyToTempFile(input, tempFile)
                } catch (e: IOException) {
                    // A partial copy is removed so a later call does not return it as if it were
                    // complete. The outer catch then logs the error and the method returns null.
                    tempFile.delete()
                    throw e
                }
                return tempFile.absolutePath
            }
        } catch (e: IOException) {
            CCLogger.error(BitmapTransformer::class.java.canonicalName, "error retrieving and/or copying image file")
        }
        return null
    }

    @Throws(IOException::class)
    private fun copyToTempFile(input: InputStream?, file: File) {
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            input?.copyTo(output)
        } finally {
            // Both streams are closed here even when copying fails.
            output?.close()
            input?.close()
        }
    }
}
