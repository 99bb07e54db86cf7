/*
 * Switches the Members tab between a root list and a member detail page using a remembered
 * destination state. An effect copies each destination into the shared sub-tab state as a
 * navigation context and a back action. At the root, the sub-tab's members selection picks the
 * list or groups screen. Both screens share one view model, and a row tap moves to the detail
 * destination.
 */
package com.prilatix.bjjcoach.features.members

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel

import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState
import com.prilatix.bjjcoach.navigation.MembersSubTab
import com.prilatix.bjjcoach.navigation.NavigationContext

@Composable
fun MembersFlow() {
    // Held only in composition, so it starts at Root again whenever this composable leaves and
    // re-enters.
    var destination by remember { mutableStateOf<MembersDestination>(MembersDestination.Root) }
    val coachSubTabState = LocalCoachSubTabState.current

    // Single ViewModel shared by the Members and Groups screens.
    val viewModel: MembersViewModel = viewModel(
        initializer = { MembersViewModel() }
    )

    // Report the navigation context and back action to the sub-tab state whenever destination changes.
    DisposableEffect(destination) {
        when (val dest = destination) {
            MembersDestination.Root -> {
                coachSubTabState.navigationContext = NavigationContext.Root
                // Root has nothing to go back to, so the back action does nothing.
                coachSubTabState.navigateBack = {}
            }
            is MembersDestination.MemberDetail -> {
                coachSubTabState.navigationContext = NavigationContext.MemberDetail(dest.memberId)
                // Going back resets the local destination, which recomposes to the list and reruns
                // this effect.
                coachSubTabState.navigateBack = { destination = MembersDestination.Root }
            }
        }
        // There is nothing to undo, because the next destination's run overwrites both fields.
        onDispose {}
    }

    when (val dest = destination) {
        MembersDestination.Root -> {
            // "Members" tab shows the member list; "Groups" tab shows the groups screen.
            // Both screens navigate to MemberDetail on member row tap.
            when (coachSubTabState.members) {
                MembersSubTab.Members -> MembersScreen(
                    viewModel = viewModel,
                    onMemberClick = { memberId ->
                        destination = MembersDestination.MemberDetail(memberId = memberId)
                    },
                )
                MembersSubTab.Groups -> MembersGroupsScreen(
                    viewModel = viewModel,
                    onMemberClick = { memberId ->
                        destination = MembersDestination.MemberDetail(memberId = memberId)
                    },
                )
            }
        }
        is MembersDestination.MemberDetail -> {
            MemberDetailScreen(
                memberId = dest.memberId,
                onBack = { destination = MembersDestination.Root },
            )
        }
    }
}
