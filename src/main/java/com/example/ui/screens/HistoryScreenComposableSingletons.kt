/*
 * Holds ready-made composable lambdas that other history-screen code passes into row-shaped button
 * slots, dialog slots and menu-item slots. Each one draws an icon, a label, or an icon and a label
 * separated by a fixed spacer. The lambdas are stored as vals of a single object, so every caller
 * gets the same instance. Colors from AppTheme.colors are read only when a lambda runs during
 * composition, so they follow the theme in effect at that point. Some tints come straight from
 * imported colors instead and do not depend on AppTheme.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppTheme
import com.example.ui.theme.BadgeTextGreen
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.NeonGreen

/**
 * Being an internal object, it is initialized once and can only be reached from inside this
 * module; none of its vals hold mutable state.
 */
internal object HistoryScreenComposableSingletons {
  /**
   * The RowScope receiver means this and the other RowScope lambdas can run only where a row scope
   * is provided; the icon and text sit side by side with 6dp between them.
   */
  val homeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Home",
      modifier = Modifier.size(16.dp),
      tint = AppTheme.colors.textSecondary,
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "Home",
      color = AppTheme.colors.textSecondary,
      fontSize = 14.sp,
      fontWeight = FontWeight.Medium,
    )
  }

  /**
   * Uses the muted color so the hint text reads as lighter than entered text, which callers style
   * separately.
   */
  val searchPlaceholder: @Composable () -> Unit = {
    Text("Search title, creator, or platform...", color = AppTheme.colors.textMuted, fontSize = 14.sp)
  }

  /**
   * Both this icon and the placeholder use textMuted, so the empty search field looks uniformly
   * dimmed.
   */
  val searchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Search,
      contentDescription = "Search",
      modifier = Modifier.size(20.dp),
      tint = AppTheme.colors.textMuted,
    )
  }

  /**
   * Carries its own contentDescription because it has no visible label, unlike the decorative
   * icons elsewhere that use null.
   */
  val clearSearchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = "Clear",
      modifier = Modifier.size(18.dp),
      tint = AppTheme.colors.textSecondary,
    )
  }

  /**
   * The icon has no tint, so it takes the content color from the enclosing slot, while the text is
   * forced to white. The two can differ if the slot's content color is not white.
   */
  val deleteButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(4.dp))
    Text("Delete", color = Color.White, fontWeight = FontWeight.Bold)
  }

  /**
   * Uses the secondary color so it sits visually below the bold delete action.
   */
  val cancelDeleteLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = AppTheme.colors.textSecondary, fontWeight = FontWeight.Medium)
  }

  /**
   * A 26dp icon centered in a 48dp circle leaves an 11dp ring of 15%-alpha ErrorRed on each side
   * ((48 - 26) / 2 = 11). The clip comes before background so the tint fills only the circle.
   */
  val deleteFromDeviceIcon: @Composable () -> Unit = {
    Box(
      modifier = Modifier
        .size(48.dp)
        .clip(CircleShape)
        .background(ErrorRed.copy(alpha = 0.15f)),
      contentAlignment = Alignment.Center
    ) {
      // contentDescription is null because the dialog title beside it states the action.
      Icon(Icons.Filled.DeleteForever, contentDescription = null, modifier = Modifier.size(26.dp), tint = ErrorRed)
    }
  }

  /**
   * fillMaxWidth is needed for TextAlign.Center to have an effect. Without it, the Text wraps its
   * content and the text stays wherever the parent places that box.
   */
  val deleteFromDeviceTitle: @Composable () -> Unit = {
    Text(
      text = "Delete From Device?",
      modifier = Modifier.fillMaxWidth(),
      textAlign = TextAlign.Center,
      color = AppTheme.colors.textPrimary,
      fontSize = 18.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val renameDialogTitle: @Composable () -> Unit = {
    Text("Rename Download", color = AppTheme.colors.textPrimary, fontWeight = FontWeight.Bold)
  }

  /**
   * No color is given, so the text follows the content color supplied by the enclosing slot.
   */
  val saveRenameLabel: @Composable RowScope.() -> Unit = {
    Text("Save", fontWeight = FontWeight.Bold)
  }

  val cancelRenameLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = AppTheme.colors.textSecondary)
  }

  /**
   * Has no styling, so the hosting field controls its color and size.
   */
  val titleFieldLabel: @Composable () -> Unit = {
    Text("Title")
  }

  /**
   * Both the icon and the text inherit the slot's content color, so they always match each other.
   */
  val playOpenButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(4.dp))
    Text("Play / Open")
  }

  val closeSpecsLabel: @Composable RowScope.() -> Unit = {
    Text("Close", color = AppTheme.colors.textSecondary)
  }

  /**
   * CenterVertically lines up the 22dp icon with the text line's center instead of its top.
   */
  val mediaInspectorTitle: @Composable () -> Unit = {
    Row(
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(22.dp), tint = AppTheme.colors.primary)
      Spacer(modifier = Modifier.width(8.dp))
      Text("Media Inspector", color = AppTheme.colors.textPrimary, fontWeight = FontWeight.Bold)
    }
  }

  /**
   * Differs from copySourceIcon only in size (14dp here, 15dp there).
   */
  val copySpecIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(14.dp), tint = AppTheme.colors.primary)
  }

  /**
   * The Box adds no size of its own, so the 22dp icon determines its bounds and the caller
   * positions it.
   */
  val thumbnailPlayIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // The tint is a fixed literal rather than a theme color, so it stays the same under every
      // AppTheme.
      Icon(Icons.Filled.PlayArrow, contentDescription = "Play", modifier = Modifier.size(22.dp), tint = Color(0xFF021626))
    }
  }

  val dismissSavedBannerIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = "Dismiss", modifier = Modifier.size(16.dp), tint = AppTheme.colors.textSecondary)
  }

  /**
   * The icon takes the primary color while the 12sp text uses textPrimary, so only the icon
   * carries the accent.
   */
  val openInGalleryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.PhotoLibrary, contentDescription = null, modifier = Modifier.size(16.dp), tint = AppTheme.colors.primary)
    Spacer(modifier = Modifier.width(6.dp))
    Text("Open in Gallery", color = AppTheme.colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
  }

  /**
   * The icon and text both use primary, unlike homeButtonContent, which uses textSecondary at a
   * smaller size.
   */
  val downloadsBackButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", modifier = Modifier.size(20.dp), tint = AppTheme.colors.primary)
    Spacer(modifier = Modifier.width(6.dp))
    Text("Downloads", color = AppTheme.colors.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * The padding adds 12dp vertically, so with the 16dp icon the row is at least 28dp tall.
   */
  val savedToGalleryNotice: @Composable () -> Unit = {
    Row(
      modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The icon and text share one green.
      Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = BadgeTextGreen)
      Spacer(modifier = Modifier.width(6.dp))
      Text("Saved in Phone Gallery & Media Storage (VidNexo)", color = BadgeTextGreen, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
  }

  /**
   * Like playOpenButtonContent, it sets no color, so it follows whatever content color its slot
   * provides.
   */
  val openGalleryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.OpenInNew, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Open Gallery", fontSize = 13.sp, fontWeight = FontWeight.Bold)
  }

  val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Share, contentDescription = null, modifier = Modifier.size(16.dp), tint = AppTheme.colors.textPrimary)
    Spacer(modifier = Modifier.width(6.dp))
    Text("Share", color = AppTheme.colors.textPrimary, fontSize = 13.sp)
  }

  /**
   * Has a contentDescription because, like the other icon-only controls here, it has no text
   * beside it.
   */
  val moreMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, contentDescription = "More", modifier = Modifier.size(19.dp), tint = AppTheme.colors.textMuted)
  }

  val saveToGalleryMenuText: @Composable () -> Unit = {
    Text("Save to Phone Gallery", color = AppTheme.colors.textPrimary, fontSize = 13.sp)
  }

  /**
   * No size is set, so this and the other menu icons below draw at Icon's default size rather than
   * the explicit sizes used above.
   */
  val saveToGalleryMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.PhotoLibrary, contentDescription = null, tint = AppTheme.colors.primary)
  }

  val openInGalleryMenuText: @Composable () -> Unit = {
    Text("Open in Phone Gallery", color = AppTheme.colors.textPrimary, fontSize = 13.sp)
  }

  /**
   * Uses NeonGreen directly instead of AppTheme.colors.primary, so this menu entry does not follow
   * theme changes to primary.
   */
  val openInGalleryMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.OpenInNew, contentDescription = null, tint = NeonGreen)
  }

  val viewSpecsMenuText: @Composable () -> Unit = {
    Text("View Media Specs", color = AppTheme.colors.textPrimary, fontSize = 13.sp)
  }

  val viewSpecsMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Info, contentDescription = null, tint = AppTheme.colors.primary)
  }

  val renameMenuText: @Composable () -> Unit = {
    Text("Rename Title", color = AppTheme.colors.textPrimary, fontSize = 13.sp)
  }

  val renameMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Edit, contentDescription = null, tint = AppTheme.colors.primary)
  }

  /**
   * This label and deleteMenuIcon share one red to mark the destructive entry. Keep them in
   * step.
   */
  val deleteMenuText: @Composable () -> Unit = {
    Text("Delete", color = ErrorRed, fontSize = 13.sp)
  }

  /**
   * The outlined delete icon is used here, while the filled Delete icon appears on the dialog's
   * confirm button.
   */
  val deleteMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.DeleteOutline, contentDescription = null, tint = ErrorRed)
  }

  /**
   * Carries a "Copy" description because it stands alone as a tap target without a text label.
   */
  val copySourceIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(15.dp), tint = AppTheme.colors.primary)
  }
}
