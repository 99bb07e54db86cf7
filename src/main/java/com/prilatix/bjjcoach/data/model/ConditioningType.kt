/*
 * Closed set of six conditioning kinds, including Unknown.
 */
package com.prilatix.bjjcoach.data.model

enum class ConditioningType {
    Explosive,
    Endurance,
    Strength,
    Mobility,
    Recovery,
    Unknown,
}
