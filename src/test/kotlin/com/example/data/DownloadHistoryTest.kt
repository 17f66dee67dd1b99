/*
 * Exercises the Room-backed download history through MediaRepository: the four seeded rows, saving
 * a resolved response, renaming, deleting one row and clearing all. Each check on allDownloads
 * waits up to 15 seconds for the Flow to emit a list that matches, because writes reach the Flow
 * asynchronously. The companion is shared with the other test classes. It closes AppDatabase's
 * INSTANCE field by reflection and sets it to null, so the next repository opens a new database,
 * and its rule form does this before a later rule launches the activity.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.api.MediaResponse
import com.example.data.local.AppDatabase
import com.example.data.repository.MediaRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Download history (Room) through MediaRepository as the app creates it. */
@RunWith(RobolectricTestRunner::class)
class DownloadHistoryTest {
    @Test fun historySeedsSavesRenamesDeletesAndClears() = runBlocking {
        val repo = freshRepository()
        val seeded = withTimeout(15_000) { repo.allDownloads.first { it.size == 4 } }
        assertEquals(setOf("Facebook", "Instagram", "CapCut", "TikTok"), seeded.map { it.platformName }.toSet())
        // Every seeded row has a formatted duration and stored JSON that parses into a response
        // with ok set.
        assertTrue(seeded.all { it.durationFormatted.isNotEmpty() && repo.parseStoredResponse(it.rawJson)?.ok == true })

        val response = MediaResponse(ok = true, title = "sunset_vibes #fyp #viral", author = "@me", platform = "TikTok",
            duration = 75.9, playUrl = "https://media.example.com/media/a.mp4")
        val id = repo.saveMediaToHistory(response, "https://www.tiktok.com/@me/video/1", "video", "/sdcard/a.mp4")
        val row = withTimeout(15_000) { repo.allDownloads.first { list -> list.any { it.id == id } } }.first { it.id == id }
        // A duration of 75.9 seconds is shown as 1:15, so the fraction is dropped: 75 s = 1 min 15
        // s.
        assertEquals("1:15", row.durationFormatted)
        assertEquals("TikTok", row.platformName)
        // From "sunset_vibes #fyp #viral", the hashtags are dropped, the underscore becomes a
        // space and the first letter is capitalised.
        assertEquals("Sunset vibes", row.title)
        assertEquals(response.playUrl, repo.parseStoredResponse(row.rawJson)?.playUrl)

        // A blank name leaves the title unchanged. The next call shows that a real name is
        // trimmed.
        repo.renameDownload(id, "   ")
        assertEquals(row.title, repo.downloadDao.getById(id)?.title)
        repo.renameDownload(id, "  New name ")
        assertEquals("New name", withTimeout(15_000) { repo.allDownloads.first { l -> l.any { it.title == "New name" } } }
            .first { it.id == id }.title)

        repo.deleteDownload(id)
        // Once the saved row is deleted, only the four seeded rows remain.
        assertEquals(4, withTimeout(15_000) { repo.allDownloads.first { l -> l.none { it.id == id } } }.size)
        repo.clearAllDownloads()
        assertEquals(0, withTimeout(15_000) { repo.allDownloads.first { it.isEmpty() } }.size)
    }

    companion object {
        /** Closes and forgets the database singleton: a previous test's database keeps Compose from getting idle. */
        fun freshDatabase() = AppDatabase::class.java.getDeclaredField("INSTANCE").run {
            // The old instance is closed before the field is set to null, so it does not stay open
            // beside the new one.
            isAccessible = true; (get(null) as AppDatabase?)?.close(); set(null, null)
        }

        /** A rule that forgets the database before a later rule launches the activity. */
        fun freshDatabaseRule() = object : TestWatcher() { override fun starting(description: Description) = freshDatabase() }

        /** The app's repository on a fresh database (the database singleton outlives one Robolectric test). */
        fun freshRepository(): MediaRepository {
            freshDatabase()
            return MediaRepository(ApplicationProvider.getApplicationContext<Context>())
        }
    }
}
