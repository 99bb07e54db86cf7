/*
 * Renders one member's detail screen from state objects owned by its caller: a toolbar with Edit
 * and Delete, a delete error banner, a confirmation dialog, load placeholders, and, once a member
 * is present, a header card, a segment chip row and the section for the chosen segment. Delete
 * goes through a hoisted dialog flag: the toolbar button sets it, and the dialog's confirm clears
 * it and then calls the view model's delete. The `segment` MutableState is shared with the chip
 * items, so writing it there switches which section the body draws.
 */
package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.data.model.initials
import com.prilatix.bjjcoach.designsystem.components.AppBadge
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AvatarView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailNavigationBar
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView

// ── Segment ───────────────────────────────────────────────────────────────────

/** The segments with short chip labels; [MemberSegment] (full labels) is the one the screen uses. */
private enum class ShortMemberSegment(val label: String) {
    Overview("Overview"),
    Schedule("Schedule"),
    Payments("Payments"),
    Diet("Diet"),
    /**
     * Competitions is the only entry whose label differs from its name.
     */
    Competitions("Comps")
}

// ── Screen ────────────────────────────────────────────────────────────────────

/**
 * The body of [MemberDetailScreen], which owns the view model and the states passed in.
 * [member] is null unless the load succeeded. The Edit and Delete actions, the header card and the
 * segment content are all hidden while loading, empty or failed.
 */
@Composable
internal fun MemberDetailContent(
    member: Member?,
    onBack: () -> Unit,
    controller: SheetController,
    deleteState: State<SubmitState<Unit>>,
    showDeleteDialog: MutableState<Boolean>,
    model: MemberDetailViewModel,
    memberUiState: State<UiState<Member>>,
    segment: MutableState<MemberSegment>,
) {
    val memberState = readUiState(memberUiState)
    val submitState = readSubmitState(deleteState)
    // The delegate reads and writes the caller's MutableState, so opening or closing the dialog
    // here changes the flag the caller holds.
    var showDeleteConfirm by showDeleteDialog

    // Everything scrolls as one column. A vertically scrolling lazy list placed inside it would
    // get unbounded height, which Compose rejects; the horizontal LazyRow below is allowed.
    Column(
        modifier = Modifier
            .background(AppColors.background)
            .fillMaxWidth()
            // Long sections (payment history) scroll with the header.
            .verticalScroll(rememberScrollState())
    ) {
        // The title falls back to "Member" while no member is present.
        DetailNavigationBar(
            title = member?.name ?: "Member",
            onBack = onBack
        ) {
            // Both actions need a loaded member, so the toolbar has no actions while loading,
            // empty or failed.
            if (member != null) {
                // The sheet loads the member by id.
                TextButton(onClick = { controller.openEditMember(member.id) }) {
                    Text("Edit", color = AppColors.playmakerPurple)
                }
                // While a delete is submitting, the button is disabled and shows a spinner instead
                // of its label. This stops the dialog from reopening and a second delete from
                // starting.
                val isWorking = submitState is SubmitState.Submitting
                TextButton(
                    onClick = { showDeleteConfirm = true },
                    enabled = !isWorking
                ) {
                    if (isWorking) LoadingView() else Text("Delete", color = AppColors.errorRed)
                }
            }
        }

        // Submit error banner
        (submitState as? SubmitState.Error)?.let { error ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.errorRed.copy(alpha = 0.1f))
                    .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets a long message wrap while the Dismiss text keeps its place
                    // at the end of the row.
                    Text(
                        error.message,
                        style = AppTypography.footnote,
                        color = AppColors.errorRed,
                        modifier = Modifier.weight(1f)
                    )
                    // Dismiss asks the view model to clear the error, and the banner goes away
                    // only once the submit state stops being Error. The banner does not depend on
                    // whether a member is loaded.
                    Text(
                        "Dismiss",
                        style = AppTypography.footnote,
                        color = AppColors.errorRed,
                        modifier = Modifier
                            .clickable { model.clearDeleteError() }
                            .padding(horizontal = AppSpacing.small)
                    )
                }
            }
        }

        // Delete confirmation dialog
        if (showDeleteConfirm) {
            // Tapping outside the dialog or pressing Cancel only closes it. Confirm closes it
            // before calling delete, so progress is then shown on the toolbar button rather than
            // in the dialog.
            AlertDialog(
                onDismissRequest = { showDeleteConfirm = false },
                confirmButton = {
                    TextButton(onClick = {
                        showDeleteConfirm = false
                        model.delete()
                    }) { Text("Delete", color = AppColors.errorRed) }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteConfirm = false }) { Text("Cancel") }
                },
                title = { Text("Delete Member") },
                text = {
                    Text(
                        if (member != null) "Are you sure you want to delete ${member.name}? This cannot be undone."
                        else "Are you sure? This cannot be undone."
                    )
                }
            )
        }

        // This block draws only the placeholders. Success draws nothing here, because the member
        // content below is gated on `member` instead.
        when (val s = memberState) {
            UiState.Loading -> Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) {
                LoadingView()
            }
            UiState.Empty -> Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) {
                EmptyStateView(title = "Member not found")
            }
            is UiState.Error -> Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) {
                // The error text comes from `userMessage()` on the stored error, and Retry calls
                // the view model's retry.
                ErrorView(
                    title = "Couldn't load member",
                    message = s.error.userMessage(),
                    onRetry = model::retry
                )
            }
            is UiState.Success -> {}
        }

        if (member != null) {
            // `beltColors` is null for an unranked member. The avatar then uses the tertiary
            // background with inverse text.
            val beltColors = member.belt?.let { AppColors.belt(it) }

            // Header card
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.calendarWidgetBackground)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.large),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With weight 1 the name column takes all the width the 56dp avatar leaves.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
                    ) {
                        Text(
                            member.name,
                            style = AppTypography.heading2,
                            color = AppColors.textInverse
                        )
                        // Groups are joined with a middle dot, so ["Kids", "Comp"] shows as "Kids
                        // · Comp". An empty list still produces an empty text line.
                        Text(
                            member.groups.joinToString(" · "),
                            style = AppTypography.subheadline,
                            color = AppColors.textInverse.copy(alpha = 0.7f)
                        )
                    }
                    AvatarView(
                        size = 56.dp,
                        initials = member.initials(),
                        backgroundColor = beltColors?.background ?: AppColors.tertiaryBackground,
                        textColor = beltColors?.text ?: AppColors.textInverse
                    )
                }
            }

            // Segment selector
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppSpacing.standard)
            ) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                    // Items are built by count and index, and the full entry list goes with each
                    // item so it can look up its segment and write the shared `segment` state.
                    items(MemberSegment.entries.size) { index ->
                        MemberSegmentItem(index, MemberSegment.entries, segment)
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.screenHorizontalPadding),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
            ) {
                // The `when` covers every MemberSegment, so adding a segment needs a branch here.
                // Overview is drawn from the member object itself, while the other four sections
                // receive only its id.
                when (segment.value) {
                    MemberSegment.Overview -> OverviewSection(member)
                    MemberSegment.Schedule -> ScheduleSection(member.id)
                    MemberSegment.Payments -> PaymentsSection(member.id)
                    MemberSegment.Diet -> DietSection(member.id)
                    MemberSegment.Competitions -> CompetitionsSection(member.id)
                }
                // This gives a bottom gap after the last section, inside the scrolling column.
                Spacer(Modifier.height(AppSpacing.large))
            }
        }
    }
}

// ── Overview ──────────────────────────────────────────────────────────────────

@Composable
private fun OverviewSection(member: Member) {
    // Each text field gets a row only when it is non-null and not blank. Because `isNullOrBlank`
    // carries a contract, Kotlin smart-casts the field to String inside the branch. The weight is
    // checked only for null and is formatted by `weightText`. With no belt, the badge reads
    // "Unranked" and the ribbon uses the divider colour.
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                BeltRibbonView(belt = member.belt, height = 6.dp)
                Spacer(Modifier.width(AppSpacing.small))
                AppBadge(text = member.belt?.label ?: "Unranked")
            }
            if (!member.sex.isNullOrBlank()) {
                MemberInfoRow("Sex", member.sex)
            }
            if (!member.ageGroup.isNullOrBlank()) {
                MemberInfoRow("Age Group", member.ageGroup)
            }
            if (!member.weightBracket.isNullOrBlank()) {
                MemberInfoRow("Weight Bracket", member.weightBracket)
            }
            if (member.weightKg != null) {
                MemberInfoRow("Weight", weightText(member.weightKg))
            }
            if (!member.dietGoal.isNullOrBlank()) {
                MemberInfoRow("Diet Goal", member.dietGoal)
            }
            if (!member.memberSince.isNullOrBlank()) {
                MemberInfoRow("Member Since", member.memberSince)
            }
            if (!member.email.isNullOrBlank()) {
                MemberInfoRow("Email", member.email)
            }
            if (!member.phoneNumber.isNullOrBlank()) {
                MemberInfoRow("Phone", member.phoneNumber)
            }
        }
    }
}

/** A short bar in the belt's colour; the divider colour when there is no belt. */
@Composable
private fun BeltRibbonView(belt: BeltLevel?, height: Dp) {
    // The width is fixed at 40dp and the height comes from the caller (6dp in the overview). The
    // clip comes before the background so the colour is cut to the pill shape; in the other order
    // the corners would stay square.
    Box(
        modifier = Modifier
            .width(40.dp)
            .height(height)
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(belt?.let { AppColors.belt(it).badge } ?: AppColors.divider)
    )
}

// Empty section stubs, unused: the sections drawn above are in MemberDetailScreen.kt.

// ── Schedule ──────────────────────────────────────────────────────────────────

@Composable
private fun ScheduleSectionStub(memberId: String) {
}

// ── Payments ──────────────────────────────────────────────────────────────────

@Composable
private fun PaymentsSectionStub(memberId: String) {
}

// ── Diet ──────────────────────────────────────────────────────────────────────

@Composable
private fun DietSectionStub(memberId: String) {
}

// ── Competitions ──────────────────────────────────────────────────────────────

@Composable
private fun CompetitionsSectionStub(memberId: String) {
}
