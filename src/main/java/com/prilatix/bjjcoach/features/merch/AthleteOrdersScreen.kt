/*
 * Shows a scrollable list of merch orders from the mock coach data, narrowed by an order-status
 * choice made in a collapsible filter panel. AthleteOrdersScreen keeps the filter selections and
 * the panel's open state in saveable state and filters the orders on each composition. It passes
 * each order, with its date already formatted, to OrderRow, which draws a card with buyer, date,
 * unit count, status badge, line items and total. The badgeStyle extension gives each order status
 * its badge style.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.compose.foundation.background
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockMerchOrder
import com.prilatix.bjjcoach.data.mock.MockOrderStatus
import com.prilatix.bjjcoach.designsystem.components.AppBadge
import com.prilatix.bjjcoach.designsystem.components.AppBadgeStyle
import com.prilatix.bjjcoach.designsystem.components.AppFilterView
import com.prilatix.bjjcoach.designsystem.components.FilterConfiguration
import com.prilatix.bjjcoach.designsystem.components.orders
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shared.formatCentsAmount
import com.prilatix.bjjcoach.shared.components.DetailScreenLayout
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.PreviewPillOverlay
import java.time.format.DateTimeFormatter

/**
 * Athlete Orders — lists every merch purchase across all athletes
 * with status + line items.
 */
@Composable
fun AthleteOrdersScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Wrapped in remember so the configuration is built once for this composition and not again on
    // every recomposition.
    val config = remember { FilterConfiguration.orders() }
    // Maps a filter key to the chosen option id, where a missing or null value means no filter for
    // that key; rememberSaveable keeps the selection across activity recreation.
    var selectedFilters by rememberSaveable { mutableStateOf<Map<String, String?>>(emptyMap()) }
    var filtersVisible by rememberSaveable { mutableStateOf(false) }
    // This runs on every recomposition and uses the default locale, so a date such as 5 March
    // prints as "5 Mar".
    val dateFormatter = DateTimeFormatter.ofPattern("d MMM")

    PreviewPillOverlay(modifier = modifier, AppSpacing.tabButtonHeight + AppSpacing.small) {
        DetailScreenLayout(title = "Athlete orders", onBack = onBack) {
            AppFilterView(
                configuration = config,
                selections = selectedFilters,
                onSelectionsChange = { selectedFilters = it },
                isExpanded = filtersVisible,
                onExpandedChange = { filtersVisible = it }
            )

            // This checks the unfiltered list, so the empty state appears only when there are no
            // orders at all. Returning from the layout lambda skips building the list; a filter
            // that matches nothing just shows an empty list.
            if (MockCoachData.athleteOrders.isEmpty()) {
                EmptyStateView(title = "No athlete orders yet")
                return@DetailScreenLayout
            }

            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Status ids are snake_case ("ready_for_pickup"), the enum names PascalCase.
                val status = selectedFilters["orderStatus"]?.replace("_", "")
                // A null status keeps every order. For example, "ready_for_pickup" becomes
                // "readyforpickup", which matches ReadyForPickup when case is ignored.
                val shown = MockCoachData.athleteOrders.filter { status == null || it.status.name.equals(status, ignoreCase = true) }
                // Keying by id keeps each row's identity stable when the filter changes, and
                // LazyColumn requires these ids to be unique.
                items(shown, key = { it.id }) { order ->
                    val dateLabel = order.createdAt.format(dateFormatter)
                    OrderRow(order, dateLabel)
                }
            }
        }
    }
}

/**
 * Draws one order card. Clip comes before background so the fill takes the rounded shape, and
 * padding comes last so it insets the content inside the card.
 */
@Composable
private fun OrderRow(order: MockMerchOrder, dateLabel: String) {
    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
            .background(AppColors.cardBackground)
            .padding(AppSpacing.standard)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            // weight(1f) lets the name and date column take the leftover width, which keeps the
            // badge pushed to the end of the row.
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    order.athleteName,
                    style = AppTypography.bodyMedium,
                    color = AppColors.textPrimary
                )
                // Counts units rather than lines: two gis plus one rashguard gives 3.
                val itemCount = order.lineItems.sumOf { it.quantity }
                Text(
                    text = "$dateLabel · $itemCount item(s)",
                    style = AppTypography.caption,
                    color = AppColors.textSecondary
                )
            }
            // The text comes from the status label and the colour style from badgeStyle below.
            AppBadge(text = order.status.label, style = order.status.badgeStyle())
        }

        order.lineItems.forEach { item ->
            Text(
                "${item.productName} · ${item.sizeLabel} · ×${item.quantity}",
                style = AppTypography.caption,
                color = AppColors.textTertiary
            )
        }

        // The total is stored in cents and formatted by formatCentsAmount.
        Text(
            "Total ${formatCentsAmount(order.totalCents)}",
            style = AppTypography.bodyLargeBold,
            color = AppColors.textPrimary
        )
    }
}

/**
 * Because this when has no else branch, adding a new status will not compile until it is mapped
 * here; PreOrdered and Ordered share the Info style.
 */
private fun MockOrderStatus.badgeStyle(): AppBadgeStyle = when (this) {
    MockOrderStatus.PreOrdered -> AppBadgeStyle.Info
    MockOrderStatus.Ordered -> AppBadgeStyle.Info
    MockOrderStatus.ReadyForPickup -> AppBadgeStyle.Success
    MockOrderStatus.Satisfied -> AppBadgeStyle.Neutral
    MockOrderStatus.Cancelled -> AppBadgeStyle.Error
}
