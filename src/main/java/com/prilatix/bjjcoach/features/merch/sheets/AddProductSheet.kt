package com.prilatix.bjjcoach.features.merch.sheets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockMerchProduct
import com.prilatix.bjjcoach.data.mock.MockMerchSize
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout

import kotlin.random.Random

/**
 * Add-product form. Creates the product with a single size variant ("One size").
 */
@Composable
fun AddProductSheet(onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    var name by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("Apparel") }
    var stock by remember { mutableStateOf("0") }
    var price by remember { mutableStateOf("0") }
    var description by remember { mutableStateOf("") }

    // Empty or unparseable stock and price map to -1 so they fail the check. Since the fields keep
    // only digits, failing means empty text or a number too large, e.g. stock "3000000000"
    // overflows Int.
    val isValid = name.isNotBlank() && category.isNotBlank() &&
        (stock.toIntOrNull() ?: -1) >= 0 && (price.toLongOrNull() ?: -1L) >= 0L

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        // On confirm, the ?: 0 fallbacks only matter for input that isValid rejects. A stock below
        // 3 marks the product low stock, and its single variant gets the full stock and price.
        FormSheetLayout(
            title = "New product",
            onCancel = onDismiss,
            saveEnabled = isValid,
            onSave = {
                val stockInt = stock.toIntOrNull() ?: 0
                val priceLong = price.toLongOrNull() ?: 0L
                val newId = "p" + Random.nextInt(1000, 9999)
                MockCoachData.products.add(
                    MockMerchProduct(
                        id = newId,
                        name = name,
                        categoryName = category,
                        totalStock = stockInt,
                        isActive = true,
                        isLowStock = stockInt < 3,
                        description = description,
                        sizes = listOf(
                            MockMerchSize(
                                id = "${newId}_one",
                                label = "One size",
                                priceCents = priceLong,
                                stockOnHand = stockInt,
                                allowPreorder = false,
                            ),
                        ),
                    ),
                )
                onDismiss()
            },
        ) {
            SectionLabel("Name")
            AppTextField(name, { name = it }, placeholder = "Prilatix Hoodie")
            SectionLabel("Category")
            AppTextField(category, { category = it }, placeholder = "Apparel")
            SectionLabel("Initial stock")
            // Dropping every non-digit keeps signs and separators out, so stock never parses
            // negative.
            AppTextField(stock, { stock = it.filter { c -> c.isDigit() } }, placeholder = "0")
            SectionLabel("Unit price (cents)")
            // Price is whole cents, so "1250" means 12.50. A typed "12.50" also becomes 1250 once
            // the dot is stripped.
            AppTextField(price, { price = it.filter { c -> c.isDigit() } }, placeholder = "0")
            SectionLabel("Description")
            AppTextField(description, { description = it }, placeholder = "Optional", singleLine = false)
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(text, style = AppTypography.caption1, color = AppColors.textSecondary)
}
