/*
 * Draws a full-width top row with a profile button at the start and a settings button at the end,
 * pushed apart by SpaceBetween. Both buttons use one private helper that turns an icon into a
 * round, filled, tappable control, and clicks go straight to the caller's handlers.
 */
package com.prilatix.bjjcoach.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector

import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun AppTopBar(
    onProfileClick: () -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is chained first, so its settings apply before the full width and
    // screen padding added here.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.screenHorizontalPadding, vertical = AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        TopBarIconButton(icon = AppIcons.person, onClick = onProfileClick)
        TopBarIconButton(icon = AppIcons.settings, onClick = onSettingsClick)
    }
}

@Composable
private fun TopBarIconButton(icon: ImageVector, onClick: () -> Unit) {
    // Order matters: clip before background makes the fill round, and clickable before padding
    // makes the whole circle tappable while padding only insets the glyph.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier
            .size(AppSpacing.topBarIconSize)
            .clip(CircleShape)
            .background(AppColors.secondaryBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.small),
        tint = AppColors.textPrimary,
    )
}
