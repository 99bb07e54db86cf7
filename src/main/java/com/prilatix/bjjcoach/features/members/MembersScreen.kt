/*
 * Shows the gym's members as a searchable, filterable list grouped by belt. The search text and
 * the selected filter tab live in saveable state here, and the member list comes from the view
 * model's UiState flow. Loading, empty and error states get their own views, and an error's retry
 * goes back to the view model. On success the list is narrowed by name and by age filter, then
 * handed to BeltGroupedList, which splits it into rank sections. The Add pill opens the add-member
 * sheet through LocalSheetController, and tapping a row reports that member's id through
 * onMemberClick.
 */
package com.prilatix.bjjcoach.features.members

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.data.model.initials
import com.prilatix.bjjcoach.designsystem.components.AppIconButton
import com.prilatix.bjjcoach.designsystem.components.AppIconButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppSearchBar
import com.prilatix.bjjcoach.designsystem.components.AvatarView
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.AddSheet
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppScreenContainer
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView

import java.time.LocalDate

/** Members list: search, Add / voice-add actions, filter tabs, belt-grouped list. */
@Composable
fun MembersScreen(
    modifier: Modifier = Modifier,
    viewModel: MembersViewModel,
    onMemberClick: (String) -> Unit = {},
) {
    // rememberSaveable keeps the query and tab across configuration changes; the query is stored
    // untrimmed and only trimmed when matching.
    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(MembersFilter.All) }
    // By default, collectAsStateWithLifecycle stops collecting while the lifecycle is below
    // STARTED.
    val members by viewModel.members.collectAsStateWithLifecycle()

    AppScreenContainer(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            SearchActionsRow(
                query = query,
                onQueryChange = { query = it },
            )
            FilterRow(filter = filter, onFilterChange = { filter = it })

            // Binding to ui lets the Error and Success branches smart-cast to read error and data.
            // In Success, a blank query trims to "", which every name contains, so only the tab
            // filter applies then.
            when (val ui = members) {
                UiState.Loading -> LoadingView()
                UiState.Empty -> EmptyStateView(
                    title = "No members yet",
                    message = "Members you add will show up here.",
                    icon = AppIcons.group,
                )
                is UiState.Error -> ErrorView(
                    title = "Couldn't load members",
                    message = ui.error.userMessage(),
                    onRetry = viewModel::retry,
                )
                is UiState.Success -> BeltGroupedList(
                    members = ui.data.filter { it.name.contains(query.trim(), ignoreCase = true) && filter.includes(it) },
                    onMemberClick = onMemberClick,
                )
            }
        }
    }
}

/** Kids are members under 18 by date of birth; everyone else, with or without one, is an adult. */
private fun MembersFilter.includes(member: Member): Boolean {
    // The null-safe chain plus == true sends a missing birth date to adult. Born 2010-06-01,
    // plusYears(18) gives 2028-06-01, which is after any earlier today, so the member is a kid. On
    // the 18th birthday itself isAfter is false, so the member counts as an adult.
    val isKid = member.dateOfBirth?.plusYears(18)?.isAfter(LocalDate.now()) == true
    // The when is exhaustive over the enum, so a new MembersFilter entry will not compile until it
    // gets a branch here.
    return when (this) {
        MembersFilter.All -> true
        MembersFilter.Adults -> !isKid
        MembersFilter.Kids -> isKid
    }
}

/** Search field with voice-add and Add buttons. */
@Composable
private fun SearchActionsRow(
    query: String,
    onQueryChange: (String) -> Unit,
) {
    // The controller is read during composition because CompositionLocal.current is composable and
    // cannot be read inside the onClick lambda.
    val sheetController = LocalSheetController.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the search bar whatever width the two buttons leave.
        AppSearchBar(
            query = query,
            onQueryChange = onQueryChange,
            placeholder = "Search members",
            modifier = Modifier.weight(1f),
        )
        AppIconButton(
            icon = AppIcons.mic,
            onClick = {},
            contentDescription = "Voice add",
            style = AppIconButtonStyle.Subtle,
            iconTint = AppColors.successGreen,
        )
        AddPill(onClick = { sheetController.open(AddSheet.AddMember) })
    }
}

/** Compact "Add" pill. */
@Composable
private fun AddPill(onClick: () -> Unit) {
    // Modifier order matters: clip comes before background so the fill is rounded, and clickable
    // comes before padding so the padded area is tappable and the ripple stays inside the pill.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.primaryButtonBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // There is no content description because the adjacent "Add" text already labels the pill.
        Icon(
            imageVector = AppIcons.add,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textOnBrand,
        )
        Text(
            text = "Add",
            color = AppColors.textOnBrand,
            style = AppTypography.pillText,
        )
    }
}

/** One pill tab per filter option; the current one is shown selected. */
@Composable
private fun FilterRow(
    filter: MembersFilter,
    onFilterChange: (MembersFilter) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        // Tabs follow the enum's declaration order. Each tab is wrapped in a clipped Row so the
        // click ripple matches the pill shape.
        MembersFilter.entries.forEach { option ->
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                    .clickable { onFilterChange(option) },
            ) {
                TagView(
                    text = option.label,
                    color = AppColors.primaryBlue,
                    selected = option == filter,
                )
            }
        }
    }
}

/**
 * Members grouped under belt headers, highest rank first; members without a belt
 * come last under an "Unknown" header.
 */
@Composable
private fun BeltGroupedList(
    members: List<Member>,
    onMemberClick: (String) -> Unit,
) {
    // remember compares its key with equals, so the grouping is rebuilt only when the filtered
    // list differs by that comparison, not merely because filter made a new list.
    val groups = remember(members) {
        // Reversing BeltLevel.entries lists the last-declared level first, and takeIf drops levels
        // with no members. With levels declared L1, L2, L3, members on L1 and L3 and one member
        // without a belt produce groups L3, L1, then Unknown.
        BeltLevel.entries.reversed()
            .mapNotNull { rank -> members.filter { it.belt == rank }.takeIf(List<Member>::isNotEmpty)?.let { rank to it } }
            .let { ordered ->
                val unassigned = members.filter { it.belt == null }
                // The null-belt group is appended last, and only when it is non-empty, so the
                // Unknown header never appears over an empty section.
                if (unassigned.isNotEmpty()) ordered + (null to unassigned) else ordered
            }
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = AppSpacing.large),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        // LazyColumn keys must be unique. Headers are keyed by belt name or "unknown", and rows by
        // member id, so one id appearing twice in the list would break the column.
        groups.forEach { (belt, rows) ->
            item(key = "header_${belt?.name ?: "unknown"}") { BeltSectionHeader(belt = belt) }
            // Rows are looked up by index into this section's list, so each click reports the id
            // of the member in that row.
            items(rows.size, key = { rows[it].id }) { index ->
                MemberRow(member = rows[index], onClick = { onMemberClick(rows[index].id) })
            }
        }
    }
}

/**
 * Draws a section header: a 10dp rounded dot in the belt's badge color, or the divider color when
 * the belt is null, next to the enum's raw name or "Unknown".
 */
@Composable
private fun BeltSectionHeader(belt: BeltLevel?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.small, bottom = AppSpacing.extraSmall),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .background(belt?.let { AppColors.belt(it).badge } ?: AppColors.divider),
        )
        Text(
            text = belt?.name ?: "Unknown",
            color = AppColors.textPrimary,
            style = AppTypography.sectionHeader,
        )
    }
}

/**
 * Draws one tappable member card and is internal so other screens in the module can reuse it. When
 * the member has a belt, the avatar uses that belt's background and text colors. Without one, it
 * falls back to the tertiary background and secondary text colors.
 */
@Composable
internal fun MemberRow(member: Member, onClick: () -> Unit) {
    val belt = member.belt?.let { AppColors.belt(it) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(AppColors.cardBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.medium),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarView(
            initials = member.initials(),
            size = 44.dp,
            backgroundColor = belt?.background ?: AppColors.tertiaryBackground,
            textColor = belt?.text ?: AppColors.textSecondary,
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                text = member.name,
                color = AppColors.textPrimary,
                style = AppTypography.bodyMedium,
            )
            // Only the first group is shown; a member with no groups shows an em dash instead of
            // an empty line.
            Text(
                text = member.groups.firstOrNull() ?: "—",
                color = AppColors.textSecondary,
                style = AppTypography.subheadline,
            )
        }
        Icon(
            imageVector = AppIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textTertiary,
        )
    }
}
