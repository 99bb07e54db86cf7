/*
 * Renders a gym member's detail page with Jetpack Compose. The public MemberDetailScreen builds a
 * MemberDetailViewModel keyed by member id and collects its member and delete-state flows. It then
 * passes them, along with a saveable segment choice and a dialog flag, to MemberDetailContent
 * inside a preview pill overlay. The internal overload receives the model and sheet controller
 * from its caller and draws the page itself: a navigation bar with edit and delete actions, then a
 * lazy list with the load state and segment chips. Deleting runs trash icon, confirm dialog,
 * model.delete(), a spinner while Submitting, then onBack on Success, or an error alert whose
 * dismissal calls clearDeleteError. The remaining composables draw the member's sections, either
 * from the Member itself or from MockCoachData lookups by member id.
 */
package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockDietRecord
import com.prilatix.bjjcoach.data.mock.MockMemberCompetition
import com.prilatix.bjjcoach.data.mock.MockMemberPayment
import com.prilatix.bjjcoach.data.mock.MockPaymentStatus
import com.prilatix.bjjcoach.data.mock.MockTrainingSession
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppBeltPalette
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.managers.LocalUnitsManager
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailNavigationBar
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.FlowLayout
import com.prilatix.bjjcoach.shared.components.LoadingView
import com.prilatix.bjjcoach.shared.components.PreviewPillOverlay
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Day plus abbreviated month with no year, such as "5 Mar", formatted in the default locale; the
 * payment rows use it.
 */
private val sectionDateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM")
private val shortDayTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM \u2022 HH:mm")

@Composable
fun MemberDetailScreen(
  memberId: String,
  onBack: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // rememberSaveable keeps the chosen segment across configuration changes and recreation. An enum
  // value can be stored in the saved-state bundle without a custom saver.
  val segment = rememberSaveable { mutableStateOf(MemberSegment.Overview) }
  // The key includes memberId so that each member gets its own ViewModel in the store. Keyed only
  // by class, opening a second member under the same owner would return the first member's model.
  // The factory runs only when the store has no instance for this key.
  val viewModel: MemberDetailViewModel = viewModel(
    key = "member-detail-$memberId",
    factory = viewModelFactory {
      initializer { MemberDetailViewModel(memberId) }
    },
  )
  // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and resumes
  // afterwards.
  val memberState = viewModel.member.collectAsStateWithLifecycle()
  val deleteState = viewModel.deleteState.collectAsStateWithLifecycle()
  // member is null for every state except Success, which is also the case while loading or after
  // an error.
  val member = (memberState.value as? UiState.Success)?.data
  val sheetController = LocalSheetController.current
  // A plain remember is used here, so an open confirm dialog is not restored after the activity is
  // recreated.
  val showDeleteDialog = remember { mutableStateOf(false) }

  // Leave the screen once the member has been deleted.
  LaunchedEffect(deleteState.value) {
    // The effect restarts on each new delete state. Only Success closes the dialog and leaves, so
    // Submitting and Error keep the user on this screen.
    if (deleteState.value is SubmitState.Success) {
      showDeleteDialog.value = false
      onBack()
    }
  }

  // The bottom padding lifts the pill above the tab buttons by the tab button height plus one
  // small spacing step.
  PreviewPillOverlay(
    modifier = modifier,
    bottomPadding = AppSpacing.tabButtonHeight + AppSpacing.small,
  ) {
    // Both the unwrapped member and the raw state are passed, so the content can draw loading and
    // error states as well as the loaded member.
    MemberDetailContent(
      member,
      onBack,
      sheetController,
      deleteState,
      showDeleteDialog,
      viewModel,
      memberState,
      segment,
    )
  }
}

/**
 * Unlike the public overload, this one neither creates the view model nor reads
 * LocalSheetController; the caller supplies both. It collects with collectAsState, which keeps
 * collecting regardless of lifecycle.
 */
@Composable
internal fun MemberDetailScreen(
    memberId: String,
    model: MemberDetailViewModel,
    controller: SheetController,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val segment = rememberSaveable { mutableStateOf(MemberSegment.Overview) }
    // Flag for the delete confirmation dialog. It is only set from the trash icon and only cleared
    // by the dialog's own buttons.
    val deleteAlertShown = remember { mutableStateOf(false) }
    val deleteResult by model.deleteState.collectAsState()
    val memberState by model.member.collectAsState()
    val member = (memberState as? UiState.Success)?.data

    // On a successful delete, the model's delete state is cleared before navigating back.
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
                // The edit icon is disabled until the member has loaded.
                Icon(
                    AppIcons.edit,
                    contentDescription = "Edit",
                    modifier = Modifier
                        .size(AppSpacing.iconSmall)
                        .clickable(enabled = member != null) {
                            // clickable's enabled flag does not narrow the nullable type, so the
                            // lambda checks member again before opening the edit sheet with its
                            // id.
                            if (member != null) controller.openEditMember(member.id)
                        },
                    tint = AppColors.textSecondary,
                )
                // While a delete is in flight the trash icon is replaced by a spinner
                if (deleteResult is SubmitState.Submitting) {
                    // The spinner uses the icon's size, so the action row keeps its layout while a
                    // delete runs.
                    CircularProgressIndicator(
                        modifier = Modifier.size(AppSpacing.iconSmall),
                        color = AppColors.errorRed,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // Tapping the trash icon only opens the confirmation dialog; nothing is
                    // deleted until Delete is confirmed there.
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
            // Only Loading, a sign-in failure and Error draw anything in this slot. A failed load
            // offers retry through model.refresh.
            when (val state = memberState) {
                UiState.Loading -> LoadingView(message = "Loading member")
                is UiState.Error -> if (state.error is AppError.Unauthenticated) EmptyStateView(
                    title = "Not signed in",
                    message = "Sign in to view member details.",
                    icon = AppIcons.profile,
                ) else ErrorView(title = "Couldn't load member", message = state.error.userMessage(), onRetry = model::refresh)
                // These states draw nothing here. Listing every remaining state keeps the when
                // exhaustive, so a new UiState case has to be handled.
                UiState.Empty, is UiState.Success -> Unit
            }
        }

        // The segment chips sit in a horizontal LazyRow inside one item of the vertical
        // LazyColumn. Lazy lists of opposite orientation may be nested this way.
        item {
            LazyRow {
                // The chips write directly into the same saveable segment state held above.
                memberSegments(segment)
            }
        }
    }

    // The dialog is composed outside PageShell, so it overlays the whole page rather than a list
    // item.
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
    // This alert is fed by the delete error. Dismissing it clears that error through the model.
    ErrorAlert(
        title = "Unable to delete member",
        message = (deleteResult as? SubmitState.Error)?.message,
        onDismiss = { model.clearDeleteError() }
    )
}

/**
 * Adds one FilterChip per MemberSegment entry, in declaration order, labelled with the raw enum
 * name. A chip is selected when it equals the stored value, so exactly one chip shows as selected.
 */
private fun LazyListScope.memberSegments(
    state: MutableState<MemberSegment>
) {
    items(MemberSegment.entries) { segment ->
        FilterChip(
            selected = state.value == segment,
            onClick = { state.value = segment },
            label = { Text(segment.name) },
        )
    }
}

/**
 * Builds two cards: the current belt, drawn from the AppColors.belt lookup, and the program and
 * contact fields.
 */
@Composable
private fun OverviewSection(member: Member) {
    // This is null when the member has no belt, which selects the "No belt data yet." branch
    // below.
    val belt = member.belt?.let { AppColors.belt(it) }

    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            Text("Current belt", style = AppTypography.h3)
            if (belt != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    BeltGraphic(color = belt.color, stripes = belt.stripes)
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(belt.displayName, style = AppTypography.body, fontWeight = FontWeight.SemiBold)
                        // Zero stripes reads "No stripes yet"; any other count is shown as a
                        // number, for example 3 gives "3 stripes".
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
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            Text("Member info", style = AppTypography.h3)
            MemberInfoRow(label = "Program", value = member.program)
            // Null email, phone or age is shown as an em dash. Blank strings are shown as they
            // are.
            MemberInfoRow(label = "Email", value = member.email ?: "—")
            MemberInfoRow(label = "Phone", value = member.phone ?: "—")
            MemberInfoRow(label = "Age", value = member.age?.toString() ?: "—")
        }
    }
}

/** The detail navigation bar with [primary] as its actions, above a lazy list of [content]. */
@Composable
private fun PageShell(
    title: String,
    onBackClicked: () -> Unit,
    primary: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    content: LazyListScope.() -> Unit,
) {
    // The navigation bar stays fixed at the top, and only the LazyColumn below it scrolls.
    Column(modifier = modifier) {
        DetailNavigationBar(title = title, onBack = onBackClicked) { primary() }
        LazyColumn(content = content)
    }
}

/** Shows [message] in an alert while it is non-null. */
@Composable
private fun ErrorAlert(title: String, message: String?, onDismiss: () -> Unit) {
    // Returning early composes no dialog at all. The alert reappears whenever the caller passes a
    // non-null message again.
    if (message == null) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
    )
}

/** A short belt in [color] whose dark tip carries [stripes] white stripes. */
@Composable
private fun BeltGraphic(color: Color, stripes: Int) {
    // The belt is a 56 by 14 dp rounded bar. End arrangement pushes the 20 dp black tip to its
    // right-hand end.
    Row(
        modifier = Modifier.width(56.dp).height(14.dp).clip(RoundedCornerShape(3.dp)).background(color),
        horizontalArrangement = Arrangement.End,
    ) {
        Row(
            modifier = Modifier.width(20.dp).fillMaxHeight().background(AppBeltPalette.black),
            horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        ) {
            repeat(stripes) { Box(Modifier.width(2.dp).fillMaxHeight().background(Color.White)) }
        }
    }
}

/** [kg] in the weight unit picked in Settings, one decimal place, e.g. "181.9 lbs". */
@Composable
internal fun weightText(kg: Double): String {
    // The units manager comes from a composition local, so the caller must provide
    // LocalUnitsManager above this point.
    val units = LocalUnitsManager.current
    // Collecting the weight unit makes every caller recompose when the unit changes in Settings.
    val unit by units.weightUnit.collectAsStateWithLifecycle()
    // %.1f rounds half up, so a display value of 181.88 with code "lbs" gives "181.9 lbs".
    // String.format uses the default locale, so some locales show a decimal comma.
    return String.format("%.1f %s", units.kgToDisplay(kg), unit.code)
}

@Composable
internal fun MemberInfoRow(label: String, value: String) {
    // The label takes 40% and the value 60% of the width left after spacing. Top alignment keeps a
    // wrapped value level with the top of its label.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.Top,
    ) {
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

/**
 * Draws a belt dot and name above the contact rows. A null colors argument makes the dot use the
 * divider colour.
 */
@Composable
fun beltAndContactSection(member: Member, colors: BeltColors?) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            Box(
                modifier = Modifier.size(10.dp).clip(CircleShape).background(colors?.badge ?: AppColors.divider),
            )
            Text(
                text = "${member.belt?.name ?: "Unknown"} belt",
                style = AppTypography.bodyMedium,
                color = AppColors.textPrimary,
            )
        }
        // Blank email or phone is treated like null and shown as an em dash, unlike
        // OverviewSection, which prints blank values.
        InfoRow("Email", member.email?.takeIf { it.isNotBlank() } ?: "—")
        InfoRow("Phone", member.phone?.takeIf { it.isNotBlank() } ?: "—")
        // weightText is composable; calling it inside let works because let is inline, so the call
        // stays in composition.
        InfoRow("Weight", member.weightKg?.let { weightText(it) } ?: "—")
        InfoRow(
            "Gender",
            member.gender?.name?.lowercase()
                ?.replaceFirstChar { it.uppercase() } ?: "—",
        )
        // The creation instant is converted to the device's default zone before the date is taken.
        // An instant near midnight can therefore show a different day on devices in different
        // zones.
        InfoRow(
            "Joined",
            member.createdAt
                ?.atZone(ZoneId.systemDefault())
                ?.toLocalDate()
                ?.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
                ?: "—",
        )
    }
}

// -------------------------------------------------------------------------
// Groups section
// -------------------------------------------------------------------------

@Composable
fun groupsSection(member: Member) {
    // FlowLayout wraps the group tags onto further lines when they overflow the width.
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text(
            text = "Groups",
            style = AppTypography.sectionHeader,
            color = AppColors.textPrimary,
        )
        FlowLayout {
            groupTags(member)
        }
    }
}

// One tag per group the member belongs to.
@Composable
private fun groupTags(member: Member) {
    // Tags appear in list order, and duplicate group names show twice. An empty list leaves only
    // the "Groups" header.
    member.groups.forEach { group -> TagView(text = group, color = AppColors.primaryBlue) }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right edge.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = AppTypography.subheadline, color = AppColors.textTertiary)
        Text(value, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
    }
}

@Composable
internal fun ScheduleSection(memberId: String) {
    // Sessions come from the mock data set looked up by member id; they do not come from the view
    // model.
    val sessions = MockCoachData.sessionsForMember(memberId)
    // With no sessions, only the empty state is drawn, and the return skips the list.
    if (sessions.isEmpty()) {
        EmptyStateView(
            title = "No sessions yet",
            message = "Sessions this member attends will appear here.",
            icon = AppIcons.calendar,
        )
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text("Upcoming & recent", color = AppColors.textPrimary, style = AppTypography.sectionHeader)
        // Newest first.
        sessions.sortedByDescending { it.date }.forEach { SessionRow(it) }
    }
}

@Composable
private fun SessionRow(session: MockTrainingSession) {
    AppCard {
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so its content description is null and accessibility
            // services skip it.
            Icon(imageVector = AppIcons.calendar, contentDescription = null, tint = AppColors.primaryGold, modifier = Modifier.size(20.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                SessionRowContent(session)
            }
        }
    }
}

/**
 * Weekday, day, abbreviated month, year, a middle dot, then 24-hour time, formatted in the default
 * locale.
 */
private val sectionDayTimeFormat = DateTimeFormatter.ofPattern("EEE d MMM yyyy · HH:mm")

@Composable
private fun SessionRowContent(session: MockTrainingSession) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(session.title, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            // The training type is shown as an unselected blue tag on the right of the title row.
            TagView(session.trainingType, color = AppColors.primaryBlue, selected = false)
        }
        Text(
            session.date.format(sectionDayTimeFormat),
            style = AppTypography.footnote,
            color = AppColors.textTertiary,
        )
        Text(
            "${session.group} · ${session.durationMinutes} min",
            style = AppTypography.footnote,
            color = AppColors.textSecondary,
        )
    }
}

@Composable
internal fun PaymentsSection(memberId: String) {
    // The three counts are taken before the empty check; a status outside these three is counted
    // in none of them.
    val payments = MockCoachData.paymentsForMember(memberId)
    val paidCount = payments.count { it.status == MockPaymentStatus.Paid }
    val overdueCount = payments.count { it.status == MockPaymentStatus.Overdue }
    val upcomingCount = payments.count { it.status == MockPaymentStatus.Upcoming }

    // No payments shows the empty state only, so the summary card and the history are skipped.
    if (payments.isEmpty()) {
        EmptyStateView(
            title = "No payments yet",
            message = "Membership payments will appear here.",
            icon = AppIcons.payments,
        )
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        AppCard {
            // Horizontal scrolling keeps the three count tags on one line on narrow screens
            // instead of squeezing them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
            ) {
                TagView(text = "$paidCount Paid", color = AppColors.successGreen)
                TagView(text = "$overdueCount Overdue", color = AppColors.errorRed)
                TagView(text = "$upcomingCount Upcoming", color = AppColors.warningOrange)
            }
        }

        Text("History", style = AppTypography.sectionHeader, color = AppColors.textPrimary)

        // Payments are listed in the order the lookup returns them; there is no sorting here,
        // unlike the schedule section.
        payments.forEach { payment ->
            PaymentRow(payment)
        }
    }
}

// Summary row of payment counts shown inside PaymentsSection.
@Composable
private fun PaymentStatsRow(paid: Int, overdue: Int, upcoming: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PaymentStat("Paid", paid.toString())
        PaymentStat("Overdue", overdue.toString())
        PaymentStat("Upcoming", upcoming.toString())
    }
}

@Composable
private fun PaymentStat(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = AppTypography.heading2, color = AppColors.textPrimary)
        Text(text = label, style = AppTypography.footnote, color = AppColors.textTertiary)
    }
}

@Composable
private fun PaymentRow(payment: MockMemberPayment) {
    // The when has no else branch, so it must cover every status. A new MockPaymentStatus value
    // would stop this from compiling until it is given a colour.
    val color = when (payment.status) {
        MockPaymentStatus.Paid -> AppColors.primaryBlue
        MockPaymentStatus.Overdue -> AppColors.errorRed
        MockPaymentStatus.Upcoming -> AppColors.warningOrange
    }
    AppCard { PaymentRowContent(payment = payment, color = color) }
}

// The status colour comes from PaymentRow.
@Composable
private fun PaymentRowContent(payment: MockMemberPayment, color: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(payment.category, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            Text(payment.date.format(sectionDateFormat), style = AppTypography.footnote, color = AppColors.textTertiary)
        }
        Column(horizontalAlignment = Alignment.End) {
            // "$%" is not a string template, so the dollar sign stays literal: an amount of 45.5
            // shows as "$45.50", with a locale-dependent decimal separator.
            Text(String.format("$%.2f", payment.amount), style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            TagView(text = payment.status.label, color = color, selected = true)
        }
    }
}

@Composable
internal fun DietSection(memberId: String) {
    // Records are listed in lookup order. This empty state, unlike the other sections' empty
    // states, passes no icon.
    val records = MockCoachData.dietRecordsForMember(memberId)
    if (records.isEmpty()) {
        EmptyStateView(
            title = "No diet logs yet",
            message = "Diet records will appear here once logged."
        )
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text("Recent records", style = AppTypography.sectionHeader, color = AppColors.textPrimary)
        records.forEach { record ->
            DietRow(record = record)
        }
    }
}

@Composable
private fun DietRow(record: MockDietRecord) {
    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = record.date.format(dietDateFormat),
                    style = AppTypography.bodyMedium,
                    color = AppColors.textPrimary,
                )
                Text(
                    text = "${record.calories} kcal",
                    style = AppTypography.footnote,
                    color = AppColors.textSecondary,
                )
            }
            Text(
                text = record.summary,
                style = AppTypography.body,
                color = AppColors.textSecondary,
            )
            Text(
                text = "Protein ${record.proteinGrams} g",
                style = AppTypography.footnote,
                color = AppColors.textTertiary,
            )
        }
    }
}

@Composable
internal fun CompetitionsSection(memberId: String) {
    // Competitions come from the mock data by member id and are listed in the order returned.
    val competitions = MockCoachData.competitionsForMember(memberId)
    if (competitions.isEmpty()) {
        EmptyStateView(
            title = "No competitions yet",
            message = "Competition results will appear here.",
            icon = AppIcons.star,
        )
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text(
            text = "Competition history",
            style = AppTypography.sectionHeader,
            color = AppColors.textPrimary,
        )
        competitions.forEach { competition ->
            CompetitionRow(competition)
        }
    }
}

/**
 * Top-level formatters are built once, when the file's class initialises, so declaring this after
 * DietRow is fine. DateTimeFormatter is immutable and can be shared across recompositions.
 */
private val dietDateFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy.MM.dd")

// Date format of the competition rows.
private val competitionDateFormat = DateTimeFormatter.ofPattern("MMM d, yyyy")

@Composable
private fun CompetitionRow(competition: MockMemberCompetition) {
    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = competition.name,
                    style = AppTypography.bodyMedium,
                    color = AppColors.textPrimary,
                )
                Text(
                    text = competition.date.format(competitionDateFormat),
                    style = AppTypography.footnote,
                    color = AppColors.textTertiary,
                )
            }
            Text(
                text = competition.location,
                style = AppTypography.footnote,
                color = AppColors.textSecondary,
            )
            // The result text is shown as an unselected blue tag under the location.
            TagView(competition.result, color = AppColors.primaryBlue, selected = false)
        }
    }
}

// ===== State Helper Functions =====

internal fun readUiState(state: State<UiState<Member>>): UiState<Member> = state.value

/**
 * This returns the current snapshot value. Reading it during composition subscribes the caller to
 * later delete-state changes.
 */
internal fun readSubmitState(state: State<SubmitState<Unit>>): SubmitState<Unit> = state.value

/**
 * Writes the selection the same way a segment chip's onClick does, which recomposes every reader
 * of the state.
 */
internal fun setMemberSegment(
    state: MutableState<MemberSegment>,
    selected: MemberSegment,
) {
    state.value = selected
}
