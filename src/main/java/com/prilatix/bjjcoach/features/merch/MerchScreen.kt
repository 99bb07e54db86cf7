/*
 * Renders a merch dashboard from mock data: a period picker, a revenue summary for the chosen
 * period, three order KPIs, and navigation cells for products, sales and athlete orders. The only
 * state is the selected period, held in MerchScreen. Tapping a tag in PeriodPicker writes it back,
 * which recomposes the screen and looks up the matching summary for MerchSummaryCard. The KPI row
 * and nav grid read order stats and the product count straight from MockCoachData, so they stay
 * the same whatever period is picked. No navigation happens here: the three click lambdas are
 * passed down unchanged and default to doing nothing.
 */
package com.prilatix.bjjcoach.features.merch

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockMerchPeriod
import com.prilatix.bjjcoach.data.mock.MockMerchSummary
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.designsystem.tokens.appShadow
import com.prilatix.bjjcoach.features.shared.formatCentsAmount
import com.prilatix.bjjcoach.shared.components.AppScreenContainer
import com.prilatix.bjjcoach.shared.components.PreviewPillOverlay
import com.prilatix.bjjcoach.shared.components.StatCard

@Composable
fun MerchScreen(
    modifier: Modifier = Modifier,
    onProductsClick: () -> Unit = {},
    onSalesClick: () -> Unit = {},
    onAthleteOrdersClick: () -> Unit = {}
) {
    // rememberSaveable keeps the chosen period across recomposition and saved-state restoration,
    // such as rotation. D30 is only the first-launch default.
    var selectedPeriod by rememberSaveable { mutableStateOf(MockMerchPeriod.D30) }
    // Map.getValue throws NoSuchElementException when the key is absent, so every MockMerchPeriod
    // entry must have a summary in merchSummaries or selecting that tag crashes the screen.
    val summary = MockCoachData.merchSummaries.getValue(selectedPeriod)

    PreviewPillOverlay(modifier = modifier) {
        AppScreenContainer {
            // Each section is its own single item, so the vertical order of the items below is the
            // on-screen order. The spacedBy gap applies between items, while contentPadding adds
            // space only above the first item and below the last.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = AppSpacing.standard),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
            ) {
                item {
                    // The lambda assigns straight to the saved state. Picking the already-selected
                    // period stores an equal value, which mutableStateOf's default equality policy
                    // treats as no change.
                    PeriodPicker(selected = selectedPeriod, onPeriodSelected = { selectedPeriod = it })
                }
                item {
                    MerchSummaryCard(summary = summary)
                }
                item {
                    // Takes no period argument, so its counts do not follow the picker above it.
                    KpiRow()
                }
                item {
                    MerchNavGrid(
                        onProductsClick = onProductsClick,
                        onSalesClick = onSalesClick,
                        onAthleteOrdersClick = onAthleteOrdersClick
                    )
                }
            }
        }
    }
}

@Composable
private fun PeriodPicker(
    selected: MockMerchPeriod,
    onPeriodSelected: (MockMerchPeriod) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.Top
    ) {
        // One tag per enum constant, in declaration order. The highlight is decided by equality
        // with the current selection, so exactly one tag shows as selected.
        MockMerchPeriod.entries.forEach { period ->
            Box(
                modifier = Modifier.clickable { onPeriodSelected(period) },
                contentAlignment = Alignment.TopStart
            ) {
                TagView(
                    text = period.label,
                    color = AppColors.primaryBlue,
                    selected = period == selected
                )
            }
        }
    }
}

@Composable
private fun MerchSummaryCard(summary: MockMerchSummary) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusXXLarge))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.extraLarge)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives this column whatever width the right-hand stats column leaves over.
            // A long revenue string therefore wraps inside it instead of pushing the stats off the
            // card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
            ) {
                Text(
                    text = "You made",
                    color = AppColors.textPrimary,
                    style = AppTypography.heading3
                )
                Text(
                    text = formatCentsAmount(summary.revenueCents),
                    color = AppColors.textPrimary,
                    style = AppTypography.heading2
                )
            }
            // Without a weight this column is measured at its content width first. End alignment
            // lines its labels and values up along the card's trailing edge.
            Column(
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                horizontalAlignment = Alignment.End
            ) {
                MerchStat(
                    label = "Restock",
                    value = formatCentsAmount(summary.restockSpendCents),
                    color = AppColors.errorRed
                )
                // Zero counts as non-negative, so a net of 0 is shown green. For example, -500
                // cents is shown red.
                MerchStat(
                    label = "Net",
                    value = formatCentsAmount(summary.netCents),
                    color = if (summary.netCents >= 0) AppColors.successGreen else AppColors.errorRed
                )
            }
        }
    }
}

private fun formatCentsLegacy(amountCents: Long): String =
    "$${"%,.2f".format(amountCents / 100.0)}"

@Composable
private fun MerchStat(
    label: String,
    value: String,
    color: Color
) {
    // End alignment keeps a short label flush right above a longer amount, matching the parent
    // column.
    Column(
        horizontalAlignment = Alignment.End
    ) {
        Text(
            text = label,
            color = AppColors.textTertiary,
            style = AppTypography.caption
        )
        Text(
            text = value,
            color = color,
            style = AppTypography.bodyLargeBold
        )
    }
}

@Composable
internal fun KpiRow() {
    // The values come from shared mock order stats, not from the selected summary.
    val stats = MockCoachData.orderStats
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.Top
    ) {
        // Every card has weight 1f, so each one gets a third of the row width left after the two
        // medium gaps.
        StatCard(
            value = stats.totalOrders.toString(),
            label = "Orders",
            modifier = Modifier.weight(1f),
            icon = AppIcons.bag,
            color = AppColors.chartBlue
        )
        StatCard(
            value = stats.preOrdered.toString(),
            label = "Pre-orders",
            modifier = Modifier.weight(1f),
            icon = AppIcons.schedule,
            color = AppColors.chartOrange
        )
        StatCard(
            value = stats.satisfied.toString(),
            label = "Satisfied",
            modifier = Modifier.weight(1f),
            icon = AppIcons.star,
            color = AppColors.chartGreen
        )
    }
}

@Composable
private fun MerchNavGrid(
    onProductsClick: () -> Unit,
    onSalesClick: () -> Unit,
    onAthleteOrdersClick: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
    ) {
        // The two cells share a row with equal weights, so they are the same width whatever their
        // text lengths.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            verticalAlignment = Alignment.Top
        ) {
            NavCell(
                title = "Products",
                subtitle = "${MockCoachData.products.size} items",
                icon = AppIcons.bag,
                color = AppColors.chartBlue,
                onClick = onProductsClick,
                modifier = Modifier.weight(1f)
            )
            NavCell(
                title = "Sales",
                subtitle = "${MockCoachData.orderStats.ordered} active",
                icon = AppIcons.payments,
                color = AppColors.chartGreen,
                onClick = onSalesClick,
                modifier = Modifier.weight(1f)
            )
        }
        // Sits below the row as a full-width bar rather than as a third cell.
        AthleteOrdersPill(
            count = MockCoachData.orderStats.athleteOrders,
            onClick = onAthleteOrdersClick
        )
    }
}

@Composable
private fun NavCell(
    title: String,
    subtitle: String,
    icon: ImageVector,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(AppSpacing.cornerRadiusXLarge)
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the rounded shape. Padding comes last, so the padded area is tappable too.
    Column(
        modifier = modifier
            .appShadow(AppShadows.subtle, shape)
            .clip(shape)
            .background(AppColors.cardBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.standard),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .size(AppSpacing.iconLarge)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                .background(color.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(AppSpacing.iconSmall),
                tint = color
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = AppColors.textPrimary,
                style = AppTypography.bodyLargeBold
            )
            Text(
                text = subtitle,
                color = AppColors.textSecondary,
                style = AppTypography.caption
            )
        }
    }
}

@Composable
private fun AthleteOrdersPill(
    count: Int,
    onClick: () -> Unit
) {
    // Clip, background, clickable and padding follow the same order as NavCell, so the whole
    // rounded pill, including its padding, is the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.primaryButtonBackground)
            .clickable(onClick = onClick)
            .padding(
                horizontal = AppSpacing.standard,
                vertical = AppSpacing.medium
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = AppIcons.person,
                contentDescription = null,
                modifier = Modifier.size(AppSpacing.iconSmall),
                tint = AppColors.textOnBrand
            )
            Text(
                text = "Athlete orders",
                color = AppColors.textOnBrand,
                style = AppTypography.bodyLargeBold
            )
        }
        // The count is shown as a bare integer with no unit or label beside it.
        Text(
            text = count.toString(),
            color = AppColors.textOnBrand,
            style = AppTypography.bodyLargeBold
        )
    }
}
