/*
 * Draws a short text label as a pill whose look depends on selection: a selected tag is filled
 * with the given color and uses on-brand text, while an unselected one is outlined in that color
 * and its text uses the same color.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun TagView(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = AppColors.primaryBlue,
    selected: Boolean = false,
) {
    val shape = CircleShape
    val textColor = if (selected) AppColors.textOnBrand else color
    // Modifier order matters: clip comes before the fill so the background keeps the circle shape,
    // and padding comes last so the space sits inside the fill or outline.
    Text(
        text = text,
        style = AppTypography.pillText,
        color = textColor,
        modifier = modifier
            .clip(shape)
            .then(
                if (selected) Modifier.background(color)
                else Modifier.border(AppSpacing.borderWidth, color, shape),
            )
            .padding(
                horizontal = AppSpacing.medium,
                vertical = AppSpacing.chipVerticalPadding,
            ),
    )
}
