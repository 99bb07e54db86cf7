/*
 * Provides a generic settings-row dropdown: the row shows the label and the current choice, and a
 * Material DropdownMenu in the same Box lists every option. Whether the menu is open is local
 * remembered state, but the selected value belongs to the caller, who must feed the new value back
 * in after onSelect before the row text and the check mark move.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Pairs a value with the text shown for it; the label is what appears both in the row and in the
 * menu.
 */
data class AppDropdownOption<T>(val value: T, val label: String)

/**
 * Settings-style row with [label] on the left and the selected option on the right. A tap opens a
 * menu of the options; choosing one calls [onSelect] with its value. The selection is matched by
 * equality.
 */
@Composable
fun <T> AppDropdown(
    label: String,
    options: List<AppDropdownOption<T>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * Kept with remember only, so it survives recomposition but not a configuration change; the
     * menu then comes back closed.
     */
    var expanded by remember { mutableStateOf(false) }
    /**
     * With an empty list, or no option equal to selected, the row shows an empty string on the
     * right instead of failing; with duplicate values the first match's label is shown.
     */
    val selectedLabel = options.firstOrNull { it.value == selected }?.label.orEmpty()

    /**
     * DropdownMenu positions itself against its parent, so this Box makes the menu open at the row
     * rather than elsewhere on screen.
     */
    Box(modifier = modifier.fillMaxWidth()) {
        // Same look as SettingsRow: rounded, secondary background, 52dp minimum height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusXXLarge))
                .background(AppColors.secondaryBackground)
                .clickable { expanded = true }
                .defaultMinSize(minHeight = 52.dp)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, style = AppTypography.bodyLargeRegular, color = AppColors.textPrimary, modifier = Modifier.weight(1f))
            Text(selectedLabel, style = AppTypography.bodyLargeRegular, color = AppColors.textTertiary)
            Icon(AppIcons.chevronDown, contentDescription = null, tint = AppColors.textTertiary, modifier = Modifier.size(AppSpacing.iconSmall))
        }
        // Tapping outside only closes the menu; onSelect is not called.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Every option is listed, the current one included with a check; choosing it again
            // still closes the menu and calls onSelect with the same value.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label, style = AppTypography.bodyRegular, color = AppColors.textPrimary) },
                    onClick = {
                        expanded = false
                        onSelect(option.value)
                    },
                    trailingIcon = if (option.value == selected) {
                        { Icon(AppIcons.check, contentDescription = null, tint = AppColors.primaryBlue, modifier = Modifier.size(AppSpacing.iconSmall)) }
                    } else {
                        null
                    },
                )
            }
        }
    }
}
