/*
 * Renders the settings bottom sheet as a small two-level navigator. A remembered
 * SettingsDestination picks either the root list or one sub-screen, and the sheet's title, cancel
 * action and back handling all follow that value. SettingsSheet owns navigation, the sign-out
 * confirmation dialog and the account clean-up, while SettingsRoot only reads the managers'
 * current values and reports clicks back through callbacks. Sign-out and account deletion share
 * one clean-up order: local AI data is cleared and AI settings are reset before the sheet closes.
 * The two helpers at the end hand a link and an email off to other apps through intents.
 */
package com.prilatix.bjjcoach.features.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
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
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.data.local.AiDataStore
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.data.model.ai.AiSettings
import com.prilatix.bjjcoach.designsystem.components.AppDropdown
import com.prilatix.bjjcoach.designsystem.components.AppDropdownOption
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.SettingsActionRow
import com.prilatix.bjjcoach.designsystem.components.SettingsRow
import com.prilatix.bjjcoach.designsystem.components.SettingsSection
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.features.ai.AiActionHistoryViewModel
import com.prilatix.bjjcoach.features.ai.AiConversationHistoryViewModel
import com.prilatix.bjjcoach.features.ai.AiHistoryScreen
import com.prilatix.bjjcoach.features.ai.AiSettingsScreen
import com.prilatix.bjjcoach.features.ai.AiSettingsViewModel
import com.prilatix.bjjcoach.managers.AiSettingsManager
import com.prilatix.bjjcoach.managers.AppLanguage
import com.prilatix.bjjcoach.managers.AppTheme
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.managers.LanguageManager
import com.prilatix.bjjcoach.managers.NotificationsManager
import com.prilatix.bjjcoach.managers.ThemeManager
import com.prilatix.bjjcoach.managers.UnitsManager
import com.prilatix.bjjcoach.managers.WeightUnit
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import kotlinx.coroutines.launch

/**
 * Opened by the Privacy Policy row through openExternalUrl; the support address below is turned
 * into a mailto link by openSupportEmail.
 */
private const val PRIVACY_POLICY_URL = "http://app.example/privacy-policy"
private const val SUPPORT_EMAIL = "support@app.example"

/**
 * Hosts every settings screen inside one modal sheet; onDismiss closes the sheet, and
 * onOpenConversation is passed straight to the AI history screen, so the caller handles a picked
 * conversation.
 */
@Composable
fun SettingsSheet(
    auth: AuthManager,
    themeManager: ThemeManager,
    languageManager: LanguageManager,
    unitsManager: UnitsManager,
    currencyManager: CurrencyManager,
    notificationsManager: NotificationsManager,
    aiSettingsManager: AiSettingsManager,
    aiSettingsViewModel: AiSettingsViewModel,
    aiConversationHistoryViewModel: AiConversationHistoryViewModel,
    aiActionHistoryViewModel: AiActionHistoryViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenConversation: (AiConversation) -> Unit = {},
) {
    // Held in remember, so it lives only as long as the sheet is composed, and opening the sheet
    // again starts at Root. Sub-screens never link to each other, so every back step lands on
    // Root.
    var destination by remember { mutableStateOf<SettingsDestination>(SettingsDestination.Root) }
    // Drives the AlertDialog composed after the sheet; the confirm button, the cancel button and a
    // dismiss request all set it back to false.
    var showSignOutConfirm by remember { mutableStateOf(false) }
    // Tied to this composable's lifetime; the sign-out coroutine runs in it, so leaving
    // composition cancels a sign-out still in progress.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    AppModalBottomSheet(
        onDismiss = onDismiss,
        modifier = modifier,
    ) {
        // Handle system back press only for sub-screens so root can still dismiss the sheet. It
        // sits inside the sheet, whose own window receives the back press.
        BackHandler(enabled = destination != SettingsDestination.Root) {
            destination = SettingsDestination.Root
        }

        // Used as an expression, this when must cover every destination, so adding a destination
        // also needs a title here.
        val title = when (destination) {
            SettingsDestination.Root -> "Settings"
            SettingsDestination.Notifications -> "Notifications"
            SettingsDestination.AiConfig -> "AI assistant"
            SettingsDestination.AiHistory -> "AI history"
            SettingsDestination.DeleteAccount -> "Delete Account"
        }

        // AiSettingsScreen brings its own FormSheetLayout (toolbar and scroll), so it is shown
        // without the outer one; a scroll nested in another cannot be measured.
        if (destination == SettingsDestination.AiConfig) {
            AiSettingsScreen(
                viewModel = aiSettingsViewModel,
                onDismiss = { destination = SettingsDestination.Root },
            )
            return@AppModalBottomSheet
        }

        // Cancel on Root closes the whole sheet; on any sub-screen it returns to Root instead,
        // matching the back handler above.
        FormSheetLayout(
            title = title,
            onCancel = {
                if (destination == SettingsDestination.Root) {
                    onDismiss()
                } else {
                    destination = SettingsDestination.Root
                }
            },
        ) {
            when (destination) {
                SettingsDestination.Root -> {
                    // Collected here rather than in SettingsRoot and passed down as a plain
                    // Boolean, which disables both account actions while auth is busy.
                    val isLoading by auth.isLoading.collectAsStateWithLifecycle()
                    SettingsRoot(
                        themeManager = themeManager,
                        languageManager = languageManager,
                        unitsManager = unitsManager,
                        currencyManager = currencyManager,
                        notificationsManager = notificationsManager,
                        aiSettingsManager = aiSettingsManager,
                        isLoading = isLoading,
                        onNavigate = { next ->
                            // The form starts from what is stored, not from edits closed unsaved.
                            if (next == SettingsDestination.AiConfig) aiSettingsViewModel.reset()
                            destination = next
                        },
                        onSignOutClick = { showSignOutConfirm = true },
                        onPrivacyClick = { openExternalUrl(context, PRIVACY_POLICY_URL) },
                        onContactClick = { openSupportEmail(context, SUPPORT_EMAIL) },
                    )
                }
                SettingsDestination.Notifications -> NotificationSettingsScreen(
                    notificationsManager = notificationsManager,
                )
                SettingsDestination.AiConfig -> AiSettingsScreen(
                    viewModel = aiSettingsViewModel,
                    onDismiss = { destination = SettingsDestination.Root },
                )
                SettingsDestination.AiHistory -> AiHistoryScreen(
                    conversationsViewModel = aiConversationHistoryViewModel,
                    actionsViewModel = aiActionHistoryViewModel,
                    onPickConversation = onOpenConversation,
                )
                // Only reached from the Delete Account row; its onBack and the toolbar's cancel
                // both return to Root.
                SettingsDestination.DeleteAccount -> DeleteAccountScreen(
                    auth = auth,
                    onBack = { destination = SettingsDestination.Root },
                    onAccountDeleted = {
                        AiDataStore.get(context).clear()
                        aiSettingsManager.update(AiSettings())
                        onDismiss()
                    },
                )
            }
        }
    }

    // Shown only after the Sign Out row is tapped; Cancel, a tap outside or a back press just
    // close the dialog without touching any data.
    if (showSignOutConfirm) {
        AlertDialog(
            onDismissRequest = { showSignOutConfirm = false },
            title = { Text("Sign Out") },
            text = { Text("Are you sure you want to sign out?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSignOutConfirm = false
                        // The next coach to sign in must not see this one's AI chats or AI settings.
                        AiDataStore.get(context).clear()
                        aiSettingsManager.update(AiSettings())
                        scope.launch {
                            // signOut is awaited before onDismiss, so the sheet stays open until
                            // sign-out returns; the AI data above is already cleared by then,
                            // whatever the outcome of sign-out.
                            auth.signOut()
                            onDismiss()
                        }
                    },
                ) { Text("Sign Out") }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutConfirm = false }) { Text("Cancel") }
            },
            containerColor = AppColors.background,
            titleContentColor = AppColors.textPrimary,
            textContentColor = AppColors.textSecondary,
        )
    }
}

/**
 * Builds the root list from the managers' current values. It holds no state of its own, and every
 * choice either goes straight to a manager setter or is passed up through onNavigate and the click
 * callbacks.
 */
@Composable
private fun SettingsRoot(
    themeManager: ThemeManager,
    languageManager: LanguageManager,
    unitsManager: UnitsManager,
    currencyManager: CurrencyManager,
    notificationsManager: NotificationsManager,
    aiSettingsManager: AiSettingsManager,
    isLoading: Boolean,
    onNavigate: (SettingsDestination) -> Unit,
    onSignOutClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onContactClick: () -> Unit,
) {
    // Each selection below is read from this collected state rather than from local state, so a
    // dropdown shows whatever value the manager currently exposes.
    val theme by themeManager.currentTheme.collectAsStateWithLifecycle()
    val language by languageManager.currentLanguage.collectAsStateWithLifecycle()
    val weightUnit by unitsManager.weightUnit.collectAsStateWithLifecycle()
    // Delegated directly with by, so selectedCurrency must itself be a value with a getValue
    // operator, such as a Compose State.
    val currency by currencyManager.selectedCurrency
    val hasAnyEnabled by notificationsManager.hasAnyEnabled.collectAsStateWithLifecycle()
    val aiSettings by aiSettingsManager.settings.collectAsStateWithLifecycle()

    // Options come from AppTheme.entries in declaration order, labelled by rawValue; the same
    // pattern fills the language and weight unit dropdowns, labelled by displayName.
    SettingsSection(title = "Appearance") {
        AppDropdown(
            label = "Theme",
            options = AppTheme.entries.map { AppDropdownOption(it, it.rawValue) },
            selected = theme,
            onSelect = themeManager::setTheme,
        )
    }

    SettingsSection(title = "Language") {
        AppDropdown(
            label = "Language",
            options = AppLanguage.entries.map { AppDropdownOption(it, it.displayName) },
            selected = language,
            onSelect = languageManager::setLanguage,
        )
    }

    SettingsSection(title = "Units & Format") {
        AppDropdown(
            label = "Weight Unit",
            options = WeightUnit.entries.map { AppDropdownOption(it, it.displayName) },
            selected = weightUnit,
            onSelect = unitsManager::setWeightUnit,
        )
    }

    SettingsSection(title = "Currency") {
        AppDropdown(
            label = "Currency",
            options = CurrencyManager.supportedCurrencies.map {
                // The label joins symbol and name with a space, so a currency with symbol "€" and
                // name "EUR" reads "€ EUR".
                AppDropdownOption(it, "${it.symbol} ${it.name}")
            },
            selected = currency,
            onSelect = { currencyManager.setCurrency(it) },
        )
    }

    SettingsSection(title = "Notifications") {
        // The checked mark mirrors hasAnyEnabled, so it shows when any notification is enabled;
        // the click only navigates to the notifications screen.
        SettingsRow(
            label = "Notification Settings",
            icon = AppIcons.notifications,
            checked = hasAnyEnabled,
            onClick = { onNavigate(SettingsDestination.Notifications) },
        )
    }

    SettingsSection(title = "AI Manager") {
        // Tapping goes through onNavigate in SettingsSheet, which resets the AI settings view
        // model before the screen opens.
        SettingsRow(
            label = "AI Configuration",
            icon = AppIcons.settings,
            // Marked only when the AI context is not blank.
            checked = aiSettings.context.isNotBlank(),
            onClick = { onNavigate(SettingsDestination.AiConfig) },
        )
        SettingsRow(
            label = "AI History",
            icon = AppIcons.history,
            onClick = { onNavigate(SettingsDestination.AiHistory) },
        )
    }

    SettingsSection(title = "About") {
        SettingsRow(
            label = "Privacy Policy",
            icon = AppIcons.handRaised,
            onClick = onPrivacyClick,
        )
        SettingsRow(
            label = "Terms of Service",
            icon = AppIcons.document,
            onClick = { /* no-op */ },
        )
        SettingsRow(
            label = "Contact Support",
            icon = AppIcons.email,
            onClick = onContactClick,
        )
    }

    // While isLoading is true, both account actions are disabled and the sign-out row reads
    // "Loading…" with isLoading passed through to it.
    SettingsSection(title = "Account") {
        SettingsActionRow(
            title = if (isLoading) "Loading…" else "Sign Out",
            isEnabled = !isLoading,
            isLoading = isLoading,
            onClick = onSignOutClick,
        )
        SettingsActionRow(
            title = "Delete Account",
            isDestructive = true,
            isEnabled = !isLoading,
            onClick = { onNavigate(SettingsDestination.DeleteAccount) },
        )
    }
}

/**
 * Asks the system to open the link in whatever app handles it. FLAG_ACTIVITY_NEW_TASK lets the
 * call work from a context that is not an Activity. runCatching drops the
 * ActivityNotFoundException thrown when no app can handle the link, so the tap does nothing rather
 * than crashing.
 */
private fun openExternalUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * Opens a mail composer addressed to email through a mailto URI with ACTION_SENDTO, which only
 * mail apps answer; as above, a missing handler is ignored.
 */
private fun openSupportEmail(context: Context, email: String) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
