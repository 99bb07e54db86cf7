/*
 * Confirms a new account with the sign-up code and lets the coach ask for another. Verification
 * runs through AuthManager, and its isLoading and error flows drive the button and the banner. The
 * resend is handled here: a failure is mapped by AuthErrorMapper.mapOtp into localError, and a
 * success becomes a notice. The banner prefers localError and falls back to the manager's error.
 */
package com.prilatix.bjjcoach.features.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.data.auth.AuthErrorMapper
import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AuthManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Confirms a new account with the code e-mailed at sign-up. A correct code signs the coach in, and
 * the app leaves the auth flow on its own, so there is no success callback. Verify failures come
 * through the manager's error; a failed resend throws and is shown here.
 */
@Composable
fun VerificationPendingScreen(
    authManager: AuthManager,
    email: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle collects only while the screen is at least STARTED.
    val isLoading by authManager.isLoading.collectAsStateWithLifecycle()
    val error by authManager.error.collectAsStateWithLifecycle()

    var code by rememberSaveable { mutableStateOf("") }
    var localError by remember { mutableStateOf<String?>(null) }
    // The notice is set only by a successful resend and cleared when the next resend starts.
    // Editing the code leaves it in place.
    var resendNotice by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AuthScreenScaffold(
        title = "Check your e-mail",
        subtitle = "Enter the code we sent to $email.",
        onBack = onBack,
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.large)) {
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                AuthFieldLabel("Verification code")
                // Typing clears both localError and the manager's error, so a stale message from
                // either source goes away on the next edit.
                AppTextField(
                    value = code,
                    onValueChange = {
                        code = it
                        localError = null
                        authManager.clearError()
                    },
                    placeholder = "6-digit code",
                    leadingIcon = AppIcons.lock,
                )
            }
            (localError ?: error)?.let { AuthErrorBanner(it) }
            resendNotice?.let {
                Text(text = it, color = AppColors.textSecondary, style = AppTypography.caption1)
            }
            // Verify has no try/catch here, because its outcome is read only through the manager's
            // isLoading and error flows. The button stays disabled while isLoading is true. The
            // e-mail is passed untrimmed and the code trimmed.
            AppButton(
                title = if (isLoading) "Verifying\u2026" else "Verify",
                onClick = { scope.launch { authManager.verifySignupOtp(email, code.trim()) } },
                icon = AppIcons.send,
                size = AppButtonSize.Large,
                enabled = code.isNotBlank() && !isLoading,
            )
            Text(
                text = "Resend code",
                style = AppTypography.caption1,
                color = AppColors.primaryBlue,
                modifier = Modifier
                    .clickable {
                        // Both local messages are cleared before each resend, so only the latest
                        // outcome shows. The manager's error is not cleared here, so an earlier
                        // verify error can still appear through the banner's fallback. There is no
                        // in-flight flag, so each tap starts its own request.
                        localError = null
                        resendNotice = null
                        scope.launch {
                            try {
                                authManager.resendVerificationEmail(email)
                                resendNotice = "A new code was sent to $email."
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown rather than mapped into a message.
                                throw e
                            } catch (e: Exception) {
                                localError = AuthErrorMapper.mapOtp(e)
                            }
                        }
                    }
                    .padding(AppSpacing.extraSmall),
            )
        }
    }
}
