package com.prilatix.bjjcoach.navigation

/** Sub-tabs available within the Members root context. */
enum class MembersSubTab(val label: String) {
    /**
     * Declaration order fixes each entry's ordinal and its place in entries.
     */
    Members("Members"),
    Groups("Groups"),
}
