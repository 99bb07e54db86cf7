/*
 * Keeps the product catalogue and its category names as two StateFlows, both filled from one
 * listProducts call in refresh. refresh runs at construction and on every merch bus emission. Each
 * run cancels the load still in flight and shows Loading first.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.data.model.MerchProduct
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** Loads the merch catalogue and the categories its filter offers. */
class MerchProductsViewModel(
    private val repository: MerchRepository = MerchRepository(),
) : ViewModel() {

    private val _products = MutableStateFlow<UiState<List<MerchProduct>>>(UiState.Loading)
    val products: StateFlow<UiState<List<MerchProduct>>> = _products.asStateFlow()

    /** The loaded products' category names in catalogue order; empty until they load. */
    private val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    private var inFlight: Job? = null

    init {
        refresh()
        // A product or sale saved from the shell's sheets reloads the list.
        FeatureRefreshBus.merch.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        inFlight?.cancel()
        _products.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _products.value = when (val result = repository.listProducts()) {
                is AppResult.Success -> {
                    // Null category names are dropped, and a repeated name keeps its first
                    // position: Gi, null, No-Gi, Gi gives [Gi, No-Gi]. Categories change only on
                    // success, so a failed reload leaves the previous list.
                    _categories.value = result.data.mapNotNull { it.categoryName }.distinct()
                    // An empty list becomes Empty, not Success, while categories was set to an
                    // empty list just before.
                    if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                }
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()
}
