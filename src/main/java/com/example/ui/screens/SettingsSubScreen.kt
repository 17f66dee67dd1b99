package com.example.ui.screens

/** Secondary screens shown inside the Settings tab; NONE is the Settings root. */
enum class SettingsSubScreen { NONE, THEME, ABOUT }
