/*
 * Shows the view model's groups state as a loading view, an empty view, an error view with retry,
 * or a list of group cards, chosen by the UiState case. The screen holds one expanded id, so at
 * most one card is open at a time, and tapping a card toggles it. Each card shows a name, a
 * description and a member-count badge, and animates in its member tags when expanded. Tapping a
 * tag passes that member's id up through onMemberClick.
 */
package com.prilatix.bjjcoach.features.members

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.TrainingGroup
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppScreenContainer
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.FlowLayout
import com.prilatix.bjjcoach.shared.components.LoadingView

/** Groups sub-screen — expandable group cards with member chips. */
@Composable
fun MembersGroupsScreen(
    modifier: Modifier = Modifier,
    viewModel: MembersViewModel,
    onMemberClick: (String) -> Unit = {},
) {
    // Id of the single expanded card; null means every card is collapsed. Held with plain
    // remember, so it survives recomposition but resets when the composable leaves composition,
    // for example on a configuration change.
    var expandedId by remember { mutableStateOf<String?>(null) }
    // Collects the groups flow only while the lifecycle is at least STARTED, and recomposes on
    // each new UiState.
    val state by viewModel.groups.collectAsStateWithLifecycle()

    AppScreenContainer(modifier = modifier) {
        // Binding the value to a local lets the Error and Success branches smart-cast it to read
        // error and data, which a delegated property does not allow.
        when (val s = state) {
            UiState.Loading -> LoadingView()
            UiState.Empty -> EmptyStateView(
                title = "No groups yet",
                message = "Groups you create will show up here.",
                icon = AppIcons.group,
            )
            is UiState.Error -> ErrorView(
                title = "Couldn't load groups",
                message = s.error.userMessage(),
                onRetry = viewModel::retry,
            )
            is UiState.Success -> LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = AppSpacing.standard),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            ) {
                // Keying by id keeps each item's identity across list updates; ids must be unique
                // in the list, because LazyColumn throws on duplicate keys.
                items(s.data, key = { it.id }) { group ->
                    val expanded = expandedId == group.id
                    // Example of the toggle: with expandedId "a", tapping "b" sets it to "b" and
                    // closes "a"; tapping "b" again sets it to null.
                    GroupCard(
                        group = group,
                        expanded = expanded,
                        onClick = { expandedId = if (expandedId == group.id) null else group.id },
                        onMemberClick = onMemberClick,
                    )
                }
            }
        }
    }
}

/** GroupCard — name + member count, tap to expand to member chips. */
@Composable
private fun GroupCard(
    group: TrainingGroup,
    expanded: Boolean,
    onClick: () -> Unit,
    onMemberClick: (String) -> Unit,
) {
    // The whole card is the tap target for expanding and collapsing.
    AppCard(modifier = Modifier.clickable(onClick = onClick)) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Weight gives the text column the width left after the badge and chevron row is
                // measured, so a long name does not push them out of the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(group.name, style = AppTypography.bodyLargeBold, color = AppColors.textPrimary)
                    // A null description still renders an empty Text rather than removing the
                    // line.
                    Text(group.description.orEmpty(), style = AppTypography.subheadline, color = AppColors.textSecondary)
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
                ) {
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(AppColors.tertiaryBackground)
                            .padding(horizontal = AppSpacing.small, vertical = 2.dp),
                    ) {
                        // Prefers the size of the loaded members list and falls back to
                        // memberCount only when members is null. For example, members null with
                        // memberCount 12 shows "12", but an empty members list shows "0" whatever
                        // memberCount holds.
                        Text(
                            text = (group.members?.size ?: group.memberCount).toString(),
                            style = AppTypography.caption,
                            color = AppColors.textSecondary,
                        )
                    }
                    // The chevron points down while expanded and right while collapsed; a null
                    // contentDescription leaves it out of accessibility.
                    Icon(
                        imageVector = if (expanded) AppIcons.chevronDown else AppIcons.chevronRight,
                        contentDescription = null,
                        tint = AppColors.textTertiary,
                        modifier = Modifier.size(AppSpacing.iconSmall),
                    )
                }
            }

            // Fades and grows the content on expand, and fades and shrinks it on collapse; the
            // content is removed from composition once the exit animation ends.
            AnimatedVisibility(
                visible = expanded,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                Column(
                    modifier = Modifier.padding(top = AppSpacing.small),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                ) {
                    // A null members list and an empty one both lead to the placeholder text, even
                    // when the badge shows a nonzero memberCount.
                    val members = group.members.orEmpty()
                    if (members.isEmpty()) {
                        Text("No members in this group.", style = AppTypography.caption, color = AppColors.textTertiary)
                    } else {
                        FlowLayout {
                            // Each tag is its own clickable, so a tap on it reports member.id and
                            // is handled by the tag rather than toggling the card.
                            members.forEach { member ->
                                Box(modifier = Modifier.clickable { onMemberClick(member.id) }) {
                                    // Tags are always drawn unselected; selection plays no part
                                    // here.
                                    TagView(text = member.name, color = AppColors.primaryBlue, selected = false)
                                }
                            }
                        }
                    }
                    // Tapping "Edit group" currently does nothing.
                    Text(
                        text = "Edit group",
                        style = AppTypography.smallButton,
                        color = AppColors.primaryBlue,
                        modifier = Modifier
                            .padding(top = AppSpacing.small)
                            .clickable { },
                    )
                }
            }
        }
    }
}
