/*
 * Draws one tappable navigation row. The optional icon and subtitle are simply omitted when null,
 * so rows without them collapse instead of reserving space, and the text column takes all spare
 * width so the chevron always sits at the far end.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Tappable list row: optional icon in a tinted circle, title with optional subtitle, chevron.
 * [onClick] comes last so callers can pass it as a trailing lambda.
 */
@Composable
fun AppListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the vertical padding is part of the touch target and the
    // ripple.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon the circle is left out entirely, so the title starts at the row's start
        // edge instead of being indented.
        if (icon != null) {
            Box(
                modifier = Modifier
                    .size(AppSpacing.iconLarge)
                    .clip(CircleShape)
                    .background(AppColors.primaryBlue.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, tint = AppColors.primaryBlue, modifier = Modifier.size(AppSpacing.iconSmall))
            }
        }
        // weight(1f) gives the text all width left after the icon and chevron; the title has no
        // line limit, so a long one wraps rather than pushing the chevron off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            if (subtitle != null) {
                Text(subtitle, style = AppTypography.footnote, color = AppColors.textSecondary)
            }
        }
        Icon(AppIcons.chevronRight, contentDescription = null, tint = AppColors.textTertiary, modifier = Modifier.size(AppSpacing.iconSmall))
    }
}
