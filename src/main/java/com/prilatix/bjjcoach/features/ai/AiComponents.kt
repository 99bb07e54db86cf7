package com.prilatix.bjjcoach.features.ai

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Pill-shaped entry bar with the "AI" brand mark and a placeholder prompt.
 */
@Composable
fun AICompactBar(
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.extraSmall),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AIFloatingButton()
        Text("Ask AI…", style = AppTypography.bodyMedium, color = AppColors.textTertiary)
    }
}

/**
 * Round dark "AI" button, the same look as the AI circle on the contextual action bar.
 */
@Composable
fun AIFloatingButton(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(AppSpacing.aiButtonSize)
            .clip(CircleShape)
            .background(AppColors.aiButtonDark),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = "AI", style = AppTypography.aiBrandLabel, color = AppColors.aiButtonDarkText)
    }
}

/**
 * Confirmation pill shown after the assistant performed an action: a check icon, the [title] and
 * an optional [subtitle], and an Undo button when [onUndo] is given.
 */
@Composable
fun AIActionToast(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    onUndo: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.cardBackground)
            .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = AppIcons.check,
            contentDescription = null,
            tint = AppColors.successGreen,
            modifier = Modifier.size(AppSpacing.iconSmall),
        )
        Column {
            Text(title, style = AppTypography.bodyLargeMedium, color = AppColors.textPrimary)
            if (subtitle != null) {
                Text(subtitle, style = AppTypography.caption1, color = AppColors.textSecondary)
            }
        }
        if (onUndo != null) {
            Text(
                "Undo",
                style = AppTypography.bodyLargeMedium,
                color = AppColors.primaryBlue,
                modifier = Modifier.clickable(onClick = onUndo).padding(start = AppSpacing.small),
            )
        }
    }
}
