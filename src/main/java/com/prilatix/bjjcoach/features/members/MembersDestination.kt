/*
 * Two members destinations: the root, or a detail keyed by memberId.
 */
package com.prilatix.bjjcoach.features.members

sealed interface MembersDestination {
    data object Root : MembersDestination
    data class MemberDetail(val memberId: String) : MembersDestination
}
