/*
 * Draws a pill-shaped track of text segments for options of any type and highlights the one equal
 * to the current selection. The caller owns the selection: a tap only calls onSelect, so the
 * highlight moves only once the caller passes a new selected value.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Segments are matched with ==, so duplicate options are all highlighted together, and an empty
 * list draws only the padded track.
 */
@Composable
fun <T> AppSegmentedControl(
    options: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(AppColors.tertiaryBackground)
            .padding(AppSpacing.extraSmall),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.Top,
    ) {
        options.forEach { option ->
            val isSelected = option == selected
            // Transparent lets the tertiary track colour show behind unselected segments.
            val targetBackground = if (isSelected) AppColors.background else Color.Transparent
            // Each segment animates its background as a colour fade when selection moves to or
            // from it.
            val background by animateColorAsState(
                targetValue = targetBackground,
                label = "segmentBackground",
            )
            val textColor = if (isSelected) AppColors.textPrimary else AppColors.textTertiary
            // The clip comes before the background and clickable, so the fill and tap ripple keep
            // the circle shape. Padding comes after clickable, so the whole padded area responds
            // to taps.
            Text(
                text = label(option),
                modifier = Modifier
                    .clip(CircleShape)
                    .background(background)
                    .clickable { onSelect(option) }
                    .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small),
                color = textColor,
                style = AppTypography.smallButton,
            )
        }
    }
}
