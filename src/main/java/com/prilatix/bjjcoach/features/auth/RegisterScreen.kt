/*
 * Registration form that gathers coach and gym details, checks them locally, and asks AuthManager
 * to create the account. Loading, error and verification state come from the manager's flows,
 * while the typed fields live in saveable local state. Pressing the button starts signUp in the
 * screen's coroutine scope and reads no result directly. The outcome comes back through the
 * observed flows: the error shows in the banner, and a pending verification triggers the effect
 * that hands the email to the caller. LabeledField puts a label above each input.
 */
package com.prilatix.bjjcoach.features.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AuthManager

import kotlinx.coroutines.launch

/**
 * Coach self-registration. Submits a new email/password account via [AuthManager] and hands
 * off to [onNeedsVerification] once the manager reports a pending email verification.
 */
@Composable
fun RegisterScreen(
    auth: AuthManager,
    onBack: () -> Unit,
    onNeedsVerification: (email: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection pauses while the lifecycle is below STARTED. The value drives the button title
    // and disables the button while a request runs.
    val isLoading by auth.isLoading.collectAsStateWithLifecycle()
    // Shown only when there is no local error, because localError takes precedence in the banner
    // below.
    val error by auth.error.collectAsStateWithLifecycle()
    val needsVerification by auth.needsEmailVerification.collectAsStateWithLifecycle()
    val pendingEmail by auth.pendingVerificationEmail.collectAsStateWithLifecycle()

    // Strings can be saved by rememberSaveable, so typed text survives configuration changes and
    // recreation of the activity.
    var displayName by rememberSaveable { mutableStateOf("") }
    var gymName by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    // Plain remember, so this message is lost when the activity is recreated; the manager's error
    // is not affected by that.
    var localError by remember { mutableStateOf<String?>(null) }

    // The scope is bound to this composition, so a signUp still running is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Gym name is not required. For example, a display name of "  " trims to empty and blocks
    // submission, and a password of "abc12345" (8 characters) passes only if the confirmation is
    // identical.
    val canSubmit = displayName.trim().isNotEmpty() &&
        email.trim().isNotEmpty() &&
        password.length >= 8 &&
        password == confirmPassword

    // The email already handed on; saved with the back stack entry, so coming back to the form
    // does not open the pending screen again.
    var handedOnEmail by rememberSaveable { mutableStateOf<String?>(null) }
    // Keyed on both values so it re-runs when either changes. It navigates only once verification
    // is pending and an email is known that was not handed on yet.
    LaunchedEffect(needsVerification, pendingEmail) {
        // Copied into a local val because a delegated property cannot be smart-cast to non-null.
        val pending = pendingEmail
        // If the manager re-emits the same email after the user returns, it equals handedOnEmail
        // and nothing happens; a different email navigates again.
        if (needsVerification && pending != null && pending != handedOnEmail) {
            // Recorded before the callback, so the saved value is already updated when navigation
            // takes this screen off the stack.
            handedOnEmail = pending
            onNeedsVerification(pending)
        }
    }

    AuthScreenScaffold(
        title = "Create your gym",
        subtitle = "Start tracking your members in minutes.",
        onBack = onBack,
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.large)) {
            // Every field's change handler clears both the local and the manager's error, so a
            // stale message disappears as soon as the user edits anything.
            LabeledField("Your name") {
                AppTextField(
                    value = displayName,
                    onValueChange = {
                        displayName = it
                        localError = null
                        auth.clearError()
                    },
                    placeholder = "Coach name",
                    leadingIcon = AppIcons.person,
                )
            }
            LabeledField("Gym name") {
                AppTextField(
                    value = gymName,
                    onValueChange = {
                        gymName = it
                        localError = null
                        auth.clearError()
                    },
                    placeholder = "Northside Academy",
                    leadingIcon = AppIcons.fitness,
                )
            }
            LabeledField("Email") {
                AppTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        localError = null
                        auth.clearError()
                    },
                    placeholder = "you@gym.com",
                    leadingIcon = AppIcons.person,
                )
            }
            // The placeholder states the same eight-character minimum that canSubmit enforces.
            LabeledField("Password") {
                AppTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        localError = null
                        auth.clearError()
                    },
                    placeholder = "At least 8 characters",
                    leadingIcon = AppIcons.lock,
                    isPassword = true,
                )
            }
            LabeledField("Confirm password") {
                AppTextField(
                    value = confirmPassword,
                    onValueChange = {
                        confirmPassword = it
                        localError = null
                        auth.clearError()
                    },
                    placeholder = "Re-enter password",
                    leadingIcon = AppIcons.lock,
                    isPassword = true,
                )
            }
            (localError ?: error)?.let { AuthErrorBanner(it) }
            // Disabling the button while isLoading is true keeps a second signUp from starting
            // during the first.
            AppButton(
                title = if (isLoading) "Creating account…" else "Create account",
                onClick = {
                    if (password != confirmPassword) {
                        localError = "Passwords do not match."
                    } else {
                        scope.launch {
                            // Email, password and display name are sent as typed; trimming is used
                            // only in the canSubmit check. The result arrives through the flows
                            // collected above.
                            auth.signUp(
                                email = email,
                                password = password,
                                displayName = displayName,
                                gymName = gymName.ifBlank { null },
                            )
                        }
                    }
                },
                icon = AppIcons.add,
                size = AppButtonSize.Large,
                enabled = canSubmit && !isLoading,
            )
        }
    }
}

@Composable
private fun LabeledField(label: String, content: @Composable () -> Unit) {
    // Extra-small spacing keeps each label close to its own field, while the form's large spacing
    // separates the fields from each other.
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
        AuthFieldLabel(label)
        content()
    }
}
