package com.example

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.data.repository.MediaRepository
import com.example.ui.screens.MainScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.util.UrlExtractorUtil

class MainActivity : ComponentActivity() {

    // Link handed in by a share or a VIEW intent; singleTop delivers later ones to onNewIntent
    private var sharedUrl by mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = MediaRepository(applicationContext)
        sharedUrl = sharedUrlOf(intent)

        // Download notifications need the runtime permission from Android 13 on
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }

        setContent {
            val isDarkMode by repository.isDarkMode.collectAsState()
            val accentHex by repository.selectedAccentHex.collectAsState()
            MyApplicationTheme(isDarkTheme = isDarkMode, accentHex = accentHex) {
                MainScreen(repository, sharedUrl)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        sharedUrlOf(intent).takeIf { it.isNotBlank() }?.let { sharedUrl = it }
    }

    // Share text often holds a title around the link, so the link is extracted from it
    private fun sharedUrlOf(intent: Intent?): String = when (intent?.action) {
        Intent.ACTION_SEND -> UrlExtractorUtil.extractCleanUrl(intent.getStringExtra(Intent.EXTRA_TEXT))
        Intent.ACTION_VIEW -> intent.dataString ?: ""
        else -> ""
    }
}
