/*
 * Shows the merch transaction log from the view model's sales flow, with a filter panel above it
 * whose selections and expanded state survive recreation through rememberSaveable. The content
 * branches on the UiState: a loading view, an empty view, an error view whose retry calls the view
 * model, or a lazy list filtered in place by the "saleType" selection. SaleRow draws each
 * transaction, taking its badge kind and item count from the line items, and a tap hands the
 * transaction id to onSaleClick.
 */
package com.prilatix.bjjcoach.features.merch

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.MerchDashboardTransaction
import com.prilatix.bjjcoach.data.model.MerchLineItemKind
import com.prilatix.bjjcoach.data.model.displayLabel
import com.prilatix.bjjcoach.designsystem.components.AppBadge
import com.prilatix.bjjcoach.designsystem.components.AppBadgeStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppFilterView
import com.prilatix.bjjcoach.designsystem.components.FilterConfiguration
import com.prilatix.bjjcoach.designsystem.components.sales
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

@Composable
fun MerchSalesScreen(
    onBack: () -> Unit,
    viewModel: MerchSalesViewModel,
    onSaleClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val config = remember { FilterConfiguration.sales() }
    // Keys are filter section ids; a missing or null value means nothing is chosen in that
    // section, so that filter is skipped.
    var filterValues by rememberSaveable { mutableStateOf<Map<String, String?>>(emptyMap()) }
    var showFilters by rememberSaveable { mutableStateOf(false) }
    // Built again on each recomposition; the "d MMM" pattern renders a date such as 5 March as "5
    // Mar".
    val dateFmt = DateTimeFormatter.ofPattern("d MMM")
    val sales by viewModel.sales.collectAsStateWithLifecycle()

    DetailScreenLayout(title = "Sales", onBack = onBack, modifier = modifier) {
        AppFilterView(
            configuration = config,
            selections = filterValues,
            onSelectionsChange = { filterValues = it },
            isExpanded = showFilters,
            onExpandedChange = { showFilters = it }
        )

        // Binding the value to state lets the smart casts below reach state.error and state.data.
        when (val state = sales) {
            UiState.Loading -> LoadingView()
            UiState.Empty -> EmptyStateView(
                title = "No sales yet",
                icon = AppIcons.bag,
                message = "Sales and restocks will show up here."
            )
            is UiState.Error -> ErrorView(
                title = "Couldn't load sales",
                message = userMessage(state.error),
                onRetry = viewModel::retry
            )
            is UiState.Success -> {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
                ) {
                    // The type matches the kind the row's badge shows. The log holds no status,
                    // so the status section is not applied.
                    val saleType = filterValues["saleType"]
                    // Only the first line item's kind is compared, by enum name and ignoring case,
                    // so a selection of "sale" matches Sale. A transaction with no line items
                    // yields a null name, which never equals a chosen type, so it is hidden
                    // whenever a type is selected. The filter reruns each time the list content
                    // recomposes.
                    val shown = state.data.filter { sale ->
                        saleType == null || sale.lineItems.firstOrNull()?.kind?.name.equals(saleType, ignoreCase = true)
                    }
                    // Keying by id ties each row to its transaction as the filtered list changes;
                    // LazyColumn requires these ids to be unique.
                    items(shown, key = { it.id }) { sale ->
                        val dateText = sale.date?.format(dateFmt) ?: "—"
                        SaleRow(sale, dateText, onClick = { onSaleClick(sale.id) })
                    }
                }
            }
        }
    }
}

@Composable
private fun SaleRow(
    sale: MerchDashboardTransaction,
    dateText: String,
    onClick: () -> Unit
) {
    // Quantities are summed across every line item, so lines of 3 and 1 show "4 item(s)". An empty
    // list gives 0.
    val itemCount = sale.lineItems.sumOf { it.quantity }
    // With no line items the kind falls back to Unknown, which gets the neutral badge.
    val kind = sale.lineItems.firstOrNull()?.kind ?: MerchLineItemKind.Unknown
    // The when covers every enum entry with no else branch, so adding a kind will not compile
    // until it gets a style here.
    val badgeStyle = when (kind) {
        MerchLineItemKind.Sale -> AppBadgeStyle.Success
        MerchLineItemKind.Restock -> AppBadgeStyle.Info
        MerchLineItemKind.Unknown -> AppBadgeStyle.Neutral
    }

    // Clipping before background rounds the card's fill. Putting clickable before padding makes
    // the whole card tappable, padding included.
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
        // The weight lets the text column take the remaining width, leaving the badge and amount
        // at their natural size on the right.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = sale.description ?: "Walk-in / Restock",
                style = AppTypography.bodyMedium,
                color = AppColors.textPrimary
            )
            Text(
                text = "$dateText · $itemCount item(s)",
                style = AppTypography.caption,
                color = AppColors.textSecondary
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            AppBadge(kind.displayLabel(), style = badgeStyle)
            Text(
                text = formatCurrencyAmount(sale.amount),
                style = AppTypography.bodyLargeBold,
                color = AppColors.textPrimary
            )
        }
    }
}
