/*
 * Draws a one-row bar whose leading area comes from the navigation context in
 * LocalCoachSubTabState and whose trailing edge is a fixed AI button. At the root, the selected
 * tab picks a row of chips. Inside a detail context, a back breadcrumb appears instead. Every tap
 * goes upward as a ContextAction through onAction, so the bar never changes navigation or sub-tab
 * state itself. It only reads that state to mark the selected chip. The small chip composables at
 * the end are shared by all the per-tab rows.
 */
package com.prilatix.bjjcoach.navigation

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Contextual action bar. The leading edge shows the selected root tab's
 * actions, or a back breadcrumb inside a detail context; the AI button
 * sits on the trailing edge.
 */
@Composable
fun ContextualActionBar(
    selectedTab: CoachTab,
    onAITapped: () -> Unit,
    onAction: (ContextAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The navigation context and sub-tab selection are read from the composition local, not from
    // parameters. Whatever provides LocalCoachSubTabState above this bar therefore decides what
    // the leading area shows.
    val state = LocalCoachSubTabState.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = AppSpacing.shellHorizontalPadding,
                vertical = AppSpacing.small
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the leading box all width left after the spacer and the fixed-size AI
        // button. This keeps the AI button pinned to the trailing edge however many chips are
        // shown.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // MemberDetail is matched with `is` because it is a type whose instances are matched
            // by class, while the other contexts are compared as single values. Every detail
            // branch sends the same NavigateBack, so where back leads is decided by the onAction
            // handler, not by this bar.
            when (state.navigationContext) {
                NavigationContext.Root -> RootContextActions(selectedTab, state, onAction)
                is NavigationContext.MemberDetail -> BackBreadcrumb("Members") {
                    onAction(ContextAction.NavigateBack)
                }
                NavigationContext.FinanceDetail -> BackBreadcrumb("Finance") {
                    onAction(ContextAction.NavigateBack)
                }
                NavigationContext.GroupDetail -> BackBreadcrumb("Groups") {
                    onAction(ContextAction.NavigateBack)
                }
                // Merch detail frames (products list, monthly sales,
                // orders, and the drill-in detail) all collapse to
                // a single "Merch" breadcrumb back.
                NavigationContext.MerchProducts,
                NavigationContext.MerchSales,
                NavigationContext.MerchOrders,
                NavigationContext.MerchDetail -> BackBreadcrumb("Merch") {
                    onAction(ContextAction.NavigateBack)
                }
            }
        }

        // Keeps a fixed gap so wide leading content never touches the AI button.
        Spacer(Modifier.size(AppSpacing.small))

        // AI button (right).
        AIButton(onClick = onAITapped)
    }
}

@Composable
private fun RootContextActions(
    selectedTab: CoachTab,
    state: CoachSubTabState,
    onAction: (ContextAction) -> Unit
) {
    // Only Schedule and Members receive state, because only their rows highlight a selected
    // sub-tab. The Finance and Merch chips are always drawn unselected.
    when (selectedTab) {
        CoachTab.Schedule -> ScheduleActions(state, onAction)
        CoachTab.Members -> MembersActions(state, onAction)
        CoachTab.Finance -> FinanceActions(onAction)
        CoachTab.Merch -> MerchActions(onAction)
    }
}

@Composable
private fun ScheduleActions(state: CoachSubTabState, onAction: (ContextAction) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One chip per ScheduleSubTab entry, in declaration order. A chip is selected when it
        // equals state.schedule. Tapping the chip that is already selected still emits
        // ScheduleSubTabChanged for it.
        ScheduleSubTab.entries.forEach { tab ->
            ScheduleChip(
                tab = tab,
                selected = state.schedule == tab,
                onClick = { onAction(ContextAction.ScheduleSubTabChanged(tab)) }
            )
        }
    }
}

@Composable
private fun ScheduleChip(
    tab: ScheduleSubTab,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Only the selected tab shows icon plus label and the rest are icon-only circles, so at most
    // one schedule label is visible at a time.
    val icon = when (tab) {
        ScheduleSubTab.Week -> AppIcons.calendar
        ScheduleSubTab.List -> AppIcons.list
        ScheduleSubTab.Events -> AppIcons.flag
    }
    val displayLabel = when (tab) {
        // Events is displayed as "Planner" rather than its own label; every other tab uses
        // tab.label unchanged.
        ScheduleSubTab.Events -> "Planner"
        else -> tab.label
    }
    if (selected) {
        IconLabelChip(
            icon = icon,
            label = displayLabel,
            onClick = onClick
        )
    } else {
        IconChip(
            icon = icon,
            onClick = onClick
        )
    }
}

@Composable
private fun IconLabelChip(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit
) {
    // clip comes before background and clickable so the fill and the press ripple both follow the
    // pill shape. Padding after clickable keeps the padded area inside the touch target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.secondaryBackground)
            .clickable(onClick = onClick)
            .padding(
                horizontal = AppSpacing.medium,
                vertical = AppSpacing.chipVerticalPadding
            ),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textPrimary
        )
        Text(
            text = label,
            style = AppTypography.pillText,
            color = AppColors.textPrimary
        )
    }
}

@Composable
private fun MembersActions(state: CoachSubTabState, onAction: (ContextAction) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One text pill per MembersSubTab entry, with selection decided by equality with
        // state.members.
        MembersSubTab.entries.forEach { tab ->
            ChipPill(
                label = tab.label,
                selected = state.members == tab,
                onClick = { onAction(ContextAction.MembersSubTabChanged(tab)) }
            )
        }
        // + button — switch-aware
        val action = if (state.members == MembersSubTab.Members) {
            ContextAction.AddMember
        } else {
            ContextAction.AddGroup
        }
        // The action is fixed when this row composes: Members gives AddMember and any other
        // MembersSubTab value gives AddGroup. When state.members changes and the row recomposes,
        // the same + button starts sending the other action.
        IconChip(
            icon = AppIcons.add,
            onClick = { onAction(action) }
        )
    }
}

@Composable
private fun FinanceActions(onAction: (ContextAction) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // selected = false keeps these pills transparent with secondary text, so they act as plain
        // buttons. The trailing lambda is ChipPill's onClick.
        ChipPill(label = "Add", selected = false) {
            onAction(ContextAction.AddTransaction)
        }
        ChipPill(label = "Settings", selected = false) {
            onAction(ContextAction.FeeSettings)
        }
    }
}

@Composable
private fun MerchActions(onAction: (ContextAction) -> Unit) {
    // Two chips at the root: record a new sale and add a catalog product.
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The plus sign in "+ Product" is part of the label text, unlike the Members row, which
        // uses a separate IconChip for add.
        ChipPill(label = "Sale", selected = false) {
            onAction(ContextAction.NewMerchTransaction)
        }
        ChipPill(label = "+ Product", selected = false) {
            onAction(ContextAction.AddProduct)
        }
    }
}

// ── Reusable chips ────────────────────────────────────────────────

@Composable
private fun ChipPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // Background and text colors are chosen from selected as targets. The animated values below
    // follow these targets rather than switching at once.
    val bg = if (selected) {
        AppColors.secondaryBackground
    } else {
        Color.Transparent
    }
    val textColor = if (selected) {
        AppColors.textPrimary
    } else {
        AppColors.textSecondary
    }
    // When selected flips, the color tweens over 200 ms toward the new target, so switching
    // sub-tabs fades one pill in as the other fades out. The label only names the animation for
    // tooling.
    val animatedBg by animateColorAsState(
        targetValue = bg,
        animationSpec = tween(200),
        label = "chipBg"
    )
    val animatedText by animateColorAsState(
        targetValue = textColor,
        animationSpec = tween(200),
        label = "chipText"
    )
    // Same modifier order as IconLabelChip: the shape clips fill and ripple, and the padding sits
    // inside the clickable area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(animatedBg)
            .clickable(onClick = onClick)
            .padding(
                horizontal = AppSpacing.medium,
                vertical = AppSpacing.chipVerticalPadding
            )
    ) {
        Text(
            text = label,
            style = AppTypography.pillText,
            color = animatedText
        )
    }
}

@Composable
private fun IconChip(icon: ImageVector, onClick: () -> Unit) {
    // size comes first so the circle clip, background and touch area all cover the same fixed
    // square.
    Box(
        modifier = Modifier
            .size(AppSpacing.contextIconSize)
            .clip(CircleShape)
            .background(AppColors.tertiaryBackground)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // contentDescription is null, so these icon-only chips carry no spoken label of their own.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textTertiary
        )
    }
}

@Composable
private fun BackBreadcrumb(label: String, onClick: () -> Unit) {
    // The border uses the same rounded shape as the clip so the outline matches the pill. There is
    // no fill, which sets the breadcrumb apart from the filled chips.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .border(
                width = AppSpacing.borderWidth,
                color = AppColors.borderStrong,
                shape = RoundedCornerShape(AppSpacing.cornerRadiusPill)
            )
            .clickable(onClick = onClick)
            .padding(
                horizontal = AppSpacing.medium,
                vertical = AppSpacing.chipVerticalPadding
            ),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = AppIcons.back,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textPrimary
        )
        Text(
            text = label,
            style = AppTypography.pillText,
            color = AppColors.textPrimary
        )
    }
}

@Composable
private fun AIButton(onClick: () -> Unit) {
    // A fixed-size dark circle showing the text "AI". It is independent of tab and navigation
    // context, so it looks the same on every screen that shows this bar.
    Box(
        modifier = Modifier
            .size(AppSpacing.aiButtonSize)
            .clip(CircleShape)
            .background(AppColors.aiButtonDark)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "AI",
            style = AppTypography.bodyMedium,
            color = AppColors.aiButtonDarkText
        )
    }
}
