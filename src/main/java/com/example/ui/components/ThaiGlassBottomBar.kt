/*
 * Draws a floating bottom navigation bar with two tabs, or three when isBrowserTabEnabled is true.
 * A highlight capsule slides to the selected tab's slot, and each tab is a tappable icon and label
 * that reports taps through onTabSelected. The bar keeps no selection of its own. The currentTab
 * passed in by the caller sets currentIndex, which drives both the capsule's offset and each tab's
 * styling. A tap only invokes the callback, so the highlight moves only after the caller passes
 * the new tab back in.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.screens.AppTab
import com.example.ui.theme.AppTheme

@Composable
fun ThaiGlassBottomBar(
    currentTab: AppTab,
    onTabSelected: (AppTab) -> Unit,
    isBrowserTabEnabled: Boolean,
    modifier: Modifier = Modifier
) {
    val isDark = AppTheme.isDark
    // The list is keyed on the flag, so it is rebuilt only when Browser is turned on or off, not
    // on every recomposition. Both branches keep Home first and Downloads last.
    val tabs = remember(isBrowserTabEnabled) {
        if (isBrowserTabEnabled) {
            listOf(
                NavigationTabItem(AppTab.HOME, "Home", Icons.Filled.Home, Icons.Outlined.Home, "nav_tab_home"),
                NavigationTabItem(AppTab.BROWSER, "Browser", Icons.Filled.Language, Icons.Outlined.Language, "nav_tab_browser"),
                NavigationTabItem(AppTab.DOWNLOADS, "Downloads", Icons.Filled.Folder, Icons.Outlined.Folder, "nav_tab_downloads")
            )
        } else {
            listOf(
                NavigationTabItem(AppTab.HOME, "Home", Icons.Filled.Home, Icons.Outlined.Home, "nav_tab_home"),
                NavigationTabItem(AppTab.DOWNLOADS, "Downloads", Icons.Filled.Folder, Icons.Outlined.Folder, "nav_tab_downloads")
            )
        }
    }

    // Both lists are non-empty, so tabsCount is 2 or 3 and the division by it below never divides
    // by zero.
    val tabsCount = tabs.size
    // If currentTab is not in the list, indexOfFirst returns -1 and this clamps it to 0. For
    // example, BROWSER while Browser is disabled gives index 0, so the capsule and the selected
    // styling fall on Home, and no callback fires to report it.
    val currentIndex = tabs.indexOfFirst { it.tab == currentTab }.coerceAtLeast(0)

    // The outer Box sits above the system navigation bar inset and adds outer margins. The testTag
    // gives tests a handle on the whole bar.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 22.dp, vertical = 8.dp)
            .testTag("bottom_navigation_bar"),
        contentAlignment = Alignment.Center
    ) {
        // The card is fixed at 62dp high with 32dp corners. The capsule and the tab row below are
        // both laid out inside it.
        ThaiGlassCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp),
            shape = RoundedCornerShape(32.dp),
            borderWidth = 1.2.dp
        ) {
            // BoxWithConstraints exposes the card's width after this 4dp horizontal padding. That
            // width is split into equal slots, one per tab, for the capsule.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 4.dp, vertical = 3.dp)
            ) {
                // Each slot takes an equal share of the width. For example, a 300dp inner width
                // with 3 tabs gives itemWidth 100dp, and currentIndex 2 then targets an offset of
                // 200dp. The Row below gives each tab weight(1f), so the tabs line up with these
                // slots.
                val itemWidth = maxWidth / tabsCount
                
                // On the first composition the animated value starts at its target. After that,
                // each change of currentIndex or of width springs the offset from its current
                // value to the new slot rather than jumping.
                val animatedOffsetX by animateDpAsState(
                    targetValue = itemWidth * currentIndex,
                    animationSpec = spring(
                        dampingRatio = 0.78f,
                        stiffness = 400f
                    ),
                    label = "thai_glass_sliding_indicator"
                )

                // Inner glassy overlay capsule sliding indicator
                val innerCapsuleGradient = if (isDark) {
                    // The capsule fill uses a different gradient for dark and light themes. It is
                    // recomputed on every recomposition of this scope.
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0x5538BDF8),
                            Color(0x3500E5FF),
                            Color(0x406366F1),
                            Color(0x250284C7)
                        )
                    )
                } else {
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0x500284C7),
                            Color(0x3538BDF8),
                            Color(0x30BAE6FD),
                            Color(0x4000B4D8)
                        )
                    )
                }

                // The light-theme border gradient has three stops, against four for the dark one.
                val innerCapsuleBorder = if (isDark) {
                    Brush.linearGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.6f),
                            Color(0xFF38BDF8).copy(alpha = 0.65f),
                            Color.White.copy(alpha = 0.25f),
                            Color(0xFF00E5FF).copy(alpha = 0.45f)
                        )
                    )
                } else {
                    Brush.linearGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.9f),
                            Color(0xFF0284C7).copy(alpha = 0.55f),
                            Color.White.copy(alpha = 0.45f)
                        )
                    )
                }

                // The capsule is placed before the Row, so it is drawn beneath the tab buttons and
                // never receives their taps. The padding after width insets it inside its slot.
                // The shadow comes before clip so the shadow is not cut off, and border follows
                // background so the outline is drawn over the fill.
                Box(
                    modifier = Modifier
                        .offset(x = animatedOffsetX)
                        .width(itemWidth)
                        .fillMaxHeight()
                        .padding(horizontal = 3.dp, vertical = 2.dp)
                        .shadow(
                            elevation = 6.dp,
                            shape = RoundedCornerShape(26.dp),
                            spotColor = if (isDark) Color(0xFF00E5FF).copy(alpha = 0.4f) else Color(0xFF0284C7).copy(alpha = 0.3f),
                            ambientColor = if (isDark) Color(0xFF38BDF8).copy(alpha = 0.3f) else Color(0xFF0284C7).copy(alpha = 0.2f)
                        )
                        .clip(RoundedCornerShape(26.dp))
                        .background(innerCapsuleGradient)
                        .border(
                            BorderStroke(1.dp, innerCapsuleBorder),
                            RoundedCornerShape(26.dp)
                        )
                        .testTag("thai_glass_slider_indicator")
                )

                // Navigation Icon containers
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each tab is laid out in list order, and isSelected compares its position
                    // with currentIndex, not the tab value itself.
                    tabs.forEachIndexed { index, item ->
                        val isSelected = index == currentIndex
                        
                        // The icon springs to 1.15 times its size when selected and back to 1 when
                        // not. This uses its own spring settings, separate from the capsule's.
                        val scale by animateFloatAsState(
                            targetValue = if (isSelected) 1.15f else 1f,
                            animationSpec = spring(
                                dampingRatio = 0.7f,
                                stiffness = 400f
                            ),
                            label = "tab_icon_scale"
                        )

                        // With indication set to null, a tap shows no ripple. The sliding capsule
                        // and the icon scaling are the only visual feedback.
                        val interactionSource = remember { MutableInteractionSource() }

                        // The whole slot height is the tap target, not just the icon. The click
                        // passes this item's tab to the caller, which decides whether to change
                        // currentTab.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = { onTabSelected(item.tab) }
                                )
                                .testTag(item.testTag),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The selected tab shows the filled icon and the others show the
                                // outlined one. The label is also the icon's content description.
                                val selectedIcon = if (isSelected) item.filledIcon else item.outlinedIcon
                                // The selected tint depends on the theme. Unselected icons use the
                                // theme's secondary text color at 75% alpha.
                                val iconTint = if (isSelected) {
                                    if (isDark) Color(0xFF00E5FF) else Color(0xFF0284C7)
                                } else {
                                    AppTheme.colors.textSecondary.copy(alpha = 0.75f)
                                }

                                Icon(
                                    imageVector = selectedIcon,
                                    contentDescription = item.title,
                                    tint = iconTint,
                                    modifier = Modifier
                                        .size(22.dp)
                                        .scale(scale)
                                )

                                // A 2dp gap separates the icon from its label.
                                Spacer(modifier = Modifier.height(2.dp))

                                // The selected label uses its own theme-dependent color.
                                // Unselected labels share the icon's dimmed secondary color, so
                                // the two stay matched.
                                val labelTint = if (isSelected) {
                                    if (isDark) Color.White else Color(0xFF0F172A)
                                } else {
                                    AppTheme.colors.textSecondary.copy(alpha = 0.75f)
                                }
                                
                                // Weight also marks selection: bold for the current tab, medium
                                // for the rest.
                                Text(
                                    text = item.title,
                                    color = labelTint,
                                    fontSize = 11.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
