package com.prilatix.bjjcoach.navigation

/** Sub-tabs available within the Schedule root context. */
enum class ScheduleSubTab(val label: String) {
    Week("Week"),
    /**
     * Inside this enum, a bare List refers to this entry, not kotlin.collections.List.
     */
    List("List"),
    Events("Events"),
}
