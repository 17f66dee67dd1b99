package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The tint here is fixed white and never consults AppTheme.
 */
val mediaBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = Color.White
    )
}

/**
 * contentDescription is what accessibility services announce. This and replay10SkipLabelLambda
 * draw the same icon but announce different text.
 */
val rewindIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Replay10,
        contentDescription = "Rewind 10 seconds",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

val shareIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "Share",
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}

val forward10IconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Forward10,
        contentDescription = "Forward 10 seconds",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

val replay10SkipLabelLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Replay10,
        contentDescription = "-10s",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

/**
 * This pairs with replay10SkipLabelLambda. Both are 24.dp, the same size as the rewind and forward
 * icons.
 */
val forward10SkipLabelLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Forward10,
        contentDescription = "+10s",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

/**
 * sp follows the user's font scale, so 11.5.sp grows with the system text size. Alpha 0.85 leaves
 * the hint slightly translucent.
 */
val pinchHintTextLambda: @Composable () -> Unit = {
    Text(
        text = "Pinch to zoom • Double tap to reset",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White.copy(alpha = 0.85f),
        fontSize = 11.5.sp
    )
}
