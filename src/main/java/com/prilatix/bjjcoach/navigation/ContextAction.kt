package com.prilatix.bjjcoach.navigation

/**
 * Context-sensitive actions that can be triggered from the current
 * [NavigationContext].
 */
sealed interface ContextAction {
    // Schedule
    data object AddGroup : ContextAction
    data object AddSchedule : ContextAction
    data object OpenScheduleSearch : ContextAction
    /**
     * The data class compares by tab, so two changes to the same sub-tab are equal.
     */
    data class ScheduleSubTabChanged(val tab: ScheduleSubTab) : ContextAction

    // Members
    data object AddMember : ContextAction
    /**
     * Carries the chosen tab and compares by it, as the schedule variant does.
     */
    data class MembersSubTabChanged(val tab: MembersSubTab) : ContextAction

    // Merch
    data object AddProduct : ContextAction
    data object NewMerchTransaction : ContextAction

    // Finance
    data object AddTransaction : ContextAction

    // Universal
    data object FeeSettings : ContextAction
    data object NavigateBack : ContextAction
}
