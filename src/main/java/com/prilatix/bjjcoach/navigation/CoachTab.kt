/*
 * Lists the four coach tabs, each pairing a display title with its icon.
 */
package com.prilatix.bjjcoach.navigation

import androidx.compose.ui.graphics.vector.ImageVector

import com.prilatix.bjjcoach.designsystem.components.AppIcons

/**
 * Declaration order sets each tab's ordinal and its position in entries.
 */
enum class CoachTab(val title: String, val icon: ImageVector) {
    Schedule("Schedule", AppIcons.calendar),
    Members("Members", AppIcons.group),
    Finance("Finance", AppIcons.payments),
    Merch("Merch", AppIcons.bag),
}
