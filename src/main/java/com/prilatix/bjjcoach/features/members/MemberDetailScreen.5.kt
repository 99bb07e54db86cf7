package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockPaymentStatus
import com.prilatix.bjjcoach.data.mock.MockTrainingSession
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import java.time.format.DateTimeFormatter

/**
 * The pattern needs both date and time fields, so session.date must carry a time of day. A
 * date-only value fails when formatted. Day and month names follow the default locale.
 */
private val sectionDayTimeFormat = DateTimeFormatter.ofPattern("EEE d MMM yyyy · HH:mm")

@Composable
private fun SessionRow(session: MockTrainingSession) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(session.title, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            TagView(session.trainingType, color = AppColors.primaryBlue, filled = false)
        }
        Text(
            session.date.format(sectionDayTimeFormat),
            style = AppTypography.footnote,
            color = AppColors.textTertiary,
        )
        // For example, a 60-minute session shows as "<group> · 60 min".
        Text(
            "${session.group} · ${session.durationMinutes} min",
            style = AppTypography.footnote,
            color = AppColors.textSecondary,
        )
    }
}

@Composable
private fun PaymentsSection(memberId: String) {
    val payments = MockCoachData.paymentsForMember(memberId)
    // Counting happens before the empty check, so an empty list just gives zeros that are never
    // shown. A status other than these three is counted by no tag.
    val paidCount = payments.count { it.status == MockPaymentStatus.Paid }
    val overdueCount = payments.count { it.status == MockPaymentStatus.Overdue }
    val upcomingCount = payments.count { it.status == MockPaymentStatus.Upcoming }

    if (payments.isEmpty()) {
        EmptyStateView(
            title = "No payments yet",
            message = "Membership payments will appear here.",
            systemImage = AppIcons.Payments,
        )
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        AppCard {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
            ) {
                TagView(text = "$paidCount Paid", color = AppColors.success)
                TagView(text = "$overdueCount Overdue", color = AppColors.danger)
                TagView(text = "$upcomingCount Upcoming", color = AppColors.warning)
            }
        }

        Text("History", style = AppTypography.sectionHeader, color = AppColors.textPrimary)

        // Rows keep the order paymentsForMember returns, since nothing is sorted here.
        payments.forEach { payment ->
            PaymentRow(payment)
        }
    }
}
