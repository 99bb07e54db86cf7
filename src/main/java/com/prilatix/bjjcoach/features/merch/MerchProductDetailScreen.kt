/*
 * Shows one merch product with a ViewModel keyed by product id that loads it through the
 * repository's getProduct, and collects its state while the screen is at least started. The title
 * switches from the placeholder to the product name once the load succeeds, and the body is a
 * spinner, an error view with retry, or a lazy list. On success the list holds a header card, then
 * one card per variant in sortOrder, each listing its sizes with stock and price.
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
import com.prilatix.bjjcoach.data.model.MerchProduct
import com.prilatix.bjjcoach.data.model.MerchSizeOption
import com.prilatix.bjjcoach.designsystem.components.AppBadge
import com.prilatix.bjjcoach.designsystem.components.AppBadgeStyle
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shared.formatCentsAmount
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailScreenLayout
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView

/** One product from the backend: its variants with each size's price and stock. */
@Composable
fun MerchProductDetailScreen(
    productId: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed by id, so each product gets its own ViewModel.
    val viewModel: MerchDetailViewModel<MerchProduct> = viewModel(
        key = "merch-product-$productId",
        factory = viewModelFactory { initializer { MerchDetailViewModel({ getProduct(productId) }) } },
    )
    // collectAsStateWithLifecycle stops collecting when the lifecycle drops below STARTED and
    // resumes later, so a load that finishes in the background shows up on return.
    val state by viewModel.item.collectAsStateWithLifecycle()
    // Null unless the load succeeded, so the title reads "Product" while loading and after an
    // error.
    val product = (state as? UiState.Success)?.data

    DetailScreenLayout(title = product?.name ?: "Product", onBack = onNavigateBack, modifier = modifier) {
        when (val s = state) {
            // Empty draws the same spinner as Loading rather than a separate empty view.
            UiState.Loading, UiState.Empty -> LoadingView()
            is UiState.Error -> ErrorView(
                title = "Couldn't load product",
                message = s.error.userMessage(),
                onRetry = viewModel::retry,
            )
            is UiState.Success -> LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            ) {
                item { ProductHeader(s.data) }
                // sortedBy is stable, so variants with equal sortOrder keep their backend order;
                // the id key keeps each card's identity across reloads, and LazyColumn requires
                // these ids to be unique.
                items(s.data.variants.sortedBy { it.sortOrder }, key = { it.id }) { variant ->
                    AppCard(modifier = Modifier.fillMaxWidth()) {
                        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                            Text(variant.name, style = AppTypography.bodyLargeBold, color = AppColors.textPrimary)
                            // Sizes are drawn in the order the variant holds them, with no
                            // sorting.
                            variant.sizes.forEach { SizeRow(it) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ProductHeader(product: MerchProduct) {
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
            // A product with no category shows a dash in its place.
            Text(product.categoryName ?: "—", style = AppTypography.caption, color = AppColors.textSecondary)
            // A blank description leaves out the line entirely.
            if (product.description.isNotBlank()) {
                Text(product.description, style = AppTypography.bodyRegular, color = AppColors.textPrimary)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "${product.totalStock} in stock",
                    style = AppTypography.bodyMedium,
                    color = if (product.isLowStock) AppColors.errorRed else AppColors.textPrimary,
                )
                // Low stock both turns the stock count red and adds this badge; an inactive
                // product also gets a neutral badge, so both badges can show at once.
                if (product.isLowStock) AppBadge(text = "Low", style = AppBadgeStyle.Error)
                if (!product.isActive) AppBadge(text = "Inactive", style = AppBadgeStyle.Neutral)
            }
        }
    }
}

@Composable
private fun SizeRow(size: MerchSizeOption) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(size.sizeLabel, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
        Text(
            // A size out of stock that can be pre-ordered says so instead of showing 0.
            if (size.stockOnHand == 0 && size.allowPreorder) "Pre-order" else "${size.stockOnHand} in stock",
            style = AppTypography.caption,
            color = AppColors.textSecondary,
        )
        // The price is held in cents and formatted only here for display.
        Text(formatCentsAmount(size.priceCents), style = AppTypography.bodyMedium, color = AppColors.textPrimary)
    }
}
