package com.example;

public abstract class R$raw {
    /**
     * Each group has audio, cover and one media entry; the IDs run consecutively from 2131492864
     * to 2131492875.
     */
    public static int offline_capcut_audio = 2131492864;
    public static int offline_capcut_cover = 2131492865;
    public static int offline_capcut_template = 2131492866;
    public static int offline_facebook_audio = 2131492867;
    public static int offline_facebook_cover = 2131492868;
    public static int offline_facebook_reel = 2131492869;
    public static int offline_instagram_audio = 2131492870;
    public static int offline_instagram_cover = 2131492871;
    public static int offline_instagram_reel = 2131492872;
    public static int offline_tiktok_audio = 2131492873;
    public static int offline_tiktok_cover = 2131492874;
    public static int offline_tiktok_video = 2131492875;
}
