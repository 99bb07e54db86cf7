/*
 * Five member segments in declared order, each with a label matching its name.
 */
package com.prilatix.bjjcoach.features.members

enum class MemberSegment(val label: String) {
    Overview("Overview"),
    Schedule("Schedule"),
    Payments("Payments"),
    Diet("Diet"),
    Competitions("Competitions"),
}
