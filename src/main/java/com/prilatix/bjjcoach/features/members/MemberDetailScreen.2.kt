package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.shared.SubmitState

@Composable
internal fun MemberDetailScreen(
    memberId: String,
    model: MemberDetailViewModel,
    controller: SheetController,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the chosen tab across recreation. The delete dialog uses plain
    // remember, so after recreation it starts closed.
    val segment = rememberSaveable { mutableStateOf(MemberSegment.Overview) }
    val deleteAlertShown = remember { mutableStateOf(false) }
    val deleteResult by model.delete.state.collectAsState()
    val member = model.member

    // Keyed on deleteResult, so this runs again on each state change. On Success the delete error
    // is cleared before leaving, so nothing is left to show after navigating back.
    LaunchedEffect(deleteResult) {
        if (deleteResult is SubmitState.Success) {
            model.clearDeleteError()
            onBack()
        }
    }

    PageShell(
        title = "Member",
        onBackClicked = onBack,
        primary = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.standard),
            ) {
                Icon(
                    AppIcons.edit,
                    contentDescription = "Edit",
                    modifier = Modifier
                        .size(AppSpacing.iconSmall)
                        .clickable(enabled = member != null) {
                            // The enabled flag already blocks taps while member is null. The null
                            // check narrows the type so member.id can be read.
                            if (member != null) controller.openEditMember(member.id)
                        },
                    tint = AppColors.textSecondary,
                )
                // While a delete is in flight the trash icon is replaced by a spinner
                if (deleteResult is SubmitState.Submitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(AppSpacing.iconSmall),
                        color = AppColors.errorRed,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        AppIcons.trash,
                        contentDescription = "Delete",
                        modifier = Modifier
                            .size(AppSpacing.iconSmall)
                            .clickable(enabled = member != null) {
                                if (member != null) deleteAlertShown.value = true
                            },
                        tint = AppColors.errorRed,
                    )
                }
            }
        },
        modifier = modifier,
    ) {
        item {
            // Only Loading, NeedsAuth and Error draw anything in this slot. A failed load offers
            // retry through model.refresh.
            when (val state = model.load.state.collectAsState().value) {
                SubmitState.Loading -> LoadingState(title = "Loading member")
                SubmitState.NeedsAuth -> EmptyState(
                    title = "Not signed in",
                    subtitle = "Sign in to view member details.",
                    icon = AppIcons.profile,
                    tint = AppColors.errorRed
                )
                is SubmitState.Error -> ErrorState(title = "Couldn't load member", detail = state.message, onRetry = model::refresh)
                // These states draw nothing here. Listing every remaining state keeps the when
                // exhaustive, so a new SubmitState case has to be handled.
                SubmitState.Success, SubmitState.Idle, is SubmitState.Submitting -> Unit
            }
        }

        item {
            LazyRow {
                memberSegments(segment)
            }
        }
    }

    // The dialog sits outside PageShell so it overlays the whole page rather than scrolling with
    // the list.
    if (deleteAlertShown.value) {
        AlertDialog(
            onDismissRequest = { deleteAlertShown.value = false },
            title = { Text("Delete member?") },
            text = { Text("This will permanently remove ${member?.name ?: "this member"}. This can't be undone.") },
            confirmButton = {
                TextButton(onClick = {
                    deleteAlertShown.value = false
                    model.delete()
                }) {
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteAlertShown.value = false }) {
                    Text("Cancel")
                }
            }
        )
    }
    // This alert is fed by model.deleteError. Dismissing it clears that error through the model.
    ErrorAlert(
        title = "Unable to delete member",
        message = model.deleteError,
        onDismiss = { model.clearDeleteError() }
    )
}

private fun LazyListScope.memberSegments(
    state: MutableState<MemberSegment>
) {
    // There is one chip per enum entry, in declaration order, labelled with the raw enum name.
    // Tapping a chip writes to the saveable segment state.
    items(MemberSegment.entries) { segment ->
        FilterChip(
            selected = state.value == segment,
            onClick = { state.value = segment },
            label = { Text(segment.name) },
        )
    }
}

@Composable
private fun OverviewSection(member: Member) {
    // A null belt skips the belt row and shows "No belt data yet." instead.
    val belt = member.belt?.let { AppColors.belt(it) }

    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Current belt", style = AppTypography.h3)
            if (belt != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    BeltGraphic(color = belt.color, stripes = belt.stripes)
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(belt.displayName, style = AppTypography.body, fontWeight = FontWeight.SemiBold)
                        Text(
                            if (belt.stripes == 0) "No stripes yet" else "${belt.stripes} stripes",
                            style = AppTypography.small,
                            color = AppColors.textSecondary,
                        )
                    }
                }
            } else {
                Text(
                    "No belt data yet.",
                    style = AppTypography.body,
                    color = AppColors.textSecondary,
                )
            }
        }
    }

    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Member info", style = AppTypography.h3)
            MemberInfoRow(label = "Program", value = member.program)
            // A missing email, phone or age is shown as an em dash, so each row still has a value.
            MemberInfoRow(label = "Email", value = member.email ?: "—")
            MemberInfoRow(label = "Phone", value = member.phone ?: "—")
            MemberInfoRow(label = "Age", value = member.age?.toString() ?: "—")
        }
    }
}

@Composable
private fun MemberInfoRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 0.4/0.6 weights split the width left after the 12 dp gap. For example, a 312 dp row
        // gives 120 dp for the label and 180 dp for the value.
        Text(
            text = label,
            modifier = Modifier.weight(0.4f),
            style = AppTypography.small,
            color = AppColors.textSecondary,
        )
        Text(
            text = value,
            modifier = Modifier.weight(0.6f),
            style = AppTypography.small,
            color = AppColors.textPrimary,
        )
    }
}
