/*
 * Copies the running app's installed package file into the cache directory and, when it can, into
 * the public Downloads folder. It then offers the cached copy to other apps in a share chooser,
 * through a FileProvider content URI. Any failure is shown to the user as a toast and is not
 * thrown to the caller.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

object ApkExportHelper {

    const val CODE_FOLDER_PATH = "apk_download/VidNexo_latest.apk"
    const val APK_VERSION_NAME = "v2.6.0"
    /**
     * Both the cache copy and the Downloads copy use this name, so each export overwrites the
     * previous file in both places.
     */
    const val APK_FILE_NAME = "VidNexo_v2.6.0.apk"

    /**
     * Exports the current installed APK and asks the user what they want to do with it.
     */
    fun shareOrExportApk(context: Context) {
        // The outer try turns any exception into a toast with its message. This covers copy
        // errors, a FileProvider authority mismatch and a missing chooser activity.
        try {
            val appInfo = context.applicationInfo
            val sourceFile = File(appInfo.sourceDir)
            // sourceDir is the base package file of the installed app. If it is missing or
            // zero-length, the export ends before anything is copied.
            if (!sourceFile.exists() || sourceFile.length() == 0L) {
                Toast.makeText(context, "APK file not found on device.", Toast.LENGTH_SHORT).show()
                return
            }

            // Copy it into a sharable location in the app's cache
            val shareCacheFile = File(context.cacheDir, APK_FILE_NAME)
            // This cache copy is the file that gets shared, because FileProvider must be able to
            // map it under the authority built below.
            sourceFile.copyTo(shareCacheFile, overwrite = true)

            // Also try to copy it to the public Downloads directory
            var savedToDownloads = false
            try {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // mkdirs creates Downloads if it is absent. If neither check holds, or the copy
                // throws, the flag stays false and sharing from the cache goes ahead anyway.
                if (downloadsDir.exists() || downloadsDir.mkdirs()) {
                    val publicApkFile = File(downloadsDir, APK_FILE_NAME)
                    sourceFile.copyTo(publicApkFile, overwrite = true)
                    savedToDownloads = true
                }
            } catch (e: Exception) {
                // Ignore, cache share is primary
            }

            // The authority is the package name plus ".fileprovider". It must match a declared
            // provider whose paths include cacheDir, or this call throws into the outer catch.
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                shareCacheFile
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.android.package-archive"
                putExtra(Intent.EXTRA_STREAM, apkUri)
                putExtra(Intent.EXTRA_SUBJECT, "VidNexo $APK_VERSION_NAME APK")
                putExtra(Intent.EXTRA_TEXT, "VidNexo $APK_VERSION_NAME (Updated & Bug Fixed Build)\nSaved in: apk_download folder & phone storage.")
                // NEW_TASK allows starting from a non-Activity context. The read grant lets the
                // receiving app open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(shareIntent, "Download / Share VidNexo APK")
            // The chooser needs NEW_TASK too, because it is the intent actually started.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)

            Toast.makeText(context, if (savedToDownloads) "✓ APK prepared! Check apk_download/ or Downloads" else "✓ APK prepared for sharing", Toast.LENGTH_LONG).show()

        } catch (e: Exception) {
            Toast.makeText(context, "Could not export APK: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
