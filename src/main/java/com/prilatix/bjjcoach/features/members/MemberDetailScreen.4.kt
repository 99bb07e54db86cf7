package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockTrainingSession
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.EmptyStateView

// One tag per group the member belongs to.
@Composable
private fun groupTags(member: Member) {
    // An empty group list emits nothing, with no placeholder.
    member.groups.forEach { group -> TagView(label = group, color = AppColors.primaryBlue, compact = false) }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween keeps the label at the start and the value at the end.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = AppTypography.subheadline, color = AppColors.textTertiary)
        Text(value, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
    }
}

@Composable
private fun ScheduleSection(memberId: String) {
    val sessions = MockCoachData.sessionsForMember(memberId)
    if (sessions.isEmpty()) {
        EmptyStateView(
            title = "No sessions yet",
            message = "Sessions this member attends will appear here.",
            icon = AppIcons.calendar,
        )
        // Return early so the "Upcoming & recent" header never shows above an empty list.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text("Upcoming & recent", color = AppColors.textPrimary, style = AppTypography.sectionHeader)
        // The date is shown as text, so this sorts by text; it is newest first only when dates are
        // written year first.
        sessions.sortedByDescending { it.date }.forEach { SessionRow(it) }
    }
}

@Composable
private fun SessionRow(session: MockTrainingSession) {
    AppCard {
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium), verticalAlignment = Alignment.CenterVertically) {
            // No content description: the session name beside it already says what the row is, so
            // screen readers skip the icon.
            Icon(imageVector = AppIcons.calendar, contentDescription = null, tint = AppColors.primaryGold, modifier = Modifier.size(20.dp))
            // Weight lets the text take all width left after the icon.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(session.name, color = AppColors.textPrimary, style = AppTypography.formLabel, fontWeight = FontWeight.SemiBold)
                Text(session.date, color = AppColors.textSecondary, style = AppTypography.caption)
            }
        }
    }
}
