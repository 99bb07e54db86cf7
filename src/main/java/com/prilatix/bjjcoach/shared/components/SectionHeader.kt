package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Section title on the left and, when both [actionTitle] and [onAction] are given, a tappable
 * action text on the right.
 */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionTitle: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = AppTypography.heading3, color = AppColors.textPrimary)
        if (actionTitle != null && onAction != null) {
            // clickable before padding, so the padded area is part of the tap target.
            Text(
                text = actionTitle,
                modifier = Modifier
                    .clickable(onClick = onAction)
                    .padding(horizontal = AppSpacing.small, vertical = AppSpacing.extraSmall),
                style = AppTypography.bodyMedium,
                color = AppColors.primaryBlue,
            )
        }
    }
}

/**
 * One line of a recent-activity list: a tinted icon badge, title and subtitle, and the time on
 * the right.
 */
@Composable
fun RecentActivityRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    time: String,
    modifier: Modifier = Modifier,
    color: Color = AppColors.primaryBlue,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip before background so the 12% tint is drawn inside the rounded shape.
        Box(
            modifier = Modifier
                .size(AppSpacing.iconLarge)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                .background(color.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(AppSpacing.iconSmall),
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            Text(subtitle, style = AppTypography.footnote, color = AppColors.textSecondary)
        }
        Text(time, style = AppTypography.caption, color = AppColors.textTertiary)
    }
}
