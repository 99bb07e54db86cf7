/*
 * Checks the password-reset code for the given e-mail and forwards the token the check returns; a
 * rejected code stays here as a banner. The screen holds the typed code, a verifying flag and an
 * error, and the button runs the check in a coroutine. Failures go through the same
 * resetErrorMessage mapping as the e-mail step.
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
 * Second step of a password reset: checks the e-mailed code and hands the temporary token it
 * yields to [onOtpVerified]. A wrong or expired code throws, and its message is shown here.
 */
@Composable
fun OtpVerificationScreen(
    authManager: AuthManager,
    email: String,
    onBack: () -> Unit,
    onOtpVerified: (token: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the typed code survives recreation; the flag and the error use plain remember.
    var code by rememberSaveable { mutableStateOf("") }
    var isVerifying by remember { mutableStateOf(false) }
    var localError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AuthScreenScaffold(
        title = "Enter code",
        subtitle = "Enter the code we sent to $email.",
        onBack = onBack,
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.large)) {
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                AuthFieldLabel("Reset code")
                AppTextField(
                    value = code,
                    onValueChange = {
                        code = it
                        localError = null
                    },
                    placeholder = "6-digit code",
                    leadingIcon = AppIcons.lock,
                )
            }
            // Typing in the field sets localError to null, so the banner goes away on the next
            // edit.
            localError?.let { AuthErrorBanner(it) }
            AppButton(
                title = if (isVerifying) "Verifying\u2026" else "Verify code",
                onClick = {
                    isVerifying = true
                    scope.launch {
                        try {
                            // The e-mail is passed on as received and the code is trimmed, so "
                            // 123456 " is checked as "123456". onOtpVerified runs only when the
                            // call returns a token without throwing.
                            val token = authManager.verifyPasswordResetOtp(email, code.trim())
                            onOtpVerified(token)
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown rather than turned into an error banner.
                            throw e
                        } catch (e: Exception) {
                            localError = resetErrorMessage(e)
                        } finally {
                            // Clearing the flag in finally re-enables the button whether the code
                            // was accepted or rejected.
                            isVerifying = false
                        }
                    }
                },
                icon = AppIcons.send,
                size = AppButtonSize.Large,
                enabled = code.isNotBlank() && !isVerifying,
            )
        }
    }
}
