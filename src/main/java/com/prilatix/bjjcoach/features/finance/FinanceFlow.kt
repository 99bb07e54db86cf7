/*
 * Runs the finance section's three-level navigation: overview, then a category's transactions,
 * then a single transaction. One remembered destination value chooses the screen to show. Each
 * screen's callbacks change that value to move between levels. An effect keyed on the destination
 * writes the matching navigation context and back action into the shared sub-tab state, so outside
 * controls go back one step at a time: transaction, then category, then root. Detail view models
 * are keyed by category or transaction id, so each one gets its own instance.
 */
package com.prilatix.bjjcoach.features.finance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prilatix.bjjcoach.navigation.NavigationContext
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState

@Composable
fun FinanceFlow() {
    // Held with remember, so it lasts only while FinanceFlow stays in the composition and starts
    // again at Root after that.
    var currentDestination by remember { mutableStateOf<FinanceDestination>(FinanceDestination.Root) }
    val subTabState = LocalCoachSubTabState.current

    // There is no key, so one instance serves every return to Root and the overview state lasts
    // through drill-downs.
    val overviewViewModel: FinanceOverviewViewModel = viewModel {
        FinanceOverviewViewModel()
    }

    // Publishes the navigation context and back action of the current destination to the sub-tab state
    DisposableEffect(currentDestination) {
        when (val destination = currentDestination) {
            FinanceDestination.Root -> {
                subTabState.navigationContext = NavigationContext.Root
                // Root has no earlier level, so going back does nothing here.
                subTabState.navigateBack = {}
            }
            is FinanceDestination.CategoryDetail -> {
                subTabState.navigationContext = NavigationContext.FinanceDetail
                subTabState.navigateBack = {
                    currentDestination = FinanceDestination.Root
                }
            }
            is FinanceDestination.TransactionDetail -> {
                subTabState.navigationContext = NavigationContext.FinanceDetail
                // The destination carries parentCategory so going back can rebuild the
                // CategoryDetail it was opened from.
                subTabState.navigateBack = {
                    currentDestination = FinanceDestination.CategoryDetail(
                        destination.parentCategory,
                    )
                }
            }
        }
        onDispose { }
    }

    when (val destination = currentDestination) {
        FinanceDestination.Root -> {
            FinanceScreen(
                viewModel = overviewViewModel,
                onCategoryClick = { category ->
                    currentDestination = FinanceDestination.CategoryDetail(category)
                },
            )
        }

        is FinanceDestination.CategoryDetail -> {
            // The key includes the category, so two categories get separate view models and
            // returning to the same category reuses its instance.
            val categoryViewModel: CategoryTransactionsViewModel = viewModel(key = "cat-${destination.category}") {
                CategoryTransactionsViewModel(destination.category)
            }
            CategoryDetailScreen(
                viewModel = categoryViewModel,
                category = destination.category,
                onNavigateBack = { currentDestination = FinanceDestination.Root },
                onNavigateToTransaction = { txId ->
                    currentDestination = FinanceDestination.TransactionDetail(txId, destination.category)
                },
            )
        }

        is FinanceDestination.TransactionDetail -> {
            // The key is made from the transaction id, so each transaction gets its own view
            // model.
            val txViewModel: TransactionDetailViewModel = viewModel(key = "tx-${destination.transactionId}") {
                TransactionDetailViewModel(destination.transactionId)
            }
            TransactionDetailScreen(
                viewModel = txViewModel,
                onNavigateBack = {
                    currentDestination = FinanceDestination.CategoryDetail(destination.parentCategory)
                },
            )
        }
    }
}
