/*
 * Renders a clickable circle of the given size with a small, tinted icon centered inside. The
 * style picks the circle's fill. Clipping happens before background and clickable, so both the
 * fill and the touch ripple stay inside the circle. The icon keeps the small icon size whatever
 * button size is passed.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Reusable circular icon button.
 *
 * Bundles:
 * - circular clip
 * - background circle
 * - small icon size
 * - icon tint
 */
@Composable
fun AppIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    size: Dp = AppSpacing.aiButtonSize,
    style: AppIconButtonStyle = AppIconButtonStyle.Filled,
    iconTint: Color = AppColors.textPrimary,
    containerColor: Color = AppColors.cardBackground,
) {
    // This when has no else branch, so adding a value to AppIconButtonStyle stops this from
    // compiling until a branch is added here.
    val bg: Color = when (style) {
        AppIconButtonStyle.Filled -> containerColor
        // Subtle and Ghost ignore containerColor, so only Filled honors a caller's container
        // color.
        AppIconButtonStyle.Subtle -> AppColors.tertiaryBackground
        // The fill is invisible, but the whole circle stays clickable.
        AppIconButtonStyle.Ghost -> Color.Transparent
    }

    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The contentDescription is the button's only text, so passing null leaves it unlabeled
        // for accessibility services.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = iconTint
        )
    }
}
