/*
 * Renders a finance overview from a view model's state stream: a loading view, an empty message,
 * an error with retry, or a scrolling list that starts with a totals card and then has one
 * tappable row per category. FinanceScreen collects the overview and branches on the UiState.
 * SummaryCard and CategoryRow read FinanceOverview and CategorySummary values, and they pass every
 * amount through formatCurrencyAmount. A net amount's sign picks its color: zero or more shows
 * green, below zero shows red. A category tap passes only the category string up to the caller.
 */
package com.prilatix.bjjcoach.features.finance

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppScreenContainer
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView
import kotlin.math.abs

@Composable
fun FinanceScreen(
    modifier: Modifier = Modifier,
    viewModel: FinanceOverviewViewModel,
    onCategoryClick: (String) -> Unit = {}
) {
    // Collection follows the lifecycle, so emissions are only gathered while the screen is at
    // least started, and each new value recomposes the branch below.
    val state = viewModel.overview.collectAsStateWithLifecycle()

    AppScreenContainer(modifier = modifier) {
        // Binding the state to current lets smart casts expose error and data inside the Error and
        // Success branches.
        when (val current = state.value) {
            UiState.Loading -> LoadingView()
            UiState.Empty -> EmptyStateView(
                title = "No transactions yet",
                message = "Income and expenses will show up here.",
                icon = AppIcons.payments
            )
            is UiState.Error -> ErrorView(
                title = "Couldn't load finance",
                message = userMessage(current.error),
                onRetry = viewModel::retry
            )
            is UiState.Success -> {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(vertical = AppSpacing.standard),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
                ) {
                    // The summary card is the first lazy item rather than a fixed header, so it
                    // scrolls away with the category rows.
                    item { SummaryCard(current.data) }
                    // Keys come from the category name, so names must be unique across the list,
                    // since LazyColumn rejects duplicate keys. Keys also keep each row's state
                    // attached to its category when the order changes.
                    items(current.data.categories, key = { it.category }) { category ->
                        CategoryRow(category = category, onClick = { onCategoryClick(category.category) })
                    }
                }
            }
        }
    }
}

@Composable
private fun SummaryCard(overview: FinanceOverview) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusXXLarge))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.extraLarge),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the income column whatever width remains after the stats column is
            // measured, so a long income figure is squeezed here instead of pushing the stats off
            // the card.
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small), modifier = Modifier.weight(1f)) {
                Text(text = "You made", style = AppTypography.heading3, color = AppColors.textPrimary)
                Text(
                    text = formatCurrencyAmount(overview.totalIncome),
                    style = AppTypography.heading1,
                    color = AppColors.textPrimary
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                horizontalAlignment = Alignment.End
            ) {
                SummaryStat(label = "Expenses", value = formatCurrencyAmount(overview.totalExpenses), valueColor = AppColors.errorRed)
                SummaryStat(
                    label = "Net",
                    value = formatCurrencyAmount(overview.netAmount),
                    valueColor = if (overview.netAmount >= 0) AppColors.successGreen else AppColors.errorRed
                )
            }
        }
    }
}

@Composable
private fun SummaryStat(label: String, value: String, valueColor: androidx.compose.ui.graphics.Color) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        Text(text = label, style = AppTypography.caption, color = AppColors.textTertiary)
        Text(text = value, style = AppTypography.bodyLargeBold, color = valueColor)
    }
}

@Composable
private fun CategoryRow(
    category: CategorySummary,
    onClick: () -> Unit
) {
    // This uses the same threshold as the summary card, so a category and the total follow one
    // colour rule.
    val netColor = if (category.netAmount >= 0) AppColors.successGreen else AppColors.errorRed
    // The outer box pads by the small spacing, which leaves a frame of secondaryBackground visible
    // around the inner tertiary-coloured row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusSheet))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.small)
    ) {
        // clickable comes after clip, so the press ripple stays inside the rounded shape. It comes
        // before padding, so the padded area is tappable too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusXLarge))
                .background(AppColors.tertiaryBackground)
                .clickable(onClick = onClick)
                .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.medium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
                Text(text = category.category, style = AppTypography.bodyLargeBold, color = AppColors.textPrimary)
                Text(
                    text = "${category.transactionCount} transactions",
                    style = AppTypography.bodyRegular,
                    color = AppColors.textSecondary
                )
            }
            // The pill receives the magnitude and a separate sign flag, so a net of -42.5 is drawn
            // as a minus icon beside formatCurrencyAmount(42.5) in red, and only the icon carries
            // the sign.
            NetPill(amount = abs(category.netAmount), color = netColor, positive = category.netAmount >= 0)
        }
    }
}

@Composable
private fun NetPill(amount: Double, color: androidx.compose.ui.graphics.Color, positive: Boolean) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = AppSpacing.medium, vertical = AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)
    ) {
        Icon(
            imageVector = if (positive) AppIcons.add else AppIcons.remove,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = color
        )
        Text(text = formatCurrencyAmount(amount), style = AppTypography.heading3, color = color)
    }
}
