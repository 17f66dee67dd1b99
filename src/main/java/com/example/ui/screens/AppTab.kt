package com.example.ui.screens

/** Top-level destinations of the main shell. */
enum class AppTab { HOME, BROWSER, DOWNLOADS, SETTINGS }
