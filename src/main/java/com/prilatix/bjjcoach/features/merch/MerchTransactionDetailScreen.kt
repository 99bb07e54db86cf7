/*
 * Shows one merch sale or restock, loaded through a MerchDetailViewModel that is keyed on the sale
 * id and fetches with getTransaction(saleId). The screen collects the model's item state and picks
 * the body from it: a loading view, an error view with retry, or a lazy list. That list has a
 * header with the description and date, one card per line item, and a footer with the total. Only
 * a loaded sale supplies the title; every other state shows the fixed fallback.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.MerchDashboardTransaction
import com.prilatix.bjjcoach.data.model.displayLabel
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shared.formatCentsAmount
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailScreenLayout
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView
import java.time.format.DateTimeFormatter

/** One sale or restock from the backend: its line items and total. */
@Composable
fun MerchTransactionDetailScreen(
    saleId: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed by id, so each sale gets its own ViewModel.
    val viewModel: MerchDetailViewModel<MerchDashboardTransaction> = viewModel(
        key = "merch-sale-$saleId",
        factory = viewModelFactory { initializer { MerchDetailViewModel({ getTransaction(saleId) }) } },
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val state by viewModel.item.collectAsStateWithLifecycle()
    // sale is null unless the state is Success, and it feeds only the title, so "Sale" shows while
    // loading and on error.
    val sale = (state as? UiState.Success)?.data

    DetailScreenLayout(title = sale?.displayNumber ?: "Sale", onBack = onNavigateBack, modifier = modifier) {
        when (val s = state) {
            // Empty is treated like Loading, so an empty result keeps the loading view on screen
            // rather than showing a separate message.
            UiState.Loading, UiState.Empty -> LoadingView()
            is UiState.Error -> ErrorView(
                title = "Couldn't load sale",
                message = s.error.userMessage(),
                onRetry = viewModel::retry,
            )
            is UiState.Success -> LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            ) {
                // The header and total items carry no key; only the line-item cards are keyed.
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                        // A null description shows "Walk-in / Restock".
                        Text(
                            s.data.description ?: "Walk-in / Restock",
                            style = AppTypography.bodyLargeBold,
                            color = AppColors.textPrimary,
                        )
                        // ofPattern without a locale uses the default locale for the month
                        // abbreviation. A null date shows a dash.
                        Text(
                            s.data.date?.format(DateTimeFormatter.ofPattern("d MMM yyyy")) ?: "—",
                            style = AppTypography.caption,
                            color = AppColors.textSecondary,
                        )
                    }
                }
                // LazyColumn throws on duplicate keys, so line ids must be unique within one sale.
                items(s.data.lineItems, key = { it.id }) { line ->
                    AppCard(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the name column the leftover width, so the line
                            // total on the right keeps its natural size.
                            Column(modifier = Modifier.weight(1f)) {
                                // Null parts are dropped before joining. A line with productName
                                // "Rashguard", no variant and sizeLabel "M" reads "Rashguard · M".
                                Text(
                                    listOfNotNull(line.productName, line.variantName, line.sizeLabel).joinToString(" · "),
                                    style = AppTypography.bodyMedium,
                                    color = AppColors.textPrimary,
                                )
                                // A line with quantity 2 and unitPriceCents 2500 reads as the kind
                                // label, then "2 ×", then 2500 cents formatted by
                                // formatCentsAmount.
                                Text(
                                    "${line.kind.displayLabel()} · ${line.quantity} × ${formatCentsAmount(line.unitPriceCents)}",
                                    style = AppTypography.caption,
                                    color = AppColors.textSecondary,
                                )
                            }
                            // The line total comes from the line's own lineTotalCents field and is
                            // not recomputed from quantity and unit price.
                            Text(formatCentsAmount(line.lineTotalCents), style = AppTypography.bodyMedium, color = AppColors.textPrimary)
                        }
                    }
                }
                // The total is the sale's amount passed through formatCurrencyAmount. It is not a
                // sum of the line totals, so it shows whatever value the sale carries.
                item {
                    Text(
                        "Total ${formatCurrencyAmount(s.data.amount)}",
                        style = AppTypography.bodyLargeBold,
                        color = AppColors.textPrimary,
                    )
                }
            }
        }
    }
}
