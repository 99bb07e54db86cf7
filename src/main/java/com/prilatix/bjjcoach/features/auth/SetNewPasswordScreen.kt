/*
 * Sets a new password with the token from the code step, and checks length and confirmation
 * locally before calling the server. canSubmit gates the button on length and a non-empty
 * confirmation. The click handler then compares the two entries, and only a match starts the reset
 * in a coroutine. Server errors pass through resetErrorMessage into the same banner as the local
 * mismatch message.
 */
package com.prilatix.bjjcoach.features.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AuthManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Last step of a password reset: sets the new password with the temporary [token]. The password
 * rule is RegisterScreen's (at least 8 characters, typed twice). The coach signs in afterwards,
 * so [onPasswordSet] only leaves the reset screens.
 */
@Composable
fun SetNewPasswordScreen(
    authManager: AuthManager,
    token: String,
    onBack: () -> Unit,
    onPasswordSet: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var password by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }
    var localError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Only length and a non-empty confirmation gate the button, and matching is checked on tap.
    // "abcdefgh" with an empty confirmation keeps the button disabled. "abcdefgh" with "abcdefgX"
    // enables it, and the tap then shows the mismatch banner. The length is untrimmed, so spaces
    // count toward the 8.
    val canSubmit = password.length >= 8 && confirmPassword.isNotEmpty()

    AuthScreenScaffold(
        title = "New password",
        subtitle = "Choose a new password for your account.",
        onBack = onBack,
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.large)) {
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                AuthFieldLabel("New password")
                AppTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        localError = null
                    },
                    placeholder = "At least 8 characters",
                    leadingIcon = AppIcons.lock,
                    isPassword = true,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                AuthFieldLabel("Confirm password")
                AppTextField(
                    value = confirmPassword,
                    onValueChange = {
                        confirmPassword = it
                        localError = null
                    },
                    placeholder = "Re-enter password",
                    leadingIcon = AppIcons.lock,
                    isPassword = true,
                )
            }
            // This shows either the local mismatch text or the server's error. Editing either
            // field clears it.
            localError?.let { AuthErrorBanner(it) }
            AppButton(
                title = if (isSaving) "Saving\u2026" else "Set password",
                onClick = {
                    if (password != confirmPassword) {
                        // A mismatch never reaches the server and leaves isSaving untouched.
                        localError = "Passwords do not match."
                    } else {
                        isSaving = true
                        scope.launch {
                            try {
                                // The password goes to the server untrimmed, unlike the e-mail and
                                // code on the earlier steps. onPasswordSet runs only after the
                                // call returns without throwing.
                                authManager.resetPasswordWithToken(token, password)
                                onPasswordSet()
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown rather than shown as an error.
                                throw e
                            } catch (e: Exception) {
                                localError = resetErrorMessage(e)
                            } finally {
                                // The button is re-enabled after either outcome.
                                isSaving = false
                            }
                        }
                    }
                },
                icon = AppIcons.lock,
                size = AppButtonSize.Large,
                enabled = canSubmit && !isSaving,
            )
        }
    }
}
