/*
 * Click handler that passes the stored article's url to onNavigateUrl when invoked.
 */
package com.example.ui.screens

import com.example.data.local.LiveNewsArticle

class BrowserNewsOpen(
    private val onNavigateUrl: (String) -> Unit,
    private val news: LiveNewsArticle,
) : () -> Unit {
    override fun invoke() {
        onNavigateUrl(news.url)
    }
}
