/*
 * Click handler that selects its platform string as the shared platform filter.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class PlatformFilterClick(val plat: String, val selectedPlatformFilter: MutableState<String?>) : () -> Unit {
    override operator fun invoke() { selectedPlatformFilter.value = plat }
}
