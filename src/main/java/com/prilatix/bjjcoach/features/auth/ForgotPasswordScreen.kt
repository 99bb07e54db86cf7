/*
 * Sends a password-reset code to the entered e-mail and passes that e-mail on once the request
 * succeeds; a failure stays on this screen as a banner. ForgotPasswordScreen holds the typed
 * e-mail, a sending flag and an error message, and the button runs the request in a coroutine tied
 * to the composition. resetErrorMessage turns the thrown exception into banner text, and the later
 * reset steps use it too.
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

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AuthManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * First step of a password reset: asks for the account e-mail and has a reset code sent to it.
 * The request throws on failure, so its message is shown here; on success [onCodeSent] gets the
 * e-mail the code went to.
 */
@Composable
fun ForgotPasswordScreen(
    authManager: AuthManager,
    onBack: () -> Unit,
    onCodeSent: (email: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the typed e-mail across configuration changes, while the sending flag
    // and the error use plain remember and start over when the screen is recreated.
    var email by rememberSaveable { mutableStateOf("") }
    // isSending relabels the button and disables it, so a second tap cannot start another request
    // while one is running.
    var isSending by remember { mutableStateOf(false) }
    var localError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AuthScreenScaffold(
        title = "Reset password",
        subtitle = "We will e-mail you a code to set a new password.",
        onBack = onBack,
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.large)) {
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                AuthFieldLabel("Email")
                AppTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        localError = null
                    },
                    placeholder = "you@gym.com",
                    leadingIcon = AppIcons.person,
                )
            }
            // Any edit to the field sets localError back to null, so the banner only lasts until
            // the next keystroke.
            localError?.let { AuthErrorBanner(it) }
            AppButton(
                title = if (isSending) "Sending\u2026" else "Send code",
                onClick = {
                    isSending = true
                    scope.launch {
                        try {
                            authManager.requestPasswordResetOtp(email.trim())
                            onCodeSent(email.trim())
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that leaving the screen ends the request
                            // instead of showing it as an error.
                            throw e
                        } catch (e: Exception) {
                            localError = resetErrorMessage(e)
                        } finally {
                            // The flag is cleared in finally, so the button comes back after both
                            // success and failure.
                            isSending = false
                        }
                    }
                },
                icon = AppIcons.send,
                size = AppButtonSize.Large,
                enabled = email.isNotBlank() && !isSending,
            )
        }
    }
}

/**
 * What a failed reset call shows: the backend's own text for its errors, else the exception's
 * message (such as the password-length rule).
 */
internal fun resetErrorMessage(error: Exception): String =
    (error as? AppError)?.userMessage() ?: error.message ?: "Something went wrong. Please try again."
