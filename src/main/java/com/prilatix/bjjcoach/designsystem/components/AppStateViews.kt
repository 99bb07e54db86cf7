package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

// Design-system state views. They size to their content, so they also sit inside scrolling
// parents.

/** Nothing to show: icon, title, subtitle, and an action button when both action parts are set. */
@Composable
fun AppEmptyState(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    subtitle: String? = null,
    actionTitle: String? = null,
    onAction: (() -> Unit)? = null,
) {
    StateColumn(modifier) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = AppColors.textTertiary, modifier = Modifier.size(AppSpacing.iconLarge))
        }
        Text(title, style = AppTypography.bodyLargeBold, color = AppColors.textPrimary, textAlign = TextAlign.Center)
        if (subtitle != null) {
            Text(subtitle, style = AppTypography.footnote, color = AppColors.textSecondary, textAlign = TextAlign.Center)
        }
        if (actionTitle != null && onAction != null) {
            AppButton(title = actionTitle, onClick = onAction, size = AppButtonSize.Small)
        }
    }
}

/** A load failed: warning icon, [message], and "Try again" when [onRetry] is set. */
@Composable
fun AppErrorView(
    message: String,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
) {
    StateColumn(modifier) {
        Icon(AppIcons.warning, contentDescription = null, tint = AppColors.errorRed, modifier = Modifier.size(AppSpacing.iconLarge))
        Text(message, style = AppTypography.bodyRegular, color = AppColors.textPrimary, textAlign = TextAlign.Center)
        if (onRetry != null) {
            AppButton(title = "Try again", onClick = onRetry, style = AppButtonStyle.Secondary, size = AppButtonSize.Small)
        }
    }
}

/** A centred spinner. */
@Composable
fun AppLoadingView(modifier: Modifier = Modifier) {
    StateColumn(modifier) {
        CircularProgressIndicator(color = AppColors.primaryBlue, strokeWidth = 2.dp, modifier = Modifier.size(AppSpacing.iconLarge))
    }
}

@Composable
private fun StateColumn(modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content()
    }
}
