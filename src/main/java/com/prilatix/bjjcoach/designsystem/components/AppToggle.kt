/*
 * Wraps Material's Switch with the app's colours only; it is fully controlled, so the switch moves
 * only when the caller updates isOn from onCheckedChange.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.prilatix.bjjcoach.designsystem.theme.AppColors

/** On/off switch: white thumb, green track when on, grey when off. */
@Composable
fun AppToggle(
    isOn: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the four enabled-state colours are set; the disabled colours stay at Material's
    // defaults.
    Switch(
        checked = isOn,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = AppColors.successGreen,
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = AppColors.tertiaryBackground,
        ),
    )
}
