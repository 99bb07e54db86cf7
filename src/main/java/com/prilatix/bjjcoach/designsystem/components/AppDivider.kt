/*
 * Draws a full-width horizontal rule as a colored Spacer, using the theme divider color and token
 * height by default.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun AppDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors.divider,
    height: Dp = AppSpacing.dividerHeight,
) {
    // A Spacer has no content, so the background paints exactly the height-by-width strip, and any
    // padding in the caller's modifier narrows it.
    Spacer(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(color),
    )
}
