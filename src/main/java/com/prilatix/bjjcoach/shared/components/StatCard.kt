/*
 * Two composables render a numeric statistic inside an AppCard, taking every size, colour and text
 * style from the design-system tokens. StatCard stacks its content vertically: a label row with an
 * optional icon at the trailing end, then the value, then an optional caption. MetricCard is a
 * horizontal layout with an optional icon on the left and the title stacked above the value. Both
 * draw the icon the same way, tinted with `color` on a faint background of that same colour.
 */
package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * The accent `color` is used for the icon tint, for the icon background at low alpha, and for the
 * caption text. Label and value always use the fixed secondary and primary text colours.
 */
@Composable
fun StatCard(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    color: Color = AppColors.primaryBlue,
    caption: String? = null,
) {
    // fillMaxWidth is chained after the caller's modifier, so the card always spans the width its
    // parent allows.
    AppCard(
        modifier = modifier.fillMaxWidth(),
        padding = AppSpacing.standard,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween pushes the icon badge to the trailing edge. With no icon, the label
            // alone sits at the start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    style = AppTypography.statLabel,
                    color = AppColors.textSecondary,
                )
                if (icon != null) {
                    // The clip comes before the background so the fill takes the rounded shape. At
                    // alpha 0.12 the badge is a faint wash of the accent colour behind the icon,
                    // which is drawn in the full colour.
                    Box(
                        modifier = Modifier
                            .size(AppSpacing.iconLarge)
                            .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                            .background(color.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // With a null contentDescription the icon is decorative, and the label
                        // text carries the meaning.
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            tint = color,
                            modifier = Modifier.size(AppSpacing.iconSmall),
                        )
                    }
                }
            }
            Text(
                text = value,
                style = AppTypography.statValue,
                color = AppColors.textPrimary,
            )
            if (caption != null) {
                Text(
                    text = caption,
                    style = AppTypography.footnoteMedium,
                    color = color,
                )
            }
        }
    }
}

/**
 * Its parameters match StatCard except that `label` becomes `title` and there is no caption.
 */
@Composable
fun MetricCard(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    color: Color = AppColors.primaryBlue,
) {
    AppCard(
        modifier = modifier.fillMaxWidth(),
        padding = AppSpacing.medium,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When the icon is null, spacedBy adds no leading gap, so the text column starts at
            // the card's padding edge.
            if (icon != null) {
                Box(
                    modifier = Modifier
                        .size(AppSpacing.iconXLarge)
                        .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                        .background(color.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = color,
                        modifier = Modifier.size(AppSpacing.iconMedium),
                    )
                }
            }
            // weight(1f) gives the text column all the row width left after the icon and its gap.
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    style = AppTypography.footnote,
                    color = AppColors.textSecondary,
                )
                Text(
                    text = value,
                    style = AppTypography.bodyLargeBold,
                    color = AppColors.textPrimary,
                )
            }
        }
    }
}
