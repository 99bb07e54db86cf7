/*
 * Wraps the caller's content in a Column drawn as a rounded card, using one corner radius for both
 * the shadow and the clip so they match. The caller's modifier comes first, so any size or outer
 * padding it sets lies outside the shadow. Padding is applied last, so it insets the content
 * without shrinking the card background.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.designsystem.tokens.appShadow

/**
 * Base card container.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,

    /**
     * Optional card padding. Defaults to AppSpacing.standard.
     */
    padding: Dp = AppSpacing.standard,

    /**
     * Corner radius in dp.
     */
    cornerRadius: Dp = AppSpacing.cornerRadiusMedium,
    content: @Composable () -> Unit
) {
    // Shadow, clip to the rounded shape, card background, then inner padding
    Column(
        modifier = modifier
            .appShadow(
            shadow = AppShadows.card,
            shape = RoundedCornerShape(cornerRadius),
        ).clip(RoundedCornerShape(cornerRadius))
            .background(AppColors.cardBackground)
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The content is a plain composable lambda rather than a ColumnScope receiver, so it
        // cannot call Column-only modifiers such as weight directly. Its top-level children still
        // stack vertically from the top-start corner.
        content()
    }
}
