package com.example.data.model

/**
 * Danh sách các nền tảng mạng xã hội
 */
enum class PlatformType(
    val displayName: String,
    val domain: String,
    val badgeColorHex: Long
) {
    /**
     * Colors are 0xAARRGGBB with alpha FF, fully opaque; hex literals above Int.MAX_VALUE are Long
     * in Kotlin, hence the Long field.
     */
    TIKTOK("TikTok", "tiktok.com", 0xFF00F2FE),     // Neon Cyan
    YOUTUBE("YouTube", "youtube.com", 0xFFFF0000),    // Red
    /**
     * CapCut, X and Threads share opaque white, so the badge color alone cannot tell them apart.
     */
    CAPCUT("CapCut", "capcut.com", 0xFFFFFFFF),      // White
    INSTAGRAM("Instagram", "instagram.com", 0xFFE1306C), // Pink
    FACEBOOK("Facebook", "facebook.com", 0xFF1877F2), // Blue
    X("X", "x.com", 0xFFFFFFFF),                      // White
    SPOTIFY("Spotify", "spotify.com", 0xFF1DB954),    // Green
    PINTEREST("Pinterest", "pinterest.com", 0xFFE60023), // Red
    REDDIT("Reddit", "reddit.com", 0xFFFF4500),       // Orange
    VIMEO("Vimeo", "vimeo.com", 0xFF1AB7EA),          // Cyan Blue
    SOUNDCLOUD("SoundCloud", "soundcloud.com", 0xFFFF5500), // Orange
    SNAPCHAT("Snapchat", "snapchat.com", 0xFFFFFC00),  // Yellow
    CHROME("Chrome", "google.com", 0xFF4285F4),        // Blue
    DAILYMOTION("Dailymotion", "dailymotion.com", 0xFF0066DC), // Blue
    THREADS("Threads", "threads.net", 0xFFFFFFFF),     // White
    TWITCH("Twitch", "twitch.tv", 0xFF9146FF),         // Purple
    LINKEDIN("LinkedIn", "linkedin.com", 0xFF0A66C2),   // Blue
    LIKEE("Likee", "likee.video", 0xFFFF2D55),         // Pink
    KWAI("Kwai", "kwai.com", 0xFFFF8F00),               // Orange
    BILIBILI("Bilibili", "bilibili.com", 0xFF00A1D6),  // Blue
    TUMBLR("Tumblr", "tumblr.com", 0xFF36465D),       // Navy
    TELEGRAM("Telegram", "t.me", 0xFF24A1DE),         // Blue
    BANDCAMP("Bandcamp", "bandcamp.com", 0xFF1DA0C3), // Blue
    MIXCLOUD("Mixcloud", "mixcloud.com", 0xFF5000FF), // Violet
    /**
     * DownloadTask defaults to GENERIC, so a task that sets no platform shows this label and cyan
     * badge.
     */
    GENERIC("Web Video", "web.com", 0xFF00D2FF)        // Cyan
}
