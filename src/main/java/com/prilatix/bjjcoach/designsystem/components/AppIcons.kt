/*
 * Gathers the app's icons in one object under the names screens use, each a fixed reference to a
 * Material icon vector. Because they are plain properties rather than composable lookups, any code
 * can read them, and swapping a glyph app-wide means changing one line here. Several names differ
 * from the Material icon they point at, so search here by the app's name, not Material's.
 * Components in this package draw them at iconSmall size with their own tint.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's icons, as Material vectors under the names the screens use. Plain values, so enum
 * initializers outside composition can read them.
 */
object AppIcons {
    val add: ImageVector = Icons.Filled.Add
    /**
     * back, chevronRight, list and send use the AutoMirrored variants, which flip horizontally in
     * right-to-left layouts; every other entry keeps one direction.
     */
    val back: ImageVector = Icons.AutoMirrored.Filled.ArrowBack
    val bag: ImageVector = Icons.Filled.ShoppingBag
    val building: ImageVector = Icons.Filled.Business
    /**
     * DateTimeRow and GreenDatePill show this beside their dates.
     */
    val calendar: ImageVector = Icons.Filled.DateRange
    val camera: ImageVector = Icons.Filled.PhotoCamera
    val cancel: ImageVector = Icons.Filled.Cancel
    /**
     * Marks the chosen entry in AppDropdown's menu and in SelectorOptionRow.
     */
    val check: ImageVector = Icons.Filled.Check
    /**
     * Trailing chevron of AppDropdown and CapsuleDropdownRow, shown on rows that open a list of
     * choices.
     */
    val chevronDown: ImageVector = Icons.Filled.KeyboardArrowDown
    /**
     * AppListRow ends every row with this, tinted tertiary.
     */
    val chevronRight: ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight
    /**
     * MemberPill's remove control, one of the few icons here given a content description.
     */
    val close: ImageVector = Icons.Filled.Close
    val document: ImageVector = Icons.Filled.Description
    val edit: ImageVector = Icons.Filled.Edit
    val email: ImageVector = Icons.Filled.Email
    val filter: ImageVector = Icons.Filled.FilterList
    val fitness: ImageVector = Icons.Filled.FitnessCenter
    val flag: ImageVector = Icons.Filled.Flag
    val group: ImageVector = Icons.Filled.Group
    val handRaised: ImageVector = Icons.Filled.PanTool
    val history: ImageVector = Icons.Filled.History
    val inventory: ImageVector = Icons.Filled.Inventory2
    val list: ImageVector = Icons.AutoMirrored.Filled.List
    /**
     * The pin in CapsuleLocationRow.
     */
    val location: ImageVector = Icons.Filled.LocationOn
    val lock: ImageVector = Icons.Filled.Lock
    val mic: ImageVector = Icons.Filled.Mic
    val notifications: ImageVector = Icons.Filled.Notifications
    val payments: ImageVector = Icons.Filled.Payments
    val person: ImageVector = Icons.Filled.Person
    val profile: ImageVector = Icons.Filled.AccountCircle
    val remove: ImageVector = Icons.Filled.Remove
    /**
     * Clock on the time capsule of DateTimeRow.
     */
    val schedule: ImageVector = Icons.Filled.Schedule
    /**
     * Leading icon of AppSearchBar.
     */
    val search: ImageVector = Icons.Filled.Search
    val send: ImageVector = Icons.AutoMirrored.Filled.Send
    val settings: ImageVector = Icons.Filled.Settings
    val star: ImageVector = Icons.Filled.Star
    val trash: ImageVector = Icons.Filled.Delete
    val warning: ImageVector = Icons.Filled.Warning
}
