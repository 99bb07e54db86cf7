/*
 * Three members filters, each carrying a label string equal to its name.
 */
package com.prilatix.bjjcoach.features.members

enum class MembersFilter(val label: String) {
    All("All"),
    Adults("Adults"),
    Kids("Kids"),
}
