/*
 * Lets the user log a merchandise sale or purchase from a bottom sheet. The catalogue loads once,
 * and the user picks a type, a product, one of its sizes and a quantity. Each recomposition
 * derives the chosen product and size from the stored id and index, falling back to the first
 * entry. Submitting builds a transaction with a single line item and hands it to the repository.
 * Success announces the change on FeatureRefreshBus and closes the sheet; failure shows the
 * message and lets the user try again.
 */
package com.prilatix.bjjcoach.features.merch.sheets

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.dto.MerchDashboardTransactionDto
import com.prilatix.bjjcoach.data.dto.MerchLineItemContextDto
import com.prilatix.bjjcoach.data.mock.MockSaleType
import com.prilatix.bjjcoach.data.model.MerchProduct
import com.prilatix.bjjcoach.designsystem.components.AppSegmentedControl
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.features.merch.MerchRepository
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import java.time.LocalDate
import kotlinx.coroutines.launch

@Composable
fun NewSaleSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered, so one repository serves both the catalogue load and the save for as long as the
    // sheet is shown.
    val repository = remember { MerchRepository() }
    // The backend's catalogue, as the Products list shows it; empty until it loads.
    val products by produceState(emptyList<MerchProduct>()) {
        // A failed load is not reported: the list stays empty and the sheet shows "No products
        // available".
        value = (repository.listProducts() as? AppResult.Success)?.data.orEmpty()
    }
    // Products is still the empty initial list when this first runs, so the id starts as "" and
    // the fallback below picks the first product.
    val (selectedProductId, setSelectedProductId) = remember { mutableStateOf(products.firstOrNull()?.id ?: "") }
    val (selectedSizeIndex, setSelectedSizeIndex) = remember { mutableStateOf(0) }
    val (quantityText, setQuantity) = remember { mutableStateOf("1") }
    val (selectedType, setSelectedType) = remember { mutableStateOf(MockSaleType.Sale) }
    val (error, setError) = remember { mutableStateOf<String?>(null) }
    // Set from the tap until the save fails, so a second tap cannot log a second sale. It is read
    // through its state, so a second tap before the sheet recomposes sees it too.
    var saving by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Falls back to the first product, as the product control does, until one is picked.
    val product = products.find { it.id == selectedProductId } ?: products.firstOrNull()
    // Each size with its variant, in catalogue order.
    val sizes = product?.variants.orEmpty().flatMap { variant -> variant.sizes.map { variant to it } }
    // An index past the end falls back to the first size, e.g. index 3 with only two sizes gives
    // sizes[0].
    val selectedSize = sizes.getOrNull(selectedSizeIndex) ?: sizes.firstOrNull()
    // Empty text, "0" or digits too long for an Int all count as 0, which keeps Save disabled.
    val canSubmit = product != null && selectedSize != null && (quantityText.toIntOrNull() ?: 0) > 0

    fun submit() {
        // These guards repeat canSubmit's checks, because submit reads the values at the moment of
        // the tap.
        if (saving) return
        val p = product ?: return
        val (variant, size) = selectedSize ?: return
        val qty = quantityText.toIntOrNull() ?: return
        // Any type other than Sale is recorded as an expense purchase.
        val isSale = selectedType == MockSaleType.Sale

        // The backend gives the ids, the line total and the amount.
        val transaction = MerchDashboardTransactionDto(
            id = "",
            type = if (isSale) "Income" else "Expense",
            category = if (isSale) "Merchandise Sales" else "Merchandise Purchase",
            date = LocalDate.now().toString(),
            lineItems = listOf(
                MerchLineItemContextDto(
                    id = "",
                    sizeOptionId = size.id,
                    kind = selectedType.name.lowercase(),
                    quantity = qty,
                    unitPriceCents = size.priceCents,
                    productName = p.name,
                    variantName = variant.name,
                    sizeLabel = size.sizeLabel,
                )
            ),
        )
        // Set before the coroutine starts, so Save is disabled while the request is in flight.
        saving = true
        // The sheet closes only after the sale has been saved.
        scope.launch {
            when (val result = repository.createTransaction(transaction)) {
                is AppResult.Success -> {
                    // Other merch screens are told to refresh before the sheet closes.
                    FeatureRefreshBus.notifyMerchChanged()
                    onDismiss()
                }
                is AppResult.Failure -> {
                    setError(result.error.userMessage())
                    // Clearing the flag re-enables Save, so the same details can be sent again.
                    saving = false
                }
            }
        }
    }

    // Dismissing the sheet calls onDismiss even while a save is running.
    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        FormSheetLayout(
            title = "New sale",
            onCancel = onDismiss,
            saveEnabled = canSubmit && !saving,
            onSave = ::submit,
        ) {
            SectionLabel("Type")
            // The options come from every MockSaleType entry, in declaration order.
            AppSegmentedControl(
                options = MockSaleType.entries.toList(),
                selected = selectedType,
                onSelect = setSelectedType,
                label = { it.label },
            )

            SectionLabel("Product")
            if (products.isNotEmpty()) {
                // Fall back to the first product when the selected id is not in the list
                val safeProductId = if (selectedProductId in products.map { it.id }) {
                    selectedProductId
                } else {
                    products.first().id
                }
                AppSegmentedControl(
                    options = products.map { it.id },
                    selected = safeProductId,
                    // Scrolls sideways, so products past the sheet's width can still be picked.
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    onSelect = {
                        setSelectedProductId(it)
                        setSelectedSizeIndex(0)
                    },
                    label = { id -> products.first { it.id == id }.name },
                )
            } else {
                Text("No products available", color = AppColors.textSecondary, style = AppTypography.body)
            }

            // The size row is hidden when no product is loaded or the product has no sizes;
            // canSubmit is then false.
            if (sizes.isNotEmpty()) {
                SectionLabel("Size")
                AppSegmentedControl(
                    options = sizes.indices.toList(),
                    selected = selectedSizeIndex.coerceIn(0, sizes.lastIndex),
                    // Scrolls sideways like the products: a product can have many sizes.
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    onSelect = setSelectedSizeIndex,
                    label = { "${sizes[it].first.name} ${sizes[it].second.sizeLabel}" },
                )
            }

            SectionLabel("Quantity")
            AppTextField(
                value = quantityText,
                onValueChange = { v -> setQuantity(v.filter { it.isDigit() }) },
                placeholder = "1",
            )
            // Only a failed save sets this message.
            error?.let { Text(text = it, color = AppColors.errorRed, style = AppTypography.footnote) }
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Gives every section heading in the form the same colour and caption style.
    Text(text = text, color = AppColors.textSecondary, style = AppTypography.caption1)
}
