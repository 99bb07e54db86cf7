/*
 * Draws a one-line pill badge. The style selects one theme colour, used at full strength for the
 * text and at 12% alpha for the capsule fill, so each style differs only by that single lookup.
 * The caller's modifier comes before the clip and tint, so padding a caller adds sits outside the
 * pill.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

enum class AppBadgeStyle { Info, Success, Error, Neutral }

/**
 * Small capsule with text in the style's colour on a light tint of it. With a [label] it reads
 * "value label", e.g. "3 Members".
 */
@Composable
fun AppBadge(
    text: String,
    modifier: Modifier = Modifier,
    label: String? = null,
    style: AppBadgeStyle = AppBadgeStyle.Neutral,
) {
    val color = when (style) {
        AppBadgeStyle.Info -> AppColors.infoBlue
        AppBadgeStyle.Success -> AppColors.successGreen
        AppBadgeStyle.Error -> AppColors.errorRed
        AppBadgeStyle.Neutral -> AppColors.textSecondary
    }
    // Only a null label is left out; an empty label still adds a trailing space, e.g. text "3"
    // with label "" gives "3 ".
    Text(
        text = if (label != null) "$text $label" else text,
        style = AppTypography.pillText,
        color = color,
        maxLines = 1,
        modifier = modifier
            .clip(CircleShape)
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = AppSpacing.small, vertical = AppSpacing.extraSmall),
    )
}
