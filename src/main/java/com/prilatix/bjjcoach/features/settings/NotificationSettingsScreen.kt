/*
 * Renders three notification toggles (upcoming sessions, payment reminders, low stock alerts) and
 * keeps each one in sync with the notifications manager. Each switch's checked state is collected
 * from a manager flow, and each change goes through the shared request helper before it reaches
 * the matching manager setter. Turning a toggle on can first require the notification runtime
 * permission. The launcher keeps the pending setter until the system reports the user's answer,
 * then calls that setter with the result.
 */
package com.prilatix.bjjcoach.features.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.designsystem.components.SettingsSection
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.NotificationsManager

@Composable
fun NotificationSettingsScreen(
    notificationsManager: NotificationsManager,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The switches show only the manager's collected values, so a toggle moves only after the
    // manager setter updates its flow.
    val upcomingSessions by notificationsManager.upcomingSessionsEnabled
        .collectAsStateWithLifecycle()
    val paymentReminders by notificationsManager.paymentRemindersEnabled
        .collectAsStateWithLifecycle()
    val lowStockAlerts by notificationsManager.lowStockAlertsEnabled
        .collectAsStateWithLifecycle()

    // Setting update waiting for the outcome of the permission request
    val pendingUpdate = remember { mutableStateOf<((Boolean) -> Unit)?>(null) }
    // The launcher hands the grant outcome to whichever setter was stored, then clears it. If no
    // setter is stored, the result is ignored.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            pendingUpdate.value?.invoke(granted)
            pendingUpdate.value = null
        },
    )

    // Turning a toggle off calls the setter with false and never asks for permission. Before API
    // 33 the platform has no runtime notification permission, so enabling passes true. For
    // example, on API 34 with the permission not yet granted, enabling Payment Reminders stores
    // setPaymentReminders and opens the system dialog. If the user denies it,
    // setPaymentReminders(false) runs and the switch stays off.
    fun request(onResult: (Boolean) -> Unit, enabled: Boolean) {
        if (!enabled) {
            onResult(false)
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            onResult(true)
            return
        }
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // An existing grant means the setter can be applied right away, without showing the
        // dialog.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            onResult(true)
            return
        }
        // The setter must be stored before launching so the result callback can find it. A second
        // request made before the first result arrives replaces the earlier setter.
        pendingUpdate.value = onResult
        launcher.launch(permission)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.sectionSpacing),
    ) {
        // Each section pairs one toggle, routed through request with its own manager setter, with
        // an explanatory footer.
        SettingsSection(title = "Training Reminders") {
            ToggleRow(
                label = "Upcoming Sessions",
                checked = upcomingSessions,
                onCheckedChange = { enabled ->
                    request(notificationsManager::setUpcomingSessions, enabled)
                },
            )
            SectionFooter("Notifies you 1 hour before scheduled sessions.")
        }
        SettingsSection(title = "Financial") {
            ToggleRow(
                label = "Payment Reminders",
                checked = paymentReminders,
                onCheckedChange = { enabled ->
                    request(notificationsManager::setPaymentReminders, enabled)
                },
            )
            SectionFooter("Notifies you when an athlete payment is overdue or due soon.")
        }
        SettingsSection(title = "Inventory") {
            ToggleRow(
                label = "Low Stock Alerts",
                checked = lowStockAlerts,
                onCheckedChange = { enabled ->
                    request(notificationsManager::setLowStockAlerts, enabled)
                },
            )
            SectionFooter("Notifies you when merchandise inventory drops below threshold.")
        }
    }
}

/**
 * Holds no state: checked comes from the caller, and every switch change is passed to
 * onCheckedChange.
 */
@Composable
private fun ToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Clipping comes before background so the fill gets the rounded corners. The minimum height is
    // applied outside the padding, so the 52dp includes the vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusXXLarge))
            .background(AppColors.secondaryBackground)
            .defaultMinSize(minHeight = 52.dp)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the label take the remaining width, which keeps the switch against the
        // row's end.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = AppColors.textPrimary,
            style = AppTypography.bodyLargeRegular,
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = AppColors.successGreen,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = AppColors.tertiaryBackground,
            ),
        )
    }
}

/**
 * Shows secondary caption text, inset horizontally from the section's edges.
 */
@Composable
private fun SectionFooter(text: String) {
    Box(Modifier.padding(horizontal = AppSpacing.standard)) {
        Text(
            text,
            color = AppColors.textTertiary,
            style = AppTypography.caption1,
        )
    }
}
