/*
 * Shows a filterable list of merch products. Categories and products are collected from the view
 * model as lifecycle-aware state; the categories build the filter configuration, while the user's
 * selections and the panel's expanded flag live in saveable local state. The products state picks
 * a loading, error, empty or list view. In the list, products are filtered by the selected
 * category on the client side, each is drawn by ProductRow, and a tap passes the product's id to
 * onProductClick.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.MerchProduct
import com.prilatix.bjjcoach.designsystem.components.AppBadge
import com.prilatix.bjjcoach.designsystem.components.AppBadgeStyle
import com.prilatix.bjjcoach.designsystem.components.AppFilterView
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.FilterConfiguration
import com.prilatix.bjjcoach.designsystem.components.merch
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailScreenLayout
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView

/**
 * Filterable merch product list.
 */
@Composable
fun MerchProductsScreen(
    onBack: () -> Unit,
    viewModel: MerchProductsViewModel,
    onProductClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    // Keyed on categories, so the configuration is rebuilt only when the category list changes,
    // not on every recomposition.
    val configuration = remember(categories) { FilterConfiguration.merch(categories) }
    // Maps a filter section key to its selected value, with null meaning no selection.
    // rememberSaveable keeps the choices when the activity is recreated.
    var filters by rememberSaveable { mutableStateOf<Map<String, String?>>(emptyMap()) }
    // Whether the filter panel is open; it is kept across recreation like the selections.
    var showFilters by rememberSaveable { mutableStateOf(false) }

    val productsState by viewModel.products.collectAsStateWithLifecycle()

    DetailScreenLayout(title = "Products", onBack = onBack, modifier = modifier) {
        // The filter view hands back the whole selection map, which replaces filters and
        // recomposes the list below.
        AppFilterView(
            configuration = configuration,
            selections = filters,
            onSelectionsChange = { filters = it },
            isExpanded = showFilters,
            onExpandedChange = { showFilters = it },
        )
        // Copying the delegated state into a local val lets the Error and Success branches
        // smart-cast to reach error and data.
        when (val state = productsState) {
            UiState.Loading -> LoadingView()
            is UiState.Error -> ErrorView(
                title = "Couldn't load products",
                message = state.error.userMessage(),
                onRetry = viewModel::retry,
            )
            // This branch is taken only when the view model reports no products. If a category
            // filter matches nothing, the Success list is simply blank instead.
            UiState.Empty -> EmptyStateView(
                title = "No products yet",
                icon = AppIcons.bag,
                message = "Add your first product to get started.",
            )
            is UiState.Success -> LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            ) {
                // Only the category section applies to products; none of them is a sale or a
                // restock.
                val category = filters["category"]
                // With category "Apparel", only products whose categoryName is "Apparel" remain,
                // and products with a null categoryName are dropped. With no selection, every
                // product shows. Using id as the key keeps each row's identity across filter
                // changes, so ids must be unique within the list.
                items(state.data.filter { category == null || it.categoryName == category }, key = { it.id }) { product ->
                    ProductRow(product = product, onClick = { onProductClick(product.id) })
                }
            }
        }
    }
}

/**
 * Draws one product card: an icon tile, the name, category and stock lines, an optional status
 * badge and a chevron. The whole card is tappable.
 */
@Composable
private fun ProductRow(product: MerchProduct, onClick: () -> Unit) {
    // clip comes before background and clickable, so the fill and the ripple follow the rounded
    // corners. clickable comes before padding, so the padded area also takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
            .background(AppColors.cardBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.standard),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.standard),
    ) {
        Box(
            modifier = Modifier
                .size(AppSpacing.iconHero)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                .background(AppColors.tertiaryBackground),
            contentAlignment = Alignment.Center,
        ) {
            // The bag icon is a placeholder image and has no content description.
            Icon(
                imageVector = AppIcons.bag,
                contentDescription = null,
                modifier = Modifier.size(AppSpacing.iconLarge),
                tint = AppColors.textTertiary,
            )
        }
        // weight(1f) gives the text column the width that is left, which pushes the badge and
        // chevron to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        ) {
            Text(
                product.name,
                color = AppColors.textPrimary,
                style = AppTypography.bodyLargeBold,
            )
            // A product without a category shows a dash instead of an empty line.
            Text(
                product.categoryName ?: "—",
                color = AppColors.textSecondary,
                style = AppTypography.caption,
            )
            Text(
                "${product.totalStock} in stock",
                color = if (product.isLowStock) AppColors.errorRed else AppColors.textTertiary,
                style = AppTypography.caption,
            )
        }
        when {
            // when takes the first true branch, so a product that is both low on stock and
            // inactive shows only the "Low" badge.
            product.isLowStock -> AppBadge(text = "Low", style = AppBadgeStyle.Error)
            !product.isActive -> AppBadge(text = "Inactive", style = AppBadgeStyle.Neutral)
        }
        Icon(
            imageVector = AppIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textTertiary,
        )
    }
}
