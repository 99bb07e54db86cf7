package com.prilatix.bjjcoach.features.merch.sheets

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockMerchOrderLineItem
import com.prilatix.bjjcoach.data.mock.MockMerchSale
import com.prilatix.bjjcoach.data.mock.MockSaleType
import com.prilatix.bjjcoach.designsystem.components.AppSegmentedControl
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import java.time.LocalDate
import kotlin.random.Random

@Composable
fun NewSaleSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val products = MockCoachData.products
    // With no products the id is empty, so no product matches and submit stays disabled.
    val (selectedProductId, setSelectedProductId) = remember { mutableStateOf(products.firstOrNull()?.id ?: "") }
    val (selectedSizeIndex, setSelectedSizeIndex) = remember { mutableStateOf(0) }
    val (quantityText, setQuantity) = remember { mutableStateOf("1") }
    val (selectedType, setSelectedType) = remember { mutableStateOf(MockSaleType.Sale) }

    val product = products.find { it.id == selectedProductId }
    val sizes = product?.sizes ?: emptyList()
    // An out-of-range index falls back to the first size, matching the coerced index the size
    // control shows, so the submitted size is always the highlighted one.
    val selectedSize = sizes.getOrNull(selectedSizeIndex) ?: sizes.firstOrNull()
    // Empty text, "0", or a digit string too long for Int (toIntOrNull gives null) all count as 0
    // and keep submit disabled.
    val canSubmit = product != null && selectedSize != null && (quantityText.toIntOrNull() ?: 0) > 0

    fun submit() {
        val p = product ?: return
        val size = selectedSize ?: return
        val qty = quantityText.toIntOrNull() ?: return

        // Inserting at index 0 puts the newest sale at the head of the list.
        MockCoachData.sales.add(
            0,
            MockMerchSale(
                id = "ms${Random.nextInt(1000, 9999)}",
                type = selectedType,
                createdAt = LocalDate.now(),
                time = "12:00",
                memberName = null,
                lineItems = listOf(
                    MockMerchOrderLineItem(
                        productName = p.name,
                        sizeLabel = size.label,
                        quantity = qty,
                        unitPriceCents = size.priceCents,
                    )
                ),
            )
        )
        // The sheet closes only after the sale has been added.
        onDismiss()
    }

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        FormSheetLayout(
            title = "New sale",
            onCancel = onDismiss,
            saveEnabled = canSubmit,
            onSave = ::submit,
        ) {
            SectionLabel("Type")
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

            if (sizes.isNotEmpty()) {
                SectionLabel("Size")
                AppSegmentedControl(
                    options = sizes.indices.toList(),
                    selected = selectedSizeIndex.coerceIn(0, sizes.lastIndex),
                    onSelect = setSelectedSizeIndex,
                    label = { sizes[it].label },
                )
            }

            SectionLabel("Quantity")
            AppTextField(
                value = quantityText,
                onValueChange = { v -> setQuantity(v.filter { it.isDigit() }) },
                placeholder = "1",
            )
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(text = text, color = AppColors.textSecondary, style = AppTypography.caption1)
}
