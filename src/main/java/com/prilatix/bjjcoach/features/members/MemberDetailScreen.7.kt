package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockMemberPayment
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.EmptyStateView

// This file holds one slice of the member detail screen's composables. It covers
// the payment history row and the diet log section.
// Members used here but declared in other parts of the file:
//   private val sectionDateFormat: DateTimeFormatter
//   private fun DietRow(record: MockDietRecord)

@Composable
private fun PaymentRow(payment: MockMemberPayment) {
    // Used as an expression with no else branch, so these two branches cover every status, and a
    // new status must get its own color here before this compiles.
    val statusColor = when (payment.status) {
        com.prilatix.bjjcoach.data.mock.MockPaymentStatus.Paid -> AppColors.success
        com.prilatix.bjjcoach.data.mock.MockPaymentStatus.Unpaid -> AppColors.danger
    }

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
            // Prints the amount with a literal dollar sign and exactly two decimals, so 12.5 shows
            // as "$12.50". The default locale decides the decimal separator.
            Text(String.format("$%.2f", payment.amount), style = AppTypography.bodyMedium, color = AppColors.textPrimary)
            TagView(label = payment.status.label, color = statusColor, filled = true)
        }
    }
}

@Composable
private fun DietSection(memberId: String) {
    val records = MockCoachData.dietRecordsForMember(memberId)
    if (records.isEmpty()) {
        EmptyStateView(
            emptyTitle = "No diet logs yet",
            emptySubtitle = "Diet records will appear here once logged."
        )
        // Returning here shows only the empty state, without the "Recent records" header above it.
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text("Recent records", style = AppTypography.sectionHeader, color = AppColors.textPrimary)
        // Rows appear in the order the list is returned. No sorting happens here.
        records.forEach { record ->
            DietRow(record = record)
        }
    }
}
