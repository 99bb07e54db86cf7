package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Shows [content] with a small "Preview" pill at the bottom centre of the screen area (the box
 * fills it, however short the content), [bottomPadding] above the bottom edge, telling the user
 * that the screen shows sample data.
 *
 * The pill has no click handling, so taps on it reach the content underneath.
 */
@Composable
fun PreviewPillOverlay(
    modifier: Modifier = Modifier,
    bottomPadding: Dp = AppSpacing.standard,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier.fillMaxSize()) {
        content()
        // Background before padding, so the padding lies inside the pill.
        Text(
            text = "Preview · sample data",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = bottomPadding)
                .background(AppColors.textPrimary, RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .padding(horizontal = AppSpacing.medium, vertical = AppSpacing.chipVerticalPadding),
            style = AppTypography.pillText,
            color = AppColors.textInverse,
        )
    }
}
