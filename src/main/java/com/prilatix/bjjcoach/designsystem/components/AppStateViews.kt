package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView

// Design-system names for the shared state views, so one look serves both.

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
    EmptyStateView(title = title, modifier = modifier, message = subtitle, icon = icon, actionTitle = actionTitle, onAction = onAction)
}

/** A load failed: [message], and "Try again" when [onRetry] is set. */
@Composable
fun AppErrorView(
    message: String,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
) {
    ErrorView(title = message, modifier = modifier, onRetry = onRetry)
}

/** A centred spinner. */
@Composable
fun AppLoadingView(modifier: Modifier = Modifier) {
    LoadingView(modifier = modifier)
}
