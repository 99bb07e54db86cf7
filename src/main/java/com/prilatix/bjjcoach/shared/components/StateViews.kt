package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign

import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

// Loading, error, empty and coming-soon views. They sit in screens, inside scrolling sheets and in
// LazyColumn items, so none of them scrolls and fillMaxSize only fills where the height is bounded.

/**
 * Centred spinner with an optional caption below it.
 */
@Composable
fun LoadingView(
    modifier: Modifier = Modifier,
    message: String? = null,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(AppSpacing.large),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = AppColors.primaryBlue)
        if (message != null) {
            Text(message, style = AppTypography.footnote, color = AppColors.textSecondary)
        }
    }
}

/**
 * A failed load: warning icon, [title], optional [message], and a button labelled [actionLabel]
 * when [onRetry] is given. Sheets pass "Close" and their dismiss action.
 */
@Composable
fun ErrorView(
    title: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    actionLabel: String = "Try again",
    onRetry: (() -> Unit)? = null,
) {
    StateMessage(
        icon = AppIcons.warning,
        tint = AppColors.errorRed,
        title = title,
        message = message,
        modifier = modifier,
    ) {
        if (onRetry != null) {
            AppButton(title = actionLabel, onClick = onRetry, style = AppButtonStyle.Secondary)
        }
    }
}

/**
 * Nothing to show yet: optional [icon], [title], optional [message], and an action button when
 * both [actionTitle] and [onAction] are given.
 */
@Composable
fun EmptyStateView(
    title: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    icon: ImageVector? = null,
    actionTitle: String? = null,
    onAction: (() -> Unit)? = null,
) {
    StateMessage(
        icon = icon,
        tint = AppColors.textTertiary,
        title = title,
        message = message,
        modifier = modifier,
    ) {
        if (actionTitle != null && onAction != null) {
            AppButton(title = actionTitle, onClick = onAction)
        }
    }
}

/**
 * Placeholder for a part of the app that is not built yet.
 */
@Composable
fun ComingSoonView(
    title: String,
    modifier: Modifier = Modifier,
) {
    StateMessage(
        icon = null,
        tint = AppColors.textTertiary,
        title = title,
        message = "Coming soon",
        modifier = modifier,
    ) {}
}

/**
 * Shared layout of the error, empty and coming-soon views: a tinted icon circle, the title, the
 * message, then the caller's action, all centred.
 */
@Composable
private fun StateMessage(
    icon: ImageVector?,
    tint: Color,
    title: String,
    message: String?,
    modifier: Modifier,
    action: @Composable () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(AppSpacing.large),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) {
            // Clip before background so the 12% tint is a circle.
            Box(
                modifier = Modifier
                    .size(AppSpacing.iconXLarge)
                    .clip(CircleShape)
                    .background(tint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = tint,
                    modifier = Modifier.size(AppSpacing.iconMedium),
                )
            }
        }
        Text(
            text = title,
            style = AppTypography.bodyLargeBold,
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        if (message != null) {
            Text(
                text = message,
                modifier = Modifier.fillMaxWidth(),
                style = AppTypography.footnote,
                color = AppColors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
        action()
    }
}
