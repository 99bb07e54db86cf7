/*
 * Draws one rounded, full-width settings row with a fixed-width leading icon, a label that fills
 * the spare width, an optional trailing value and at most one trailing marker. The row is tappable
 * only when a handler is given, and which marker shows depends on checked, showChevron and value
 * together.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun SettingsRow(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    value: String? = null,
    checked: Boolean = false,
    showChevron: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(AppSpacing.cornerRadiusXXLarge)
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the rounded shape. A null onClick leaves the row with no click handling or ripple.
    val baseModifier = modifier
        .fillMaxWidth()
        .clip(shape)
        .background(AppColors.secondaryBackground)
        .let { withBackground ->
            if (onClick != null) {
                withBackground.clickable(onClick = onClick)
            } else {
                withBackground
            }
        }

    // The 52 dp minimum height is set before the padding, so a one-line label still gets a
    // full-height row. spacedBy adds AppSpacing.medium only between children that are shown, so a
    // missing value or marker leaves no extra gap.
    Row(
        modifier = baseModifier
            .defaultMinSize(minHeight = 52.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 24 dp box keeps labels lined up across rows whose icons differ in width.
        Box(
            modifier = Modifier.width(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = AppColors.textTertiary,
                modifier = Modifier.size(AppSpacing.iconSmall),
            )
        }

        // weight(1f) makes the label take the leftover width, which pushes the value and marker to
        // the right edge.
        Text(
            text = label,
            style = AppTypography.bodyLargeRegular,
            color = AppColors.textPrimary,
            modifier = Modifier.weight(1f),
        )

        if (value != null) {
            Text(
                text = value,
                style = AppTypography.bodyLargeRegular,
                color = AppColors.textTertiary,
            )
        }

        when {
            // Checked takes priority: with checked=true and value="Blue", the row shows "Blue" and
            // then the check.
            checked -> Icon(
                imageVector = AppIcons.check,
                contentDescription = null,
                tint = AppColors.successGreen,
                modifier = Modifier.size(AppSpacing.iconSmall),
            )
            // The chevron shows only when checked is false, showChevron is true and value is null,
            // so a row with a value never gets one.
            showChevron && value == null -> Icon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                tint = AppColors.textTertiary,
                modifier = Modifier.size(14.dp),
            )
        }
    }
}
