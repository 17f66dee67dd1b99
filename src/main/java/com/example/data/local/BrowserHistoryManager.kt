/*
 * Keeps browser history and bookmarks as two JSON lists in one private SharedPreferences file,
 * serialized with Moshi. Every change reads the whole list, edits it in memory and writes it back
 * with apply. Unreadable JSON is treated as an empty history or as the default bookmarks. Both
 * lists are newest-first because new entries are inserted at index 0.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType

class BrowserHistoryManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("vidnexo_browser_data", Context.MODE_PRIVATE)
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    // Browser History
    private val historyListType: ParameterizedType = Types.newParameterizedType(List::class.java, BrowserHistoryEntry::class.java)
    /**
     * Moshi needs the explicit parameterized type because the element type is erased at runtime.
     */
    private val historyAdapter: JsonAdapter<List<BrowserHistoryEntry>> = moshi.adapter<List<BrowserHistoryEntry>>(historyListType)

    fun getHistory(): List<BrowserHistoryEntry> {
        val json = prefs.getString("browser_history_json", null) ?: return emptyList()
        return try {
            historyAdapter.fromJson(json) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun addHistory(title: String, url: String) {
        if (url.isBlank() || url == "about:blank") return
        val current = getHistory().toMutableList()
        // Remove duplicates
        current.removeAll { it.url == url }
        val finalTitle = title.ifBlank { url }
        current.add(0, BrowserHistoryEntry(title = finalTitle, url = url))
        
        // Keep max 200 items
        val trimmed = current.take(200)
        prefs.edit().putString("browser_history_json", historyAdapter.toJson(trimmed)).apply()
    }

    /**
     * Removing the key makes getHistory return an empty list on the next read.
     */
    fun clearHistory() {
        prefs.edit().remove("browser_history_json").apply()
    }

    fun deleteHistory(id: String) {
        val current = getHistory().toMutableList()
        current.removeAll { it.id == id }
        prefs.edit().putString("browser_history_json", historyAdapter.toJson(current)).apply()
    }

    // Browser Bookmarks
    private val bookmarkListType: ParameterizedType = Types.newParameterizedType(List::class.java, BrowserBookmarkEntry::class.java)
    private val bookmarkAdapter: JsonAdapter<List<BrowserBookmarkEntry>> = moshi.adapter<List<BrowserBookmarkEntry>>(bookmarkListType)

    fun getBookmarks(): List<BrowserBookmarkEntry> {
        // With no stored key, the four defaults are returned; once any bookmark change is saved,
        // the stored list replaces them.
        val json = prefs.getString("browser_bookmarks_json", null) ?: return defaultBookmarks()
        return try {
            bookmarkAdapter.fromJson(json) ?: defaultBookmarks()
        } catch (e: Exception) {
            defaultBookmarks()
        }
    }

    /**
     * The defaults carry fixed ids, so one read before any list is saved can still be deleted from.
     */
    private fun defaultBookmarks(): List<BrowserBookmarkEntry> {
        return listOf(
            BrowserBookmarkEntry(id = "default_facebook", title = "Facebook", url = "https://www.facebook.com"),
            BrowserBookmarkEntry(id = "default_instagram", title = "Instagram", url = "https://www.instagram.com"),
            BrowserBookmarkEntry(id = "default_tiktok", title = "TikTok", url = "https://www.tiktok.com"),
            BrowserBookmarkEntry(id = "default_youtube", title = "YouTube", url = "https://m.youtube.com")
        )
    }

    fun isBookmarked(url: String): Boolean {
        if (url.isBlank()) return false
        val normalized = url.trim().trimEnd('/')
        return getBookmarks().any { it.url.trim().trimEnd('/') == normalized }
    }

    /**
     * Returns true only when a bookmark was added; false means it was removed or the url was blank
     * or about:blank. A new entry keeps the raw url, not the normalized one.
     */
    fun toggleBookmark(title: String, url: String): Boolean {
        if (url.isBlank() || url == "about:blank") return false
        val current = getBookmarks().toMutableList()
        val normalizedUrl = url.trim().trimEnd('/')
        val existing = current.find { it.url.trim().trimEnd('/') == normalizedUrl }
        // Toggling before any save still works on the defaults: removing one saves the other
        // three, and adding one saves all four plus the new entry.
        return if (existing != null) {
            current.remove(existing)
            prefs.edit().putString("browser_bookmarks_json", bookmarkAdapter.toJson(current)).apply()
            false // Removed
        } else {
            val finalTitle = title.ifBlank { url }
            current.add(0, BrowserBookmarkEntry(title = finalTitle, url = url))
            prefs.edit().putString("browser_bookmarks_json", bookmarkAdapter.toJson(current)).apply()
            true // Added
        }
    }

    fun deleteBookmark(id: String) {
        val current = getBookmarks().toMutableList()
        current.removeAll { it.id == id }
        prefs.edit().putString("browser_bookmarks_json", bookmarkAdapter.toJson(current)).apply()
    }

    fun clearBookmarks() {
        // Writes an empty list instead of removing the key, so the defaults do not return after
        // clearing.
        prefs.edit().putString("browser_bookmarks_json", bookmarkAdapter.toJson(emptyList())).apply()
    }
}
