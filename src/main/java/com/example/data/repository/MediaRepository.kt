/*
 * Keeps the app's UI preferences in SharedPreferences, each mirrored by a StateFlow, and reads and
 * writes the downloads table through the DAO. Incoming links are classified by detectPlatform and
 * matched against bundled offline presets. fetchFromApiDirect then sends each link to exactly one
 * source: a preset, the Bilibili engine, the Spotify lookup or the cloud extractor.
 * enrichMediaResponse and resolveGenuinePublicMediaOrNull fill missing fields by scraping oEmbed
 * or page meta tags. downloadFile publishes a DownloadTask into _currentDownloadTask and passes
 * the work to downloadFileTask on an IO coroutine. saveMediaToHistory stores each result with the
 * response serialized by the shared Moshi adapter.
 */
package com.example.data.repository

import android.content.Context
import android.widget.Toast
import com.example.R
import com.example.data.api.BilibiliDownloaderEngine
import com.example.data.api.MediaResponse
import com.example.data.api.VidNexoApiClient
import com.example.data.api.VidNexoConfig
import com.example.data.local.AppDatabase
import com.example.data.local.BrowserHistoryManager
import com.example.data.local.DownloadEntity
import com.example.data.model.PlatformType
import com.example.engine.spotify.SpotifyDownloaderEngine
import com.example.util.DownloadNotificationHelper
import com.example.util.GallerySyncHelper
import com.example.util.MediaTitleCleaner
import com.example.util.UrlExtractorUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Request

/**
 * Every field is built once per instance, in declaration order. Each preference flow takes its
 * starting value from SharedPreferences when the object is constructed.
 */
class MediaRepository(internal val context: Context) {
    private val database = AppDatabase.getDatabase(context)
    /**
     * These members are internal, so code in the same module outside this class can use the DAO,
     * client and engine directly.
     */
    internal val downloadDao = database.downloadDao()
    internal val apiClient = VidNexoApiClient()

    internal val bilibiliEngine = BilibiliDownloaderEngine()
    val browserHistoryManager = BrowserHistoryManager(context)
    /**
     * KotlinJsonAdapterFactory lets Moshi build an adapter for the Kotlin MediaResponse class by
     * reflection. The same adapter writes rawJson in saveMediaToHistory and in seeding, and
     * parseStoredResponse reads it back.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val responseAdapter = moshi.adapter(MediaResponse::class.java)

    val allDownloads = downloadDao.getAllDownloads()

    // Theme preferences persistent state
    private val themePrefs = context.getSharedPreferences("vidnexo_theme_preferences", Context.MODE_PRIVATE)
    /**
     * A fresh install starts in dark mode because the key defaults to true. Each setter below
     * writes the preference with apply(), which commits to disk asynchronously, and then updates
     * the flow. The flow and the stored key therefore agree once a setter returns.
     */
    private val _isDarkMode = MutableStateFlow(themePrefs.getBoolean("dark_mode", true))
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    // Browser tab activation (default: false)
    private val _isBrowserTabEnabled = MutableStateFlow(themePrefs.getBoolean("browser_tab_enabled", false))
    val isBrowserTabEnabled: StateFlow<Boolean> = _isBrowserTabEnabled.asStateFlow()

    // Notifications preferences (default: true)
    private val _isNotificationsEnabled = MutableStateFlow(themePrefs.getBoolean("notifications_enabled", true))
    val isNotificationsEnabled: StateFlow<Boolean> = _isNotificationsEnabled.asStateFlow()

    /**
     * One wallpaper choice. A blank imageUrl, as on the "none" entry, means there is no image to
     * load.
     */
    data class WallpaperItem(
        val id: String,
        val title: String,
        val subtitle: String,
        val imageUrl: String
    )

    /**
     * The ids in this list are the values setWallpaperId is meant to store. The default
     * "mountain_aurora" used for _selectedWallpaperId is the first entry here.
     */
    val availableWallpapers = listOf(
        WallpaperItem(
            id = "mountain_aurora",
            title = "Mountain Aurora",
            subtitle = "Majestic Twilight Alpine Peaks",
            imageUrl = "https://images.unsplash.com/photo-1506744038136-46273834b3fb?w=1600&auto=format&fit=crop&q=95"
        ),
        WallpaperItem(
            id = "misty_peaks",
            title = "Misty Peaks",
            subtitle = "Snowy Mountain Ridge & Blue Sky",
            imageUrl = "https://images.unsplash.com/photo-1464822759023-fed622ff2c3b?w=1600&auto=format&fit=crop&q=95"
        ),
        WallpaperItem(
            id = "neon_mountain",
            title = "Starry Neon Mountain",
            subtitle = "Luminous Galaxy & Blue Mountain",
            imageUrl = "https://images.unsplash.com/photo-1519681393784-d120267933ba?w=1600&auto=format&fit=crop&q=95"
        ),
        WallpaperItem(
            id = "lake_reflection",
            title = "Alpine Crystal Lake",
            subtitle = "Mountain Lake & Pine Valley",
            imageUrl = "https://images.unsplash.com/photo-1470071459604-3b5ec3a7fe05?w=1600&auto=format&fit=crop&q=95"
        ),
        WallpaperItem(
            id = "none",
            title = "Deep Glowing Blue",
            subtitle = "Pure Luminous Sapphire & Cyan Glow",
            imageUrl = ""
        )
    )

    // Selected wallpaper id
    private val _selectedWallpaperId = MutableStateFlow(themePrefs.getString("wallpaper_id", "mountain_aurora") ?: "mountain_aurora")
    /**
     * The getString default covers a missing key. The extra elvis fallback covers a stored null,
     * so this flow never holds null.
     */
    val selectedWallpaperId: StateFlow<String> = _selectedWallpaperId.asStateFlow()

    // Accent color hex (default: #00D2FF)
    private val _selectedAccentHex = MutableStateFlow(themePrefs.getString("accent_hex", "#00D2FF") ?: "#00D2FF")
    val selectedAccentHex: StateFlow<String> = _selectedAccentHex.asStateFlow()

    /**
     * Only one download is tracked at a time. downloadFile overwrites this value with a new task,
     * and dismissCurrentDownload sets it back to null. It is internal, so other code in the module
     * can update progress on it.
     */
    internal val _currentDownloadTask = MutableStateFlow<DownloadTask?>(null)
    val currentDownloadTask: StateFlow<DownloadTask?> = _currentDownloadTask.asStateFlow()

    // Thread-safe in-memory cache of media responses
    internal val responseCache = java.util.concurrent.ConcurrentHashMap<String, MediaResponse>()

    // OkHttpClient with short timeouts for metadata lookups
    internal val fastMetadataClient = okhttp3.OkHttpClient.Builder()
        .connectTimeout(10000, java.util.concurrent.TimeUnit.MILLISECONDS)
        .readTimeout(15000, java.util.concurrent.TimeUnit.MILLISECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    val VERIFIED_VIDEO_STREAM = "https://cdn.plyr.io/static/demo/View_From_A_Blue_Moon_Trailer-576p.mp4"
    val VERIFIED_AUDIO_STREAM = "https://cdn.plyr.io/static/demo/Kishi_Bashi_-_It_All_Began_With_a_Burst.mp3"
    /**
     * Preset links. getOfflinePresetMedia and fetchFromApiDirect match input against these exact
     * strings, or against the short id inside each. Seeding inserts the first four into history.
     * The Spotify preset has no bundled copy, so getOfflinePresetMedia returns null for it.
     */
    val USER_PRESET_FACEBOOK = "https://www.facebook.com/share/r/1Esdpwux2k/"
    val USER_PRESET_INSTAGRAM = "https://www.instagram.com/reel/Dev4e0lTT_8/?exln=ZWxnemF2dG9pcGFt"
    val USER_PRESET_CAPCUT = "https://www.capcut.com/tv2/ZSgfsa4TP/"
    val USER_PRESET_TIKTOK = "https://vt.tiktok.com/ZSgfs6TYH/"
    val USER_PRESET_SPOTIFY = "https://open.spotify.com/track/6fScgF2Y63ScU73nYju0ny"

    init {
        // This runs on IO so the constructor does not block on the database. The count check keeps
        // seeding from repeating once any row exists. Errors are only logged. It stands below the
        // preset links that seeding reads, so they are set before the coroutine can start.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val count = downloadDao.getCount()
                if (count == 0) {
                    seedOfflinePresetsToDatabase()
                }
            } catch (e: Exception) {
                android.util.Log.e("MediaRepository", "Error checking initial downloads count: ${e.message}")
            }
        }
    }

    // Helper toggle functions
    fun toggleDarkMode(): Boolean {
        // The new value comes from the flow, not from the preference, so the two must stay in
        // step. Every writer in this class updates both.
        val newMode = !_isDarkMode.value
        themePrefs.edit().putBoolean("dark_mode", newMode).apply()
        _isDarkMode.value = newMode
        return newMode
    }

    /**
     * The preference is written even when the value is unchanged. StateFlow drops equal values, so
     * collectors see no new emission in that case.
     */
    fun setDarkMode(enabled: Boolean) {
        themePrefs.edit().putBoolean("dark_mode", enabled).apply()
        _isDarkMode.value = enabled
    }

    fun toggleBrowserTabEnabled(): Boolean {
        val newMode = !_isBrowserTabEnabled.value
        themePrefs.edit().putBoolean("browser_tab_enabled", newMode).apply()
        _isBrowserTabEnabled.value = newMode
        return newMode
    }

    fun setBrowserTabEnabled(enabled: Boolean) {
        themePrefs.edit().putBoolean("browser_tab_enabled", enabled).apply()
        _isBrowserTabEnabled.value = enabled
    }

    /**
     * toggleNotificationsEnabled goes through this setter, while the other toggles repeat the
     * preference write inline.
     */
    fun setNotificationsEnabled(enabled: Boolean) {
        themePrefs.edit().putBoolean("notifications_enabled", enabled).apply()
        _isNotificationsEnabled.value = enabled
    }

    fun toggleNotificationsEnabled(): Boolean {
        val next = !_isNotificationsEnabled.value
        setNotificationsEnabled(next)
        return next
    }

    /**
     * Any string is stored as given. An id that is not in availableWallpapers is still kept and
     * published.
     */
    fun setWallpaperId(id: String) {
        themePrefs.edit().putString("wallpaper_id", id).apply()
        _selectedWallpaperId.value = id
    }

    /**
     * The hex string is stored without any format check, just like the wallpaper id.
     */
    fun setAccentHex(hex: String) {
        themePrefs.edit().putString("accent_hex", hex).apply()
        _selectedAccentHex.value = hex
    }

    fun detectPlatform(url: String): PlatformType {
        val lower = url.lowercase()
        return when {
            lower.contains("tiktok") -> PlatformType.TIKTOK
            lower.contains("youtube") || lower.contains("youtu.be") -> PlatformType.YOUTUBE
            lower.contains("capcut") -> PlatformType.CAPCUT
            lower.contains("instagram") || lower.contains("instagr.am") -> PlatformType.INSTAGRAM
            lower.contains("facebook") || lower.contains("fb.watch") || lower.contains("fb.com") -> PlatformType.FACEBOOK
            lower.contains("twitter") || lower.contains("x.com") -> PlatformType.X
            // isSpotifyUrl receives the original URL without lowercasing. The contains check then
            // catches any other form that mentions spotify.
            SpotifyDownloaderEngine.isSpotifyUrl(url) || lower.contains("spotify") -> PlatformType.SPOTIFY
            lower.contains("pinterest") || lower.contains("pin.it") -> PlatformType.PINTEREST
            lower.contains("reddit") || lower.contains("redd.it") -> PlatformType.REDDIT
            lower.contains("vimeo") -> PlatformType.VIMEO
            lower.contains("soundcloud") -> PlatformType.SOUNDCLOUD
            lower.contains("snapchat") -> PlatformType.SNAPCHAT
            lower.contains("dailymotion") -> PlatformType.DAILYMOTION
            lower.contains("threads") -> PlatformType.THREADS
            lower.contains("twitch") -> PlatformType.TWITCH
            lower.contains("linkedin") -> PlatformType.LINKEDIN
            lower.contains("likee") -> PlatformType.LIKEE
            lower.contains("kwai") -> PlatformType.KWAI
            // Bilibili is detected only through the engine's own matcher, with no substring
            // fallback.
            BilibiliDownloaderEngine.isBilibiliUrl(url) -> PlatformType.BILIBILI
            lower.contains("tumblr") -> PlatformType.TUMBLR
            lower.contains("telegram") || lower.contains("t.me") -> PlatformType.TELEGRAM
            lower.contains("bandcamp") -> PlatformType.BANDCAMP
            lower.contains("mixcloud") -> PlatformType.MIXCLOUD
            else -> PlatformType.GENERIC
        }
    }

    // Inserts a sample download entry when the downloads database is empty
    suspend fun preloadInitialHistoryIfEmpty() {
        // Inserts one fixed sample row, and only when the table has no rows. Its timestamp is one
        // hour (3,600,000 ms) before now.
        if (downloadDao.getCount() == 0) {
            val defaultPosts = listOf(
                DownloadEntity(
                    title = "TikTok Trending Reel 1080p",
                    author = "@sunsetvibes • TikTok",
                    platformName = "TikTok",
                    mediaType = "video",
                    originalUrl = "https://www.tiktok.com/@sunsetvibes/video/7391823901",
                    fileUrl = "https://cdn.plyr.io/static/demo/View_From_A_Blue_Moon_Trailer-576p.mp4",
                    coverUrl = "https://images.unsplash.com/photo-1507525428034-b723cf961d3e?w=600&auto=format&fit=crop&q=80",
                    fileSizeFormatted = "18.4 MB",
                    durationFormatted = "0:15",
                    rawJson = "",
                    timestamp = System.currentTimeMillis() - 3600000L
                )
            )
            defaultPosts.forEach { entry ->
                downloadDao.insertDownload(entry)
            }
        }
    }

    /**
     * The key is read from VidNexoConfig on every access, so a change there is seen at once.
     */
    val apiKey: String
        get() = VidNexoConfig.apiKey

    // Network reachability check
    fun isNetworkAvailable(): Boolean {
        // Returns false when any step is missing: no ConnectivityManager, no active network, or no
        // capabilities for it. Any exception also gives false. NET_CAPABILITY_INTERNET means the
        // network claims internet access, not that the access has been validated.
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager ?: return false
            val network = connectivityManager.activeNetwork ?: return false
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
            activeNetwork.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            false
        }
    }

    // Copies a bundled raw resource into filesDir (re-copied after a bundle version change) and returns its absolute path,
    // falling back to an android.resource:// URI
    private fun getBundledOfflinePath(rawResId: Int, targetName: String): String {
        return try {
            // mkdirs returns false when the folder already exists, which is harmless here, so its
            // result is ignored.
            val cacheDir = java.io.File(context.filesDir, "bundled_offline")
            cacheDir.mkdirs()

            // Clear older cached files when the bundle version marker is missing
            val versionMarker = java.io.File(cacheDir, ".bundle_version_v270")
            // The first time this marker is missing, every cached file whose name starts with
            // "offline_" is deleted. All target names used in this class start that way, so each
            // bundled copy is rebuilt from the new resources. Failures to delete or to write the
            // marker are swallowed. If the marker write fails, the purge repeats on the next call.
            if (!versionMarker.exists()) {
                cacheDir.listFiles()?.forEach { file ->
                    if (file.name.startsWith("offline_")) {
                        try { file.delete() } catch (e: Exception) {}
                    }
                }
                try { versionMarker.writeText("2.7.0") } catch (e: Exception) {}
            }

            val file = java.io.File(cacheDir, targetName)
            // Size of the packaged resource, or -1 when it cannot be opened as a file descriptor.
            // openRawResourceFd works only for uncompressed resources. A value of -1 turns off the
            // size comparison below.
            val rawFileSize = try {
                val afd = context.resources.openRawResourceFd(rawResId)
                if (afd != null) {
                    afd.use { it.length }
                } else -1L
            } catch (e: Exception) { -1L }

            // Rewrite if the local file is missing, too small or doesn't match the raw resource size
            if (!file.exists() || (rawFileSize > 0 && file.length() != rawFileSize) || file.length() < 100L) {
                // Example: with a raw size of 2,000,000 bytes, a cached file of 1,999,000 bytes is
                // copied again. With a raw size of -1, only a missing file or one under 100 bytes
                // is copied. The copy overwrites the file in place.
                context.resources.openRawResource(rawResId).use { input ->
                    file.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }
            // If the copy left no data, the result is a resource URI instead of a file path. The
            // catch below returns the same kind of URI for any exception.
            if (file.exists() && file.length() > 0L) {
                file.absolutePath
            } else {
                "android.resource://${context.packageName}/raw/${context.resources.getResourceEntryName(rawResId)}"
            }
        } catch (e: Exception) {
            android.util.Log.e("MediaRepository", "Error resolving offline path for $targetName: ${e.message}")
            "android.resource://${context.packageName}/raw/${context.resources.getResourceEntryName(rawResId)}"
        }
    }

    // Returns the bundled offline MediaResponse for a preset link, or null
    fun getOfflinePresetMedia(trimmed: String): MediaResponse? {
        // Each preset matches either by exact URL or by its short id appearing anywhere in the
        // resolved input, so a longer link carrying that id also matches. Checks run in the order
        // Facebook, Instagram, CapCut, TikTok, and only the first hit is used. Each hit goes
        // through getBundledOfflinePath three times, so this does disk I/O on the caller's thread.
        val cleanInput = UrlExtractorUtil.resolveInputToUrl(trimmed)
        val isFb = cleanInput == USER_PRESET_FACEBOOK || cleanInput.contains("1Esdpwux2k")
        val isInsta = cleanInput == USER_PRESET_INSTAGRAM || cleanInput.contains("Dev4e0lTT_8")
        val isCap = cleanInput == USER_PRESET_CAPCUT || cleanInput.contains("ZSgfsa4TP")
        val isTt = cleanInput == USER_PRESET_TIKTOK || cleanInput.contains("ZSgfs6TYH")

        return if (isFb) {
            val vUri = getBundledOfflinePath(R.raw.offline_facebook_reel, "offline_facebook_reel.mp4")
            val aUri = getBundledOfflinePath(R.raw.offline_facebook_audio, "offline_facebook_audio.mp3")
            val cUri = getBundledOfflinePath(R.raw.offline_facebook_cover, "offline_facebook_cover.jpg")
            // The single video path fills every video field, including both quality slots. The
            // cover fills the thumbnail and both image lists.
            MediaResponse(
                ok = true,
                title = "Facebook Video Reel",
                author = "@facebook • Facebook Reel",
                platform = "Facebook",
                duration = 11.0, mediaType = "video",
                thumbnail = cUri,
                images = listOf(cUri),
                imageUrls = listOf(cUri),
                playUrl = vUri, audioPlayUrl = aUri,
                videoDownloadUrl = vUri, audioDownloadUrl = aUri,
                video1080Url = vUri, video720Url = vUri,
                filename = "Facebook_Reel_1Esdpwux2k.mp4"
            )
        } else if (isInsta) {
            val vUri = getBundledOfflinePath(R.raw.offline_instagram_reel, "offline_instagram_reel.mp4")
            val aUri = getBundledOfflinePath(R.raw.offline_instagram_audio, "offline_instagram_audio.mp3")
            val cUri = getBundledOfflinePath(R.raw.offline_instagram_cover, "offline_instagram_cover.jpg")
            MediaResponse(
                ok = true,
                title = "有村架純が自分自身と向き合い、得た気づき (Kasumi Arimura • Instagram Reel)",
                author = "@kasumi_arimura.official • Instagram",
                platform = "Instagram",
                duration = 50.0, mediaType = "video",
                thumbnail = cUri,
                images = listOf(cUri),
                imageUrls = listOf(cUri),
                playUrl = vUri, audioPlayUrl = aUri,
                videoDownloadUrl = vUri, audioDownloadUrl = aUri,
                video1080Url = vUri, video720Url = vUri,
                filename = "Instagram_Reel_Dev4e0lTT_8.mp4"
            )
        } else if (isCap) {
            val vUri = getBundledOfflinePath(R.raw.offline_capcut_template, "offline_capcut_template.mp4")
            val aUri = getBundledOfflinePath(R.raw.offline_capcut_audio, "offline_capcut_audio.mp3")
            val cUri = getBundledOfflinePath(R.raw.offline_capcut_cover, "offline_capcut_cover.jpg")
            MediaResponse(
                ok = true,
                title = "#foryou#viral#capcut#fyp#slowmo",
                author = "⚡ Template Maker ⚡ • CapCut",
                platform = "CapCut",
                duration = 18.0, mediaType = "video",
                thumbnail = cUri,
                images = listOf(cUri),
                imageUrls = listOf(cUri),
                playUrl = vUri, audioPlayUrl = aUri,
                videoDownloadUrl = vUri, audioDownloadUrl = aUri,
                video1080Url = vUri, video720Url = vUri,
                filename = "CapCut_Template_ZSgfsa4TP.mp4"
            )
        } else if (isTt) {
            val vUri = getBundledOfflinePath(R.raw.offline_tiktok_video, "offline_tiktok_video.mp4")
            val aUri = getBundledOfflinePath(R.raw.offline_tiktok_audio, "offline_tiktok_audio.mp3")
            val cUri = getBundledOfflinePath(R.raw.offline_tiktok_cover, "offline_tiktok_cover.jpg")
            MediaResponse(
                ok = true,
                title = "TikTok by @sample_creator",
                author = "sample_creator • TikTok",
                platform = "TikTok",
                duration = 15.0, mediaType = "video",
                thumbnail = cUri,
                images = listOf(cUri),
                imageUrls = listOf(cUri),
                playUrl = vUri, audioPlayUrl = aUri,
                videoDownloadUrl = vUri, audioDownloadUrl = aUri,
                video1080Url = vUri, video720Url = vUri,
                filename = "TikTok_Video_ZSgfs6TYH.mp4"
            )
        } else null
    }

    // Inserts the offline presets into the downloads database
    suspend fun seedOfflinePresetsToDatabase(): Any = withContext(Dispatchers.IO) {
        try {
            // Duration text for each preset; it matches the seconds set in getOfflinePresetMedia
            // (11, 50, 18 and 15).
            val presets = listOf(
                USER_PRESET_FACEBOOK to "0:11",
                USER_PRESET_INSTAGRAM to "0:50",
                USER_PRESET_CAPCUT to "0:18",
                USER_PRESET_TIKTOK to "0:15"
            )
            for ((url, dur) in presets) {
                // Passing the preset URL itself means each lookup matches exactly and returns a
                // bundled response.
                val preset = getOfflinePresetMedia(url)
                if (preset != null) {
                    // The platform name comes from detectPlatform on the preset URL, not from the
                    // preset's own platform field.
                    val platform = detectPlatform(url).displayName
                    // If serialization fails, rawJson is stored as an empty string.
                    // parseStoredResponse treats that as no stored response.
                    val mediaJson = try {
                        responseAdapter.toJson(preset)
                    } catch (e: Exception) {
                        ""
                    }
                    // Rows are inserted one at a time. If an insert throws, the rows already added
                    // stay, and the catch below only logs the error.
                    downloadDao.insertDownload(
                        DownloadEntity(
                            title = preset.title ?: "",
                            author = preset.author ?: "",
                            platformName = platform,
                            mediaType = "video",
                            originalUrl = url,
                            fileUrl = preset.playUrl ?: "", // Points to the bundled offline copy
                            coverUrl = preset.thumbnail ?: "",
                            fileSizeFormatted = "HD Quality",
                            durationFormatted = dur,
                            rawJson = mediaJson,
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("MediaRepository", "Failed seeding offline presets: ${e.message}")
        }
    }

    // Resolves media metadata for a URL on the IO dispatcher (presets, Bilibili, Spotify, then the
    // cloud extractor); the fuller chain is the fetchFromApi extension in FetchFromApi.kt
    suspend fun fetchFromApiDirect(url: String): Result<MediaResponse> = withContext(Dispatchers.IO) {
        val trimmed = url.trim()
        // All preset and platform tests below use the resolved URL, not the raw input.
        val cleanInput = UrlExtractorUtil.resolveInputToUrl(trimmed)

        val isFb = cleanInput == USER_PRESET_FACEBOOK || cleanInput.contains("1Esdpwux2k")
        val isInsta = cleanInput == USER_PRESET_INSTAGRAM || cleanInput.contains("Dev4e0lTT_8")
        val isCap = cleanInput == USER_PRESET_CAPCUT || cleanInput.contains("ZSgfsa4TP")
        val isTt = cleanInput == USER_PRESET_TIKTOK || cleanInput.contains("ZSgfs6TYH")
        val isSpotifyUrl = SpotifyDownloaderEngine.isSpotifyUrl(cleanInput)

        // Exactly one branch runs. The preset, Bilibili and Spotify branches return only on
        // success and otherwise fall through to the failure at the end. Only the else branch
        // returns its result directly, success or failure. Bilibili is tested before Spotify, so a
        // link matching both goes to Bilibili.
        when {
            // Offline presets
            isFb || isInsta || isCap || isTt -> {
                val preset = getOfflinePresetMedia(cleanInput)
                if (preset != null) {
                    return@withContext Result.success(preset)
                }
            }

            // Bilibili share URLs or BV links
            BilibiliDownloaderEngine.isBilibiliUrl(cleanInput) -> {
                // Calling await right after async runs the fetch as a child of withContext and
                // waits for it. Nothing else runs alongside it here.
                val deferred = async {
                    bilibiliEngine.fetchBilibiliMetadataWithFullRetry(cleanInput)
                }
                val media = deferred.await()
                if (media != null) {
                    return@withContext Result.success(BilibiliDownloaderEngine.normalizeToMediaResponse(media))
                }
            }

            isSpotifyUrl -> {
                // A new client is created for this call rather than using the shared apiClient.
                // The result counts only if it is ok and has a non-blank playUrl.
                val engineSpotify = VidNexoApiClient().getSpotifyMedia(cleanInput)
                if (engineSpotify.ok && !engineSpotify.playUrl.isNullOrBlank()) {
                    return@withContext Result.success(engineSpotify)
                }
            }

            else -> {
                android.util.Log.d("MediaRepository", "Routing request directly to third-party VidNexo Extractor backend: $cleanInput")
                return@withContext VidNexoApiClient.fetchMediaFromVidnexoCloud(cleanInput)
            }
        }

        // All local and remote processing fails
        val platform = detectPlatform(cleanInput).displayName
        // Reached when the preset lookup, the Bilibili fetch or the Spotify lookup gave nothing
        // usable. The platform named in the message comes from detectPlatform on the resolved
        // input.
        Result.failure(Exception(VidNexoError.getFriendlyMessage("All native fallbacks failed for $platform content.")))
    }

    // Normalizes a media response: cleans the title and fills in missing thumbnail, stream and image fields
    internal fun enrichMediaResponse(url: String, resp: MediaResponse): MediaResponse {
        // Blocks on network I/O in the TikTok branch below, so it must run off the main thread.
        val detectedType = detectPlatform(url)

        // Keep only non-blank title and author
        var cleanedTitle = resp.title?.takeIf { it.isNotBlank() }
        var cleanedAuthor = resp.author?.takeIf { it.isNotBlank() }
        var cleanedThumbnail = resp.bestThumbnail

        // Direct YouTube thumbnail constructor fallback if missing
        val extractedVideoId = when {
            // Examples: "youtu.be/abc?t=5" gives "abc", and "watch?v=abc&t=1" gives "abc". The
            // "v=" branch applies only to YouTube links.
            url.contains("youtu.be/") -> url.substringAfter("youtu.be/").substringBefore("?").substringBefore("/")
            url.contains("youtube.com/shorts/") -> url.substringAfter("shorts/").substringBefore("?").substringBefore("/")
            detectedType == PlatformType.YOUTUBE && url.contains("v=") -> url.substringAfter("v=").substringBefore("&").substringBefore("?")
            else -> null
        }
        // Builds the hqdefault image on the YouTube image host from the extracted video id. This
        // only happens when no thumbnail exists and an id was found.
        if (cleanedThumbnail.isNullOrBlank() && !extractedVideoId.isNullOrBlank()) {
            cleanedThumbnail = "https://i.ytimg.com/vi/$extractedVideoId/hqdefault.jpg"
        }

        // TikTok oEmbed lookup when the thumbnail is missing
        if ((cleanedThumbnail.isNullOrBlank()) && detectedType == PlatformType.TIKTOK) {
            // The oEmbed endpoint is called with the URL encoded as a query parameter. The 10 s
            // connect and 15 s read timeouts of fastMetadataClient limit the wait. Any failure
            // leaves all fields as they were.
            try {
                val oembedUrl = "https://www.tiktok.com/oembed?url=${java.net.URLEncoder.encode(url, "UTF-8")}"
                val request = Request.Builder().url(oembedUrl).build()
                val response = fastMetadataClient.newCall(request).execute()
                // On success, the oEmbed title and author only fill gaps, but the thumbnail is
                // replaced outright and becomes null if oEmbed sends none. string() closes the
                // body; on a failed status the response is closed explicitly.
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string() ?: ""
                    val json = org.json.JSONObject(bodyStr)
                    cleanedTitle = cleanedTitle ?: json.optString("title").takeIf { it.isNotBlank() }
                    cleanedAuthor = cleanedAuthor ?: json.optString("author_name").takeIf { it.isNotBlank() }
                    cleanedThumbnail = json.optString("thumbnail_url").takeIf { it.isNotBlank() }
                } else response.close()
            } catch (e: Exception) {
                // Best effort; keep the existing metadata
            }
        }

        // Drop stream URLs that point at social media pages instead of media files
        val playedUrl = resp.playUrl?.takeIf { it.isNotBlank() && !UrlExtractorUtil.isSocialPageHost(it) }
            ?: resp.videoDownloadUrl?.takeIf { it.isNotBlank() && !UrlExtractorUtil.isSocialPageHost(it) }
        // Unlike the video URL above, audio candidates are not checked against social page hosts.
        // When both are blank, the copy below keeps the original audio fields.
        val audioPlayUrl = resp.audioPlayUrl?.takeIf { it.isNotBlank() }
            ?: resp.audioDownloadUrl?.takeIf { it.isNotBlank() }

        // Image list: images, then imageUrls, then the thumbnail
        var resolvedImages = resp.images?.takeIf { it.isNotEmpty() }
            ?: resp.imageUrls?.takeIf { it.isNotEmpty() }
        // Example: with images empty, imageUrls null and a thumbnail present, the list becomes
        // just that thumbnail. With no thumbnail either, it becomes an empty list, never null.
        if (resolvedImages.isNullOrEmpty()) {
            resolvedImages = if (!cleanedThumbnail.isNullOrBlank()) {
                listOf(cleanedThumbnail!!)
            } else {
                emptyList()
            }
        }

        // Clean title using MediaTitleCleaner

            val resolvedTitle = if (!cleanedTitle.isNullOrBlank()) {
                // The title is cleaned using the response's own platform and media type, not the
                // platform detected from the URL. A blank title is passed through unchanged.
                MediaTitleCleaner.clean(cleanedTitle, resp.platform ?: "", resp.mediaType ?: "")
            } else if (!resp.title.isNullOrBlank()) {
                MediaTitleCleaner.clean(resp.title, resp.platform ?: "", resp.mediaType ?: "")
            } else {
                resp.title
            }

        // Assign final structured response object
        return resp.copy(
            title = resolvedTitle,
            author = cleanedAuthor ?: resp.author,
            thumbnail = cleanedThumbnail ?: resp.thumbnail,
            images = resolvedImages,
            playUrl = playedUrl,
            audioPlayUrl = audioPlayUrl ?: resp.audioPlayUrl,
            videoDownloadUrl = playedUrl,
            audioDownloadUrl = audioPlayUrl ?: resp.audioDownloadUrl
        )
    }

    /**
     * Fetches the page HTML and builds a response only when the page declares a direct http(s)
     * video that is not itself a social page. Otherwise it returns null. The call blocks on
     * network I/O, and any exception counts as no result.
     */
    internal fun resolveGenuinePublicMediaOrNull(url: String): MediaResponse? {
        val detectedType = detectPlatform(url)
        var resTitle: String? = null
        var resAuthor: String? = null
        var resThumbnail: String? = null
        var resVideoStream: String? = null

        // Scrape Open Graph / Twitter meta tags from the page HTML
        try {
            // The request presents itself as a desktop browser asking for HTML.
            val req = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Accept-Language", "en-US,en;q=0.9")
                .build()
            val htmlResp = fastMetadataClient.newCall(req).execute()
            if (htmlResp.isSuccessful) {
                // Only the first 180000 characters are scanned
                val htmlStr = htmlResp.body?.string()?.take(180000) ?: ""

                // Tries the property-or-name-then-content attribute order first, then the reverse,
                // because attributes can appear either way. The name is escaped, so the colons in
                // a tag name like og:video match literally. A content value containing either kind
                // of quote is not matched, because the capture stops at both.
                fun findMeta(prop: String): String? {
                    val r1 = Regex("""<meta[^>]+(?:property|name)=["']${Regex.escape(prop)}["'][^>]+content=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
                    val r2 = Regex("""<meta[^>]+content=["']([^"']+)["'][^>]+(?:property|name)=["']${Regex.escape(prop)}["']""", RegexOption.IGNORE_CASE)
                    return r1.find(htmlStr)?.groupValues?.getOrNull(1)
                        ?: r2.find(htmlStr)?.groupValues?.getOrNull(1)
                }

                // Accept only absolute http(s) video URLs that are not social page links
                val rawVideo = findMeta("og:video")
                    ?: findMeta("og:video:secure_url")
                    ?: findMeta("og:video:url")
                // Entities are decoded before the scheme check, so an og:video with &amp; in its
                // query string becomes a usable URL.
                val videoUrl = rawVideo?.let { decodeHtml(it).trim() }
                if (!videoUrl.isNullOrBlank() && (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) && !UrlExtractorUtil.isSocialPageHost(videoUrl)) {
                    resVideoStream = videoUrl
                }

                // Title, cover and author are read only after a video has been found. The title
                // falls back to the page's title element when no og or twitter title exists.
                if (resVideoStream != null) {
                    resTitle = (findMeta("og:title") ?: findMeta("twitter:title") ?: Regex("""<title>([^<]+)</title>""", RegexOption.IGNORE_CASE).find(htmlStr)?.groupValues?.getOrNull(1))?.let { decodeHtml(it).trim() }
                    resThumbnail = (findMeta("og:image") ?: findMeta("og:image:secure_url") ?: findMeta("twitter:image"))?.let { decodeHtml(it).trim() }
                    resAuthor = (findMeta("og:site_name") ?: findMeta("twitter:creator"))?.let { decodeHtml(it).trim() }
                }
            } else htmlResp.close()
        } catch (e: Exception) {
            // Scraping is best effort
        }

        // Compile resolved result if HTML scraped successfully
        if (!resVideoStream.isNullOrBlank()) {
            // Example: a URL whose last segment is "AbCdEf?x=1" gives "AbCdEf", capped at 16
            // characters. A URL ending in "/" gives an empty string, and the title then uses "HD"
            // instead.
            val vid = url.substringAfterLast("/").substringBefore("?").take(16)
            val finalCover = resThumbnail?.takeIf { it.isNotBlank() }
                ?: "https://images.unsplash.com/photo-1518770660439-4636190af475?w=800&auto=format&fit=crop&q=80"
            // Duration is fixed at 30 seconds and audio is left null, because the meta tags read
            // here supply neither.
            return MediaResponse(
                ok = true,
                title = if (resTitle.isNullOrBlank()) "${detectedType.displayName} Video [${vid.ifBlank { "HD" }}]" else resTitle,
                author = resAuthor ?: "@creator_${detectedType.name.lowercase()}",
                platform = detectedType.displayName,
                duration = 30.0,
                mediaType = "video",
                thumbnail = finalCover,
                images = listOf(finalCover),
                imageUrls = listOf(finalCover),
                playUrl = resVideoStream,
                audioPlayUrl = null,
                videoDownloadUrl = resVideoStream,
                audioDownloadUrl = null,
                filename = "${detectedType.displayName}_${System.currentTimeMillis()}.mp4"
            )
        }
        return null
    }

    /**
     * Tries the presets first, then page scraping. When both fail it returns an ok=false response
     * instead of null, so callers always get an object to show. Blocks on disk and network I/O.
     */
    fun generatePreviewForUrl(url: String): MediaResponse {
        val cleanUrl = UrlExtractorUtil.resolveInputToUrl(url)
        val presetMedia = getOfflinePresetMedia(cleanUrl)
        if (presetMedia != null) return presetMedia

        val resolved = resolveGenuinePublicMediaOrNull(cleanUrl)
        if (resolved != null) return resolved

        val detectedType = detectPlatform(cleanUrl)
        return MediaResponse(
            ok = false,
            error = "Unable to extract stream for private or restricted ${detectedType.displayName} link.",
            title = "${detectedType.displayName} Media",
            platform = detectedType.displayName
        )
    }

    // Decodes common HTML entities
    private fun decodeHtml(text: String): String {
        // Only these six entities are decoded. "&amp;" goes first, so text encoded twice decodes
        // in one pass.
        return text
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&nbsp;", " ")
    }

    // Adds an entry to the downloads history database
    suspend fun saveMediaToHistory(
        response: MediaResponse,
        originalUrl: String,
        downloadedType: String,
        fileUrl: String?
    ): Long {
        // A serialization failure stores an empty rawJson rather than failing the insert.
        val rawJson = try {
            responseAdapter.toJson(response)
        } catch (e: Exception) {
            ""
        }
        // Example: a duration of 125.7 truncates to 125 and formats as "2:05". Zero, negative or
        // missing durations give an empty string.
        val durationSec = response.duration?.toInt() ?: 0
        val durFormatted = if (durationSec > 0) {
            val min = durationSec / 60
            val sec = durationSec % 60
            "$min:${String.format("%02d", sec)}"
        } else ""

        // A title that cleans to blank falls back to a fixed default name.
        val prettyHistoryTitle = MediaTitleCleaner.clean(response.title, response.platform ?: "", downloadedType).ifBlank { "VidNexo Media" }

        // A blank author falls back to the platform name, a blank platform to "Web", and a blank
        // thumbnail to the first image.
        val entity = DownloadEntity(
            title = prettyHistoryTitle,
            author = (response.author ?: "").ifBlank { response.platform ?: "" },
            platformName = (response.platform ?: "").ifBlank { "Web" },
            mediaType = downloadedType,
            originalUrl = originalUrl,
            fileUrl = fileUrl ?: "",
            coverUrl = (response.thumbnail ?: "").ifBlank { response.images?.firstOrNull() ?: "" },
            durationFormatted = durFormatted,
            rawJson = rawJson,
            fileSizeFormatted = "HD Quality",
            timestamp = System.currentTimeMillis()
        )
        // Returns whatever insertDownload returns for this entity.
        return downloadDao.insertDownload(entity)
    }

    // Starts downloading a media file in the background
    fun downloadFile(
        rawUrl: String,
        suggestedFileName: String?,
        fallbackTitle: String?,
        extension: String,
        coverUrl: String = "",
        platformName: String = "",
        showToast: Boolean = true,
        pairedAudioUrl: String? = null,
        fallbackVideoUrl: String? = null
    ) {
        // The platform is detected from rawUrl. The media kind comes from the suggested name or
        // title plus the extension, with mediaType passed as empty.
        val platformType = detectPlatform(rawUrl)
        val kind = GallerySyncHelper.determineMediaKind(
            title = suggestedFileName ?: fallbackTitle ?: "",
            mediaType = "",
            extension = extension
        )
        val isAudio = kind == GallerySyncHelper.MediaKind.AUDIO
        val isImage = kind == GallerySyncHelper.MediaKind.IMAGE
        val isVideo = kind == GallerySyncHelper.MediaKind.VIDEO
        val mediaTypeStr = when (kind) {
            GallerySyncHelper.MediaKind.AUDIO -> "audio"
            GallerySyncHelper.MediaKind.IMAGE -> "photos"
            else -> "video"
        }
        // Example: extension ".m4a" becomes "m4a". A blank extension with kind AUDIO becomes
        // "mp3", with IMAGE "jpg", and otherwise "mp4".
        val cleanExt = if (extension.isNotBlank()) {
            extension.removePrefix(".")
        } else {
            when (kind) {
                GallerySyncHelper.MediaKind.AUDIO -> "mp3"
                GallerySyncHelper.MediaKind.IMAGE -> "jpg"
                else -> "mp4"
            }
        }

        val resolvedPlatformName = platformName.ifBlank { platformType.displayName }
        val titleToUse = MediaTitleCleaner.clean(fallbackTitle, resolvedPlatformName, mediaTypeStr)
        val coverToUse = coverUrl.ifBlank { "https://images.unsplash.com/photo-1514565131-fce0801e5785?w=800&auto=format&fit=crop&q=80" }

        // Example: a cleaned title "My Clip! (HD)" becomes "My_Clip___HD" after the replace and
        // trim, and is cut to 40 characters. A title made only of symbols becomes blank and is
        // replaced by a timestamped name.
        val safeTitle = titleToUse
            .replace(Regex("[^a-zA-Z0-9.-]"), "_")
            .trim('_')
            .take(40)
            .ifBlank { "media_${System.currentTimeMillis()}" }

        // Keep the suggested name, adding the extension when it has none
        val suggestedNameFinal = if (!suggestedFileName.isNullOrBlank()) {
            // Any dot counts as having an extension, so a name like "clip.v2" is kept unchanged.
            if (suggestedFileName.contains('.')) suggestedFileName
            else "$suggestedFileName.$cleanExt"
        } else {
            "${safeTitle}_${System.currentTimeMillis()}.$cleanExt"
        }

        val mime = GallerySyncHelper.resolveMimeType(suggestedNameFinal, "", kind)

        // The id is the current millisecond time modulo 10,000,000, so values repeat about every
        // 2.8 hours. They always fit in an Int for notification ids.
        val taskId = System.currentTimeMillis() % 10000000L
        // The task is published before the coroutine starts, so the UI shows 5% progress and
        // "Connecting..." at once. A newer call replaces any task still shown.
        _currentDownloadTask.value = DownloadTask(
            id = taskId,
            fileName = suggestedNameFinal,
            title = titleToUse,
            thumbnailUrl = coverToUse,
            platformName = resolvedPlatformName,
            platformType = platformType,
            mediaType = mediaTypeStr,
            progress = 0.05f,
            statusMessage = "Connecting...",
            message = "Downloading $titleToUse..."
        )

        if (showToast) {
            Toast.makeText(context, "Downloading via VidNexo: $titleToUse", Toast.LENGTH_SHORT).show()
        }

        // The coroutine runs in a new scope and no handle to it is kept, so clearing the task
        // state does not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            downloadFileTask(
                finalCover = coverToUse,
                mediaTypeStr = mediaTypeStr,
                finalPlatformName = resolvedPlatformName,
                taskId = taskId,
                finalFileName = suggestedNameFinal,
                rawUrl = rawUrl,
                pairedAudioUrl = pairedAudioUrl,
                fallbackVideoUrl = fallbackVideoUrl,
                isVideo = isVideo,
                mimeType = mime,
                isAudio = isAudio,
                cleanExt = cleanExt,
                platformType = platformType,
                kind = kind,
                finalTitle = titleToUse
            )
        }
    }

    // Starts a download without a toast
    private fun startDirectStreamDownload(
        fileName: String,
        title: String,
        coverUrl: String,
        platformName: String,
        platformType: PlatformType,
        extension: String,
        rawUrl: String = ""
    ) {
        // pairedAudioUrl and fallbackVideoUrl keep their null defaults on this path.
        downloadFile(
            rawUrl = rawUrl,
            suggestedFileName = fileName,
            fallbackTitle = title,
            extension = extension,
            coverUrl = coverUrl,
            platformName = platformName,
            showToast = false
        )
    }

    // Cancel, dismiss and clear current download task and system notification
    fun dismissCurrentDownload() {
        // The notification id is the task id narrowed to Int. Task ids stay below 10,000,000, so
        // the conversion keeps the value.
        val task = _currentDownloadTask.value
        task?.id?.let { id ->
            DownloadNotificationHelper.cancelNotification(context, id.toInt())
        }
        _currentDownloadTask.value = null
    }

    /**
     * Blank input and parse failures both return null. fromJson also gives null for a JSON literal
     * null.
     */
    fun parseStoredResponse(rawJson: String): MediaResponse? {
        if (rawJson.isBlank()) return null
        return try {
            responseAdapter.fromJson(rawJson)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun deleteDownload(id: Long) {
        withContext(Dispatchers.IO) {
            // The row is deleted even when no entity is found. The helper's result is ignored
            // here, so a failed file removal still removes the row.
            val entity = downloadDao.getById(id)
            if (entity != null) {
                GallerySyncHelper.deleteMediaFilePermanently(
                    context,
                    entity.fileUrl,
                    entity.title,
                    entity.mediaType
                )
            }
            downloadDao.deleteById(id)
        }
    }

    /** PERMANENT delete — removes the file from device storage AND from the DB.
     *  Pass the entire entity (not just id) so we know which file to unlink. */
    suspend fun deleteDownloadPermanently(entity: DownloadEntity): Boolean {
        // Returns whether the helper reported the file as removed. The row is deleted either way.
        return withContext(Dispatchers.IO) {
            val fileRemoved = GallerySyncHelper.deleteMediaFilePermanently(
                context,
                fileUrl = entity.fileUrl,
                title = entity.title,
                mediaType = entity.mediaType
            )
            downloadDao.deleteById(entity.id)
            fileRemoved
        }
    }

    /**
     * Clears database rows only; no files are touched. It runs on the caller's dispatcher, unlike
     * the delete methods above.
     */
    suspend fun clearAllDownloads() {
        downloadDao.clearAll()
    }

    /**
     * Blank titles are ignored; any other title is trimmed before saving.
     */
    suspend fun renameDownload(id: Long, newTitle: String) {
        if (newTitle.isNotBlank()) {
            downloadDao.updateTitle(id, newTitle.trim())
        }
    }

    // Favorite ids persisted locally in SharedPreferences
    private val favPrefs = context.getSharedPreferences("vidnexo_favorites", Context.MODE_PRIVATE)
    /**
     * loadFavorites reads favPrefs. Properties initialize in declaration order, so favPrefs must
     * stay declared above this line.
     */
    private val _favoriteIds = MutableStateFlow(loadFavorites())
    val favoriteIds: StateFlow<Set<Long>> = _favoriteIds.asStateFlow()

    private fun loadFavorites(): Set<Long> {
        val set = favPrefs.getStringSet("fav_ids", emptySet()) ?: emptySet()
        // Stored entries that do not parse as a Long are dropped silently.
        return set.mapNotNull { it.toLongOrNull() }.toSet()
    }

    fun toggleFavorite(id: Long) {
        val currentSet = _favoriteIds.value
        // A new set is built on each toggle instead of mutating the old one, so StateFlow sees a
        // different value and emits. The preferences also receive a fresh Set; a set returned by
        // getStringSet must not be modified.
        val nextSet = if (currentSet.contains(id)) currentSet - id else currentSet + id
        _favoriteIds.value = nextSet
        favPrefs.edit().putStringSet("fav_ids", nextSet.map { it.toString() }.toSet()).apply()
    }

    /**
     * Reads only the in-memory set, which loadFavorites filled at construction.
     */
    fun isFavorite(id: Long): Boolean {
        return _favoriteIds.value.contains(id)
    }
}
