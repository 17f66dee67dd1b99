/*
 * Renders one lazy-list entry as a tappable news card for the article found at that index of the
 * shared item list. The caller must put a LiveNewsArticle at that position, or the cast throws. A
 * tap hands the whole article to onOpenArticle. The card body is drawn by
 * BrowserHomePortalNewsContent, which stacks a cropped image above a padded column holding a badge
 * row, the headline and the summary.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.local.LiveNewsArticle

/** Lazy list item that shows one news article card. */
class BrowserHomePortalNewsCards(
    private val items: List<Any?>,
    private val onOpenArticle: (LiveNewsArticle) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The checked cast throws ClassCastException if the entry is any other type, and indexing
        // throws if index is outside items.
        val article = items[index] as LiveNewsArticle
        // The whole card is clickable and hands the full article to onOpenArticle; its test tag is
        // keyed by the article id.
        Card(
            onClick = { onOpenArticle(article) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 14.dp)
                .testTag("news_card_${article.id}"),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        ) {
            // Card's content lambda runs in a ColumnScope, which is why this ColumnScope extension
            // can be called here.
            BrowserHomePortalNewsContent(article)
        }
    }
}

/** The news card's body: image, category badge in the article's colour, headline, source, time and summary. */
@Composable
fun ColumnScope.BrowserHomePortalNewsContent(article: LiveNewsArticle) {
    // Only the top corners are clipped, at the same 16dp radius as the card, so the image follows
    // the card's rounded top edge. Crop fills the full width at 140dp high.
    AsyncImage(
        model = article.imageUrl,
        contentDescription = article.headline,
        modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
        contentScale = ContentScale.Crop
    )
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge background comes from article.colorBanner. The label is built with
            // isCatSelected = true and invoked at once.
            Surface(shape = RoundedCornerShape(8.dp), color = article.colorBanner) {
                BrowserCategoryLabel(isCatSelected = true, category = article.category)()
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Source and time share one line joined by a bullet and are cut off with an ellipsis
            // when too long.
            Text(text = "${article.sourceName} • ${article.timestamp}", color = Color(0xFF64748B), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Headline and summary are each limited to two lines, so long text does not change the
        // card's height beyond that.
        Text(text = article.headline, color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = article.summary, color = Color(0xFF475569), fontSize = 12.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
