package com.example.data

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.media.MediaFormat
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.example.data.DownloadHistoryTest.Companion.freshRepository
import com.example.data.api.MediaResponse
import com.example.data.repository.DownloadTask
import com.example.data.repository.MediaRepository
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import stubs.StubSites

/** Downloading a file through MediaRepository as the app creates it, against the outside-sites stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadFileTest {
    /**
     * The temp root is both the data folder StubSites serves and the home of the captured gallery
     * files.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var sites: StubSites
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so each access reads the current NotificationManager and ContentResolver shadows.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val resolver get() = shadowOf(app.contentResolver)

    /**
     * StubSites is started with an empty key, because these downloads need no cloud key.
     */
    @Before fun up() { File(tmp.root, "media").mkdirs(); sites = StubSites.start(tmp.root.toPath(), "") }
    @After fun down() = sites.close()

    private fun media(name: String) = File(tmp.root, "media/$name")
    /**
     * Example: url("big.mp4") is answered from the bytes written by media("big.mp4"), as the
     * length check in the first test shows.
     */
    private fun url(name: String) = "https://media.example.com/media/$name"

    /** Where the saved item's bytes go (the first item inserted into that collection). */
    private fun captureGallery(collection: Uri): File =
        tmp.newFile().also { f -> resolver.registerOutputStreamSupplier(Uri.withAppendedPath(collection, "1")) { f.outputStream() } }

    /** Waits for the end of the download, noting whether an ongoing progress notification was shown on the way. */
    private fun awaitEnd(repo: MediaRepository): Pair<DownloadTask, Boolean> {
        // Once set, sawProgress stays true, because the progress notification is gone by the time
        // the task completes.
        var sawProgress = false
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            // The task must already exist, because downloadFile has returned before the first
            // poll.
            val task = repo.currentDownloadTask.value!!
            if (task.isCompleted || task.isFailed) return task to sawProgress
            // A progress notification is one that is ongoing and has a maximum of 100. An error
            // while reading the shadow counts as not seen rather than failing the poll.
            sawProgress = sawProgress || runCatching {
                notifications.allNotifications.any { it.flags and Notification.FLAG_ONGOING_EVENT != 0 && it.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100 }
            }.getOrDefault(false)
            // The download has 60 seconds in total, polled every 2 ms.
            assertTrue("download did not end", System.currentTimeMillis() < deadline)
            Thread.sleep(2)
        }
    }

    /**
     * Polls every 5 ms and fails the test after 10 seconds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) { assertTrue(System.currentTimeMillis() < deadline); Thread.sleep(5) }
    }

    /** The completion notification follows the completed task (and ends the download's work). */
    private fun completionNotification(task: DownloadTask): Notification {
        // The task id, taken as an Int, is the notification id. The wait ends once that
        // notification is no longer ongoing, which means the completion notice has replaced the
        // progress one.
        waitUntil { notifications.getNotification(task.id.toInt())?.let { it.flags and Notification.FLAG_ONGOING_EVENT == 0 } == true }
        return notifications.getNotification(task.id.toInt())
    }

    @Test fun downloadSavesToGalleryNotifiesUpdatesHistoryThenDismissAndDelete() = runBlocking {
        // setLength makes a 64 MiB file (67,108,864 bytes) without writing any data.
        RandomAccessFile(media("big.mp4"), "rw").use { it.setLength(64L * 1024 * 1024) }
        val saved = captureGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        val repo = freshRepository()
        // Waiting for the four seeded rows first means the row saved next cannot be overtaken by
        // the seeding.
        withTimeout(15_000) { repo.allDownloads.first { it.size == 4 } } // the offline presets
        // The history row starts with the web URL as its file. Later it is expected to carry the
        // gallery Uri instead.
        val rowId = repo.saveMediaToHistory(MediaResponse(ok = true, title = "Big clip", platform = "TikTok"),
            "https://www.tiktok.com/@a/video/1", "video", url("big.mp4"))

        repo.downloadFile(url("big.mp4"), "big.mp4", "Big clip", "mp4", showToast = false)
        val (task, sawProgress) = awaitEnd(repo)

        assertTrue(task.statusMessage, task.isCompleted)
        assertTrue("progress notification", sawProgress)
        // The first insert into the video collection gets id 1, which is the Uri captureGallery
        // registered.
        assertEquals("content://media/external/video/media/1", task.localFileUrl)
        assertEquals(media("big.mp4").length(), saved.length())
        // Exactly one insert happens, and its relative path is Movies/ plus the album.
        assertEquals("Movies/VidNexo", resolver.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val done = completionNotification(task)
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("big.mp4"))
        val row = withTimeout(15_000) { repo.allDownloads.first { l -> l.any { it.id == rowId && it.fileUrl == task.localFileUrl } } }
            .first { it.id == rowId }

        // Dismissing clears the task and removes all notifications.
        repo.dismissCurrentDownload()
        assertNull(repo.currentDownloadTask.value)
        assertEquals(0, notifications.size())

        // Permanent deletion removes exactly the saved gallery Uri through the resolver, then the
        // history row.
        assertTrue(repo.deleteDownloadPermanently(row))
        assertEquals(listOf(Uri.parse(task.localFileUrl)), resolver.deletedUris)
        assertTrue(repo.allDownloads.first().none { it.id == rowId })
    }

    @Test fun mp3RequestOnVideoSavesItsAudioTrack() {
        // These bytes are only what StubSites serves; the audio that ends up saved comes from the
        // tracks registered below.
        media("clip.mp4").writeBytes(ByteArray(4096) { it.toByte() })
        val saved = captureGallery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        val audio = ByteArray(1500) { (it * 7).toByte() }
        val repo = freshRepository()

        repo.downloadFile(url("clip.mp4"), "clip.mp3", "Clip", "mp3", showToast = false)
        // The extractor shadow reads what is registered for the download's temp file.
        val temp = DataSource.toDataSource(File(app.cacheDir, "vidnexo_temp_${repo.currentDownloadTask.value!!.id}_clip.mp3").absolutePath)
        // The video track comes first, so the audio must be found as the second track. The saved
        // bytes must then equal the audio samples exactly.
        ShadowMediaExtractor.addTrack(temp, MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(2000))
        ShadowMediaExtractor.addTrack(temp, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), audio)
        val task = awaitEnd(repo).first

        assertTrue(task.statusMessage, task.isCompleted)
        // An mp3 request on a video is saved as the extracted .m4a, with MIME type audio/mp4 as
        // resolveMimeType gives for m4a.
        assertEquals("clip.m4a", task.fileName)
        assertArrayEquals(audio, saved.readBytes())
        val values = resolver.insertStatements.single().contentValues
        assertEquals("audio/mp4", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Music/CapSnap", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        completionNotification(task)
    }

    @Test fun notificationsOffAndFailingUrl() {
        media("small.jpg").writeBytes(ByteArray(2048) { 1 })
        captureGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val repo = freshRepository()
        // Turning notifications off must suppress both the progress and the completion notices.
        repo.setNotificationsEnabled(false)
        repo.downloadFile(url("small.jpg"), "small.jpg", "Photo", "jpg", showToast = false)
        assertTrue(awaitEnd(repo).first.isCompleted)
        Thread.sleep(1_000) // room for the completion notification, which must not come
        assertEquals(0, notifications.size())

        repo.setNotificationsEnabled(true)
        // No media/missing.mp4 exists, so StubSites cannot serve it and the download must fail.
        repo.downloadFile(url("missing.mp4"), "missing.mp4", "Gone", "mp4", showToast = false)
        val failed = awaitEnd(repo).first
        assertTrue(failed.isFailed)
        assertFalse(failed.isCompleted)
        assertEquals("Download failed: Connection or file error", failed.statusMessage)
        // Even with notifications back on, a failed download leaves no notification behind.
        assertEquals(0, notifications.size())
    }
}
