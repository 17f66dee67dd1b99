/*
 * Holds the home screen's fixed bits of composable UI (icons, labels, status pills, placeholders
 * and button contents) as lambdas built once and kept in fields of one object, so every
 * composition reuses the same instance. Lambdas with no receiver are wrapped with
 * composableLambdaInstance and typed as a Function2 of Composer and Int. Lambdas written against
 * RowScope or BoxScope go through piece and are typed as a Function3 with the scope first. Each
 * field is a mutable JvmField, and each ...ReadOnly getter reads its field on every call, so
 * assigning a field changes what both return from then on. Theme colors are read inside the
 * lambdas when they compose, not when the object is created.
 */
@file:Suppress("SpellCheckingInspection")

package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppTheme
import com.example.ui.theme.NeonGreen

// A composable lambda with a scope parameter is already a ComposableLambda; wrapping it again in
// composableLambdaInstance breaks it, because the wrapper's cast checks the arity and a
// ComposableLambda reports two. It is handed on as is through HomeScreenUi.kt's erased cast `piece`.

object HomeScreenComposableSingletons {
  /**
   * The integer is the key the runtime uses for this lambda, and every composableLambdaInstance
   * call in this object passes a different one; false is the tracked flag. Assigning a new lambda
   * here changes the icon for every later reader, settingsIconReadOnly included.
   */
  @JvmField
  var settingsIcon: Function2<Composer, Int, Any?> =
      composableLambdaInstance(937639404, false, @Composable {
    Icon(
        imageVector = Icons.Default.Settings, contentDescription = "Settings", modifier =
        Modifier.size(22.dp), tint = AppTheme.colors.textPrimary
    )
  })

  /**
   * Read-only accessor that returns the same shared instance as the field above.
   */
  val settingsIconReadOnly: Function2<Composer, Int, Any?>
    get() = settingsIcon

  /**
   * The row has 12 dp side padding, then an 8 dp dot and an 8 dp gap, so the bold label starts 28
   * dp from the pill's left edge (12 + 8 + 8).
   */
  @JvmField
  var engineStatusPill: Function2<Composer, Int, Any?> =
      composableLambdaInstance(1159079790, false, @Composable {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // clip comes before background so the green fill is drawn inside the circle; in the other
      // order the full 8 dp square would be painted.
      Box(
          modifier = Modifier
              .size(8.dp)
              .clip(CircleShape)
              .background(color = NeonGreen)
      )
      Spacer(modifier = Modifier.width(8.dp))
      Text(
          text = "VidNexo Engine Active", color = AppTheme.colors.textPrimary, fontSize =
          12.sp, fontWeight = FontWeight.Bold
      )
    }
  })

  val engineStatusPillReadOnly: Function2<Composer, Int, Any?>
    get() = engineStatusPill

  /**
   * Laid out like the engine pill but with 14 dp side padding, so its text starts 30 dp in (14 + 8
   * + 8), in the secondary color and medium weight.
   */
  @JvmField
  var serverPill: Function2<Composer, Int, Any?> =
      composableLambdaInstance(-1796428270, false, @Composable {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      Box(
          modifier = Modifier
              .size(8.dp)
              .clip(CircleShape)
              .background(color = NeonGreen)
      )
      Spacer(modifier = Modifier.width(8.dp))
      // One line with ellipsis keeps the pill a single line tall: a host name wider than the space
      // is cut and ends in an ellipsis instead of wrapping.
      Text(
          text = "cdn.mediahost.example", color = AppTheme.colors.textSecondary,
          fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis
      )
    }
  })

  val serverPillReadOnly: Function2<Composer, Int, Any?>
    get() = serverPill

  /**
   * The padding sits inside the label itself, so the text keeps 10 dp clear at the sides and 4 dp
   * at top and bottom whatever shape hosts it.
   */
  @JvmField
  var autoFillLabel: Function2<Composer, Int, Any?> =
      composableLambdaInstance(612781675, false, @Composable {
    Text(
        text = "Auto-Fill", modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold
    )
  })

  val autoFillLabelReadOnly: Function2<Composer, Int, Any?>
    get() = autoFillLabel

  /**
   * Muted 14 sp hint with no modifier, so where it sits is left to the field that shows it.
   */
  @JvmField
  var urlPlaceholder: Function2<Composer, Int, Any?> =
      composableLambdaInstance(1927036940, false, @Composable {
    Text(text = "https://...", color = AppTheme.colors.textMuted, fontSize = 14.sp)
  })

  val urlPlaceholderReadOnly: Function2<Composer, Int, Any?>
    get() = urlPlaceholder

  /**
   * The three Close icons in this object differ only in size (20, 16 and 16 dp) and description;
   * the description is what accessibility services announce, so each one names its own action.
   */
  @JvmField
  var clearUrlIcon: Function2<Composer, Int, Any?> =
      composableLambdaInstance(-283503354, false, @Composable {
    Icon(
        imageVector = Icons.Default.Close, contentDescription = "Clear URL", modifier =
        Modifier.size(20.dp), tint = AppTheme.colors.textSecondary
    )
  })

  val clearUrlIconReadOnly: Function2<Composer, Int, Any?>
    get() = clearUrlIcon

  @JvmField
  var dismissDownloadIcon: Function2<Composer, Int, Any?> =
      composableLambdaInstance(-1477055528, false, @Composable {
    Icon(
        imageVector = Icons.Default.Close, contentDescription = "Dismiss", modifier =
        Modifier.size(16.dp), tint = AppTheme.colors.textSecondary
    )
  })

  val dismissDownloadIconReadOnly: Function2<Composer, Int, Any?>
    get() = dismissDownloadIcon

  /**
   * Scope lambda: the RowScope argument comes first and is ignored, then Composer and Int, which
   * matches the Function3 type. The icon has a null description because the Text beside it already
   * names the button. The width runs 18 dp icon, 6 dp gap, then text.
   */
  @JvmField
  var pasteButtonContent: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Icon(
        imageVector = Icons.Default.ContentPaste, contentDescription = null, modifier =
        Modifier.size(size = 18.dp), tint = AppTheme.colors.textPrimary
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Paste", color = AppTheme.colors.textPrimary, fontWeight = FontWeight.SemiBold)
  })

  val pasteButtonContentReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = pasteButtonContent

  /**
   * Same icon, gap and text pattern as the paste content but smaller (16 dp icon, 4 dp gap, 12 sp
   * text), with both parts tinted white.
   */
  @JvmField
  var playNowButtonContent: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Icon(
        imageVector = Icons.Default.PlayArrow, contentDescription = null, modifier =
        Modifier.size(size = 16.dp), tint = Color.White
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "Play Now", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold
    )
  })

  val playNowButtonContentReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = playNowButtonContent

  /**
   * No color is passed, so the Text uses the content color provided by whatever composable hosts
   * it.
   */
  @JvmField
  var dismissErrorLabel: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Text(text = "Dismiss", fontSize = 12.sp)
  })

  val dismissErrorLabelReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = dismissErrorLabel

  /**
   * Like the dismiss label except for bold weight, which sets this action apart when the two are
   * shown together.
   */
  @JvmField
  var retryLabel: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Text(text = "Retry", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  })

  val retryLabelReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = retryLabel

  @JvmField
  var viewAllLabel: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Text(
        text = "View All", color = AppTheme.colors.primary, fontSize = 12.5.sp, fontWeight =
        FontWeight.Bold
    )
  })

  val viewAllLabelReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = viewAllLabel

  /**
   * Here the text comes before the icon, the reverse of the paste and play contents, so the arrow
   * trails the label. The auto-mirrored icon flips in right-to-left layouts.
   */
  @JvmField
  var openBotButtonContent: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Text(
        text = "Open bot", color = AppTheme.colors.primary, fontSize = 12.sp, fontWeight =
        FontWeight.SemiBold
    )
    Spacer(modifier = Modifier.width(4.dp))
    Icon(
        imageVector = Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null, modifier =
        Modifier.size(size = 13.dp), tint = AppTheme.colors.primary
    )
  })

  val openBotButtonContentReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = openBotButtonContent

  /**
   * Used as the badge inside engineStatusCard. The cast there works because a no-argument
   * composable lambda is called with a Composer and an Int, the same shape as this Function2. The
   * card reads this field each time it composes, so reassigning it changes the badge as well.
   */
  @JvmField
  var readyBadgeLabel: Function2<Composer, Int, Any?> =
      composableLambdaInstance(394775462, false, @Composable {
    Text(
        text = "4K 60fps Ready", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = NeonGreen, fontSize = 10.5.sp, fontWeight = FontWeight.Bold
    )
  })

  /**
   * Box-scoped content whose outer row fills the width. SpaceBetween pushes the dot and text group
   * to the start edge and the badge to the end edge, with any spare width between them. The badge
   * surface uses the same green at 15% alpha for its fill and 30% for its 1 dp border.
   */
  @JvmField
  var engineStatusCard: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: BoxScope ->
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // Grouping the dot, gap and column in one inner row makes them a single child under
      // SpaceBetween, so they stay together at the start.
      Row(horizontalArrangement = Arrangement.Start, verticalAlignment =
          Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(color = NeonGreen)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Stacks the 12.5 sp title over the 10.5 sp stats line, both aligned to the start.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment =
            Alignment.Start) {
          Text(
              text = "VidNexo Turbo Engine 4.8", color = AppTheme.colors.textPrimary, fontSize
              = 12.5.sp, fontWeight = FontWeight.Bold
          )
          Text(
              text = "99.8% Server Uptime • ~3.2s Fast Extraction", color =
              AppTheme.colors.textSecondary, fontSize = 10.5.sp
          )
        }
      }
      // The badge content is the shared "4K 60fps Ready" singleton
      @Suppress("UNCHECKED_CAST")
      Surface(shape = RoundedCornerShape(8.dp), color =
          NeonGreen.copy(alpha = 0.15f), border = BorderStroke(1.dp,
          NeonGreen.copy(alpha = 0.3f)),
          content = (readyBadgeLabel as @Composable () -> Unit))
    }
  })

  val engineStatusCardReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = engineStatusCard

  /**
   * The 18 dp muted icon matches the muted placeholder below, so the empty search field reads as
   * one hint.
   */
  @JvmField
  var platformSearchIcon: Function2<Composer, Int, Any?> =
      composableLambdaInstance(-1224044555, false, @Composable {
    Icon(
        imageVector = Icons.Default.Search, contentDescription = "Search", modifier =
        Modifier.size(18.dp), tint = AppTheme.colors.textMuted
    )
  })

  val platformSearchIconReadOnly: Function2<Composer, Int, Any?>
    get() = platformSearchIcon

  /**
   * 13 sp placeholder, one step smaller than the 14 sp URL hint.
   */
  @JvmField
  var platformSearchPlaceholder: Function2<Composer, Int, Any?> =
      composableLambdaInstance(1126950836, false, @Composable {
    Text(
        text = "Search platforms...", color = AppTheme.colors.textMuted, fontSize = 13.sp
    )
  })

  val platformSearchPlaceholderReadOnly: Function2<Composer, Int, Any?>
    get() = platformSearchPlaceholder

  /**
   * At 16 dp it matches dismissDownloadIcon in size but announces "Clear".
   */
  @JvmField
  var clearPlatformSearchIcon: Function2<Composer, Int, Any?> =
      composableLambdaInstance(-1405831122, false, @Composable {
    Icon(
        imageVector = Icons.Default.Close, contentDescription = "Clear", modifier =
        Modifier.size(16.dp), tint = AppTheme.colors.textSecondary
    )
  })

  val clearPlatformSearchIconReadOnly: Function2<Composer, Int, Any?>
    get() = clearPlatformSearchIcon

  /**
   * Row-scoped like the other button labels; the primary color and bold weight match the "View
   * All" label.
   */
  @JvmField
  var showAllPlatformsLabel: Function3<Any?, Composer, Int, Any?> =
      piece(@Composable { _: RowScope ->
    Text(
        text = "Show All Platforms", color = AppTheme.colors.primary, fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
  })

  val showAllPlatformsLabelReadOnly: Function3<Any?, Composer, Int, Any?>
    get() = showAllPlatformsLabel
}
