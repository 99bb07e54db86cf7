package com.prilatix.bjjcoach.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Backed by Compose state, so changing any property recomposes readers.
 */
class CoachSubTabState {
    var schedule: ScheduleSubTab by mutableStateOf(ScheduleSubTab.Week)
    var members: MembersSubTab by mutableStateOf(MembersSubTab.Members)

    var navigationContext: NavigationContext by mutableStateOf(NavigationContext.Root)

    /** Back action for the coach shell; a no-op until one is set. */
    var navigateBack: () -> Unit by mutableStateOf({})
}
