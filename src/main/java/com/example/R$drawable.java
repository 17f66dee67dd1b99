package com.example;

public abstract class R$drawable {
    /**
     * Non-final IDs, so callers read them at run time and never inline them.
     */
    public static int ic_app_logo = 2131034192;
    public static int ic_notification_logo = 2131034201;
}
