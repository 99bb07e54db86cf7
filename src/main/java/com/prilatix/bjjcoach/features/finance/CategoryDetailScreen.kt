/*
 * Shows one category's transactions beneath a summary of its income, expenses and net.
 * CategoryDetailScreen maps the view model's UiState onto loading, empty, error with retry, or a
 * list. In the success case a LazyColumn puts CategorySummaryRow first and then one TransactionRow
 * per transaction, in the order the data holds them. Tapping a row passes that transaction's id to
 * onNavigateToTransaction.
 */
package com.prilatix.bjjcoach.features.finance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.TransactionType
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailScreenLayout
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView
import java.time.format.DateTimeFormatter

/** One category's transactions, newest first, under its income / expenses / net summary. */
@Composable
fun CategoryDetailScreen(
    viewModel: CategoryTransactionsViewModel,
    category: String,
    onNavigateBack: () -> Unit,
    onNavigateToTransaction: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Day, short month and year, such as "5 Mar 2024"; the month name follows the default locale.
    val dateFmt = DateTimeFormatter.ofPattern("d MMM yyyy")

    // The category string serves as both the bar title and the name in the empty-state message.
    DetailScreenLayout(title = category, onBack = onNavigateBack, modifier = modifier) {
        when (val current = state) {
            UiState.Loading -> LoadingView()
            // Empty is its own state, so this branch shows no summary row at all.
            UiState.Empty -> EmptyStateView(
                title = "No transactions",
                message = "Transactions in $category will show up here.",
                icon = AppIcons.payments
            )
            is UiState.Error -> ErrorView(
                title = "Couldn't load transactions",
                message = current.error.userMessage(),
                onRetry = viewModel::retry
            )
            is UiState.Success -> {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
                ) {
                    // The summary is the first list item, so it scrolls away with the transactions
                    // instead of staying pinned.
                    item { CategorySummaryRow(current.data.summary) }
                    // Rows are keyed by id, so they keep their identity when the list changes.
                    // LazyColumn rejects duplicate keys, so ids must be unique in the list. A
                    // missing date shows as an em dash.
                    items(current.data.transactions, key = { it.id }) { transaction ->
                        TransactionRow(
                            transaction = transaction,
                            dateText = transaction.date?.format(dateFmt) ?: "—",
                            onClick = { onNavigateToTransaction(transaction.id) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CategorySummaryRow(summary: CategorySummary) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.standard),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Income is always green and expenses always red; only the net picks its colour by sign.
        SummaryValue("Income", formatCurrencyAmount(summary.totalIncome), AppColors.successGreen)
        SummaryValue("Expenses", formatCurrencyAmount(summary.totalExpenses), AppColors.errorRed)
        // A zero net is shown in green, as on the overview.
        SummaryValue(
            "Net",
            formatCurrencyAmount(summary.netAmount),
            if (summary.netAmount >= 0) AppColors.successGreen else AppColors.errorRed
        )
    }
}

@Composable
private fun SummaryValue(label: String, value: String, color: androidx.compose.ui.graphics.Color) {
    Column {
        Text(text = label, style = AppTypography.caption, color = AppColors.textTertiary)
        Text(text = value, style = AppTypography.bodyLargeBold, color = color)
    }
}

/**
 * Draws one tappable card: the description over the date and member on the left, and the signed
 * amount on the right.
 */
@Composable
private fun TransactionRow(
    transaction: FinanceTransaction,
    dateText: String,
    onClick: () -> Unit
) {
    // Any type other than Income is treated as an expense for the sign and colour.
    val isIncome = transaction.type == TransactionType.Income
    // Clip comes before background and clickable so the fill and the ripple follow the corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
            .background(AppColors.cardBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.standard),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column the space left after the amount, so a long description
        // narrows the column instead of pushing the amount off the row.
        Column(modifier = Modifier.weight(1f)) {
            // A null or blank description falls back to the category label.
            Text(
                text = transaction.description?.takeIf { it.isNotBlank() } ?: transaction.category.label,
                style = AppTypography.bodyMedium,
                color = AppColors.textPrimary
            )
            // listOfNotNull drops a null member name, so the line reads "date · member" or just
            // the date; dateText itself is never null.
            Text(
                text = listOfNotNull(dateText, transaction.memberName).joinToString(" · "),
                style = AppTypography.caption,
                color = AppColors.textSecondary
            )
        }
        // The sign comes from the type and is put in front of the formatted amount.
        Text(
            text = (if (isIncome) "+" else "-") + formatCurrencyAmount(transaction.amount),
            style = AppTypography.bodyLargeBold,
            color = if (isIncome) AppColors.successGreen else AppColors.errorRed
        )
    }
}
