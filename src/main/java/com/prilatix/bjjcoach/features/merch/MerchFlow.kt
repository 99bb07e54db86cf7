/*
 * Drives the merch section as a small in-memory navigator: a single destination value picks which
 * merch screen to show, and each screen's callbacks move it by assigning a new destination. Two
 * ViewModels are obtained once and handed to the product and sales list screens. Every time the
 * destination changes, an effect publishes a matching navigation context and back action to the
 * enclosing coach tab state, so the parent can show the right header and send its own back control
 * into this flow.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState
import com.prilatix.bjjcoach.navigation.NavigationContext

@Composable
fun MerchFlow() {
    // Held with remember, so the flow starts again at Root whenever MerchFlow leaves composition
    // and later returns.
    var destination by remember { mutableStateOf<MerchDestination>(MerchDestination.Root) }
    // Read during composition so the effect below writes into the tab state instance that the
    // parent provides.
    val coachSubTabState = LocalCoachSubTabState.current

    // ViewModels created here so they are shared by the merch screens below
    val productsViewModel: MerchProductsViewModel = viewModel(
        factory = viewModelFactory { initializer { MerchProductsViewModel() } }
    )
    val salesViewModel: MerchSalesViewModel = viewModel(
        factory = viewModelFactory { initializer { MerchSalesViewModel() } }
    )

    // Report navigation context to parent
    DisposableEffect(destination) {
        // Because the effect is keyed on destination, it runs again after every assignment. Both
        // detail destinations report MerchDetail, and only their back targets tell them apart:
        // SaleDetail returns to Sales, while ProductDetail returns to Products.
        when (destination) {
            MerchDestination.Root -> {
                coachSubTabState.navigationContext = NavigationContext.Root
                // Root is the top of this flow, so back here is a lambda that does nothing rather
                // than a step to a previous destination.
                coachSubTabState.navigateBack = { }
            }
            MerchDestination.Products -> {
                coachSubTabState.navigationContext = NavigationContext.MerchProducts
                coachSubTabState.navigateBack = { destination = MerchDestination.Root }
            }
            is MerchDestination.ProductDetail -> {
                coachSubTabState.navigationContext = NavigationContext.MerchDetail
                coachSubTabState.navigateBack = { destination = MerchDestination.Products }
            }
            MerchDestination.Sales -> {
                coachSubTabState.navigationContext = NavigationContext.MerchSales
                coachSubTabState.navigateBack = { destination = MerchDestination.Root }
            }
            is MerchDestination.SaleDetail -> {
                coachSubTabState.navigationContext = NavigationContext.MerchDetail
                coachSubTabState.navigateBack = { destination = MerchDestination.Sales }
            }
            MerchDestination.AthleteOrders -> {
                coachSubTabState.navigationContext = NavigationContext.MerchOrders
                coachSubTabState.navigateBack = { destination = MerchDestination.Root }
            }
        }

        // Nothing is reset on dispose, so the last context and back lambda stay on the tab state
        // after this flow leaves.
        onDispose { }
    }

    // Binding destination to dest lets the detail branches read productId and saleId from the
    // smart-cast value.
    when (val dest = destination) {
        MerchDestination.Root -> {
            MerchScreen(
                onProductsClick = {
                    destination = MerchDestination.Products
                },
                onSalesClick = {
                    destination = MerchDestination.Sales
                },
                onAthleteOrdersClick = {
                    destination = MerchDestination.AthleteOrders
                },
            )
        }

        MerchDestination.Products -> {
            MerchProductsScreen(
                onBack = {
                    destination = MerchDestination.Root
                },
                viewModel = productsViewModel,
                onProductClick = { productId ->
                    destination = MerchDestination.ProductDetail(productId)
                }
            )
        }

        is MerchDestination.ProductDetail -> {
            // The detail screens receive only an id, not the shared ViewModels passed to the list
            // screens.
            MerchProductDetailScreen(
                productId = dest.productId,
                onNavigateBack = {
                    destination = MerchDestination.Products
                }
            )
        }

        MerchDestination.Sales -> {
            MerchSalesScreen(
                onBack = {
                    destination = MerchDestination.Root
                },
                viewModel = salesViewModel,
                onSaleClick = { saleId ->
                    destination = MerchDestination.SaleDetail(saleId)
                }
            )
        }

        is MerchDestination.SaleDetail -> {
            MerchTransactionDetailScreen(
                dest.saleId,
                onNavigateBack = {
                    destination = MerchDestination.Sales
                }
            )
        }

        MerchDestination.AthleteOrders -> {
            AthleteOrdersScreen(
                onBack = {
                    destination = MerchDestination.Root
                }
            )
        }
    }
}
