/*
 * Closed set of five settings screens, so a when over them needs no else branch.
 */
package com.prilatix.bjjcoach.features.settings

sealed interface SettingsDestination {
    data object Root : SettingsDestination
    data object AiConfig : SettingsDestination
    data object AiHistory : SettingsDestination
    data object DeleteAccount : SettingsDestination
    data object Notifications : SettingsDestination
}
