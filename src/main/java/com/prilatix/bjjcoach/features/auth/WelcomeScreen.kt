package com.prilatix.bjjcoach.features.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * First auth screen: the brand header and a choice between signing in and creating an account.
 * It has no back action, as it is the start of the auth flow.
 */
@Composable
fun WelcomeScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToRegister: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AuthScreenScaffold(
        title = "BJJ Coach",
        subtitle = "Members, schedule and finances of your gym in one place.",
        onBack = null,
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            AppButton(
                title = "Sign in",
                onClick = onNavigateToLogin,
                icon = AppIcons.send,
                size = AppButtonSize.Large,
            )
            AppButton(
                title = "Create account",
                onClick = onNavigateToRegister,
                style = AppButtonStyle.Secondary,
                icon = AppIcons.add,
                size = AppButtonSize.Large,
            )
        }
    }
}
