package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.prilatix.bjjcoach.data.mock.MockMemberPayment
import com.prilatix.bjjcoach.data.mock.MockPaymentStatus
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography

// Summary row of payment counts shown inside PaymentsSection.
@Composable
private fun PaymentStatsRow(paid: Int, overdue: Int, upcoming: Int) {
    // SpaceBetween pins the first and last stats to the card edges and leaves the middle one
    // centered between them.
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
    // The number sits above its label, and both are centered on each other.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = AppTypography.heading2, color = AppColors.textPrimary)
        Text(text = label, style = AppTypography.footnote, color = AppColors.textTertiary)
    }
}

@Composable
private fun PaymentRow(payment: MockMemberPayment) {
    // With no else branch, this when must cover every MockPaymentStatus, so a new status needs its
    // own color here before it compiles.
    val color = when (payment.status) {
        MockPaymentStatus.Paid -> AppColors.primaryBlue
        MockPaymentStatus.Overdue -> AppColors.errorRed
        MockPaymentStatus.Upcoming -> AppColors.warningOrange
    }
    AppCard { PaymentRowContent(payment = payment, color = color) }
}
