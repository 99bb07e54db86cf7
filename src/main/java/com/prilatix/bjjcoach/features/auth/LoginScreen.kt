/*
 * Shows an email-and-password sign-in form and hands the entered values to the auth manager.
 * Loading and error state come from the manager's state flows, collected with lifecycle awareness,
 * so the button label, the button's enabled state and the error banner all follow what the manager
 * publishes. The typed text lives in local saveable state. Editing either field clears the
 * manager's error, and submitting launches `signIn` in a coroutine scope tied to this composition.
 */
package com.prilatix.bjjcoach.features.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AuthManager
import kotlinx.coroutines.launch

/**
 * Login screen. The body is the shared [AuthScreenScaffold] header + a [Column] form
 * (field labels, stacked `AppTextField`s, a right-aligned "Forgot password?" link → [onForgotPassword],
 * an `AuthErrorBanner` when present, and an `AppButton` calling `auth.signIn`).
 * The caller owns navigation (`onBack`).
 */
@Composable
fun LoginScreen(
    auth: AuthManager,
    onBack: () -> Unit,
    onForgotPassword: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // `collectAsStateWithLifecycle` stops collecting while the lifecycle is below STARTED, and
    // without an initial value it reads the state flow's current value.
    val isLoading by auth.isLoading.collectAsStateWithLifecycle()
    val error by auth.error.collectAsStateWithLifecycle()
    // `rememberSaveable` keeps the typed text across configuration changes and saved-state
    // restoration, and a String is saveable without a custom saver.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // The scope is cancelled when this composable leaves the composition, which also cancels any
    // `signIn` still running in it.
    val scope = rememberCoroutineScope()

    // Only the email is trimmed. An email of "   " counts as empty and blocks submit, while a
    // password of " " passes the check.
    val canSubmit = email.trim().isNotEmpty() && password.isNotEmpty()

    AuthScreenScaffold(
        title = "Welcome back",
        subtitle = "Sign in to continue coaching your gym.",
        onBack = onBack,
        modifier = modifier,
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(AppSpacing.large),
        ) {
            // Email
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
            ) {
                AuthFieldLabel("Email")
                // Each edit clears the manager's error, so the banner drops out as soon as the
                // user changes either field.
                AppTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        auth.clearError()
                    },
                    placeholder = "you@gym.com",
                    leadingIcon = AppIcons.person,
                )
            }

            // Password
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
            ) {
                AuthFieldLabel("Password")
                AppTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        auth.clearError()
                    },
                    placeholder = "Your password",
                    leadingIcon = AppIcons.lock,
                    isPassword = true,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Forgot password?",
                    style = AppTypography.caption1,
                    color = AppColors.primaryBlue,
                    modifier = Modifier
                        .clickable(onClick = onForgotPassword)
                        .padding(AppSpacing.extraSmall),
                )
            }

            // The banner is composed only while the manager reports a non-null error.
            error?.let { AuthErrorBanner(it) }

            // The button is disabled while `isLoading` is true, so another tap cannot start a
            // second `signIn` during a pending one. The values are passed exactly as typed.
            AppButton(
                title = if (isLoading) "Signing in\u2026" else "Sign in",
                onClick = { scope.launch { auth.signIn(email, password) } },
                icon = AppIcons.send,
                size = AppButtonSize.Large,
                enabled = canSubmit && !isLoading,
            )
        }
    }
}
