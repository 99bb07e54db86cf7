/*
 * Shows a destructive account-deletion form: an explanation, an inline error line and two action
 * rows, with a confirmation dialog between the tap and the actual delete. The Delete row only
 * opens the dialog. The dialog's confirm button closes it, clears the previous error and launches
 * auth.deleteAccount in a scope tied to this composable. AuthManager's isLoading flow disables
 * both rows while a request runs, and the screen's own remembered flags (dialog open, last error)
 * decide what else is drawn. Success calls onAccountDeleted; failure leaves the user on this
 * screen with a message.
 */
package com.prilatix.bjjcoach.features.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.designsystem.components.SettingsActionRow
import com.prilatix.bjjcoach.designsystem.components.SettingsSection
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AuthManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Explains what deleting the account removes and deletes it after a confirmation. It is drawn
 * inside the settings sheet's FormSheetLayout, which scrolls, so it has no scroll of its own.
 */
@Composable
fun DeleteAccountScreen(
    auth: AuthManager,
    onBack: () -> Unit,
    onAccountDeleted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collected with the lifecycle, so the rows follow the manager's loading flag only while the
    // screen is at least started.
    val isLoading by auth.isLoading.collectAsStateWithLifecycle()
    var showConfirm by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Tied to this composable, so leaving the screen mid-delete cancels the launched job, which is
    // why CancellationException is rethrown below.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.sectionSpacing),
    ) {
        SettingsSection(title = "What is deleted") {
            Text(
                "Your account and everything stored with it: members, sessions and events, " +
                    "finance and merch records, and your AI history. This cannot be undone.",
                color = AppColors.textSecondary,
                style = AppTypography.bodyLargeRegular,
            )
        }

        // Null hides the line; each new confirmation clears it before the next attempt.
        errorMessage?.let {
            Text(it, color = AppColors.errorRed, style = AppTypography.caption1)
        }

        // Disabled while loading, so a second tap cannot open another confirmation during a
        // running delete.
        SettingsActionRow(
            title = "Delete my account",
            isDestructive = true,
            isEnabled = !isLoading,
            isLoading = isLoading,
            onClick = { showConfirm = true },
        )
        SettingsActionRow(
            title = "Cancel",
            isEnabled = !isLoading,
            onClick = onBack,
        )
    }

    // Dismissing by an outside tap, back or the dialog's Cancel only resets the flag; nothing is
    // deleted.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text("Delete Account") },
            text = { Text("Are you sure you want to delete your account and all its data?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirm = false
                        errorMessage = null
                        scope.launch {
                            // deleteAccount publishes its error and then rethrows it, so the
                            // failure is caught here and shown instead of crashing the app.
                            try {
                                auth.deleteAccount()
                                // Reached only when deleteAccount returns without throwing.
                                onAccountDeleted()
                            } catch (e: CancellationException) {
                                // Rethrown so a cancelled job ends as a cancellation instead of
                                // being shown as a deletion error by the catch below.
                                throw e
                            } catch (e: Throwable) {
                                // Prefers the manager's published error, then the exception's
                                // message, then fixed text; an exception with a null message and
                                // no published error shows "Account deletion failed."
                                errorMessage = auth.error.value ?: e.message ?: "Account deletion failed."
                            }
                        }
                    },
                ) { Text("Delete", color = AppColors.errorRed) }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) { Text("Cancel") }
            },
            containerColor = AppColors.background,
            titleContentColor = AppColors.textPrimary,
            textContentColor = AppColors.textSecondary,
        )
    }
}
