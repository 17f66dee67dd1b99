package com.example.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Download progress and completion notifications. Nothing is posted while the
 * "notifications_enabled" preference (written by MediaRepository) is off.
 */
object DownloadNotificationHelper {

    private const val TAG = "DownloadNotification"
    private const val CHANNEL_ID = "vidnexo_downloads"

    private val coverClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    /** Fetches the cover image for the notification's large icon; null when it cannot be had. */
    fun loadCoverBitmap(context: Context, coverUrl: String, mediaType: String, platformName: String): Bitmap? {
        if (!coverUrl.startsWith("http://") && !coverUrl.startsWith("https://")) return null
        return try {
            coverClient.newCall(Request.Builder().url(coverUrl).build()).execute().use { resp ->
                if (resp.isSuccessful) resp.body?.byteStream()?.use { BitmapFactory.decodeStream(it) } else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "No cover for $platformName $mediaType: ${e.message}")
            null
        }
    }

    fun showProgressNotification(
        context: Context,
        id: Int,
        title: String,
        platformName: String,
        mediaType: String,
        percent: Int,
        speed: String,
        cover: Bitmap?
    ) {
        val manager = managerIfEnabled(context) ?: return
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setContentTitle(title)
            .setContentText("$platformName $mediaType • $percent% • $speed")
            .setProgress(100, percent.coerceIn(0, 100), false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        if (cover != null) builder.setLargeIcon(cover)
        manager.notify(id, builder.build())
    }

    /** Replaces the progress notification; tapping it opens the saved file. */
    fun showCompleteNotification(
        context: Context,
        id: Int,
        title: String,
        platformName: String,
        mediaType: String,
        fileName: String,
        cover: Bitmap?,
        fileUri: String
    ) {
        val manager = managerIfEnabled(context) ?: return
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setContentTitle(title)
            .setContentText("✓ $platformName $mediaType saved: $fileName")
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        if (cover != null) builder.setLargeIcon(cover)
        if (fileUri.isNotBlank()) {
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fileUri))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            builder.setContentIntent(PendingIntent.getActivity(context, id, viewIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
        manager.notify(id, builder.build())
    }

    fun cancelNotification(context: Context, id: Int) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
    }

    private fun managerIfEnabled(context: Context): NotificationManager? {
        val prefs = context.getSharedPreferences("vidnexo_theme_preferences", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("notifications_enabled", true)) return null
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW))
        }
        return manager
    }
}
