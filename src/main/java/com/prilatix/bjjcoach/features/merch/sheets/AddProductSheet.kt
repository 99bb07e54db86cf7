/*
 * Shows a bottom-sheet form whose fields are remembered string state, rechecks them on every
 * recomposition, and on save sends a product built from them through the repository in a
 * coroutine. On success it broadcasts a merch change and closes the sheet. On failure it shows the
 * error under the fields and re-enables saving.
 */
package com.prilatix.bjjcoach.features.merch.sheets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.dto.MerchProductDto
import com.prilatix.bjjcoach.data.dto.MerchSizeOptionDto
import com.prilatix.bjjcoach.data.dto.MerchVariantDto
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.features.merch.MerchRepository
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout

import kotlinx.coroutines.launch

/**
 * Add-product form. Creates the product on the backend with a single variant and size
 * ("One size"); the Products list reloads once it is saved.
 */
@Composable
fun AddProductSheet(onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    var name by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("Apparel") }
    // Stock and price are held as text so the fields can be edited freely. They are parsed only in
    // the validity check and on save.
    var stock by remember { mutableStateOf("0") }
    var price by remember { mutableStateOf("0") }
    var description by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Set from the tap until the save fails, so a second tap cannot send a second product.
    var saving by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Empty or overflowing numbers parse to null and become -1, so they fail. For example, stock
    // "" or "3000000000" (past Int range) is invalid, while "12" passes. Price parses as Long and
    // so accepts far larger values.
    val isValid = name.isNotBlank() && category.isNotBlank() &&
        (stock.toIntOrNull() ?: -1) >= 0 && (price.toLongOrNull() ?: -1L) >= 0L

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        // On confirm, the ?: 0 fallbacks only matter for input that isValid rejects. Its single
        // size gets the full stock and price; the backend gives the ids and the stock totals.
        FormSheetLayout(
            title = "New product",
            onCancel = onDismiss,
            saveEnabled = isValid && !saving,
            onSave = save@{
                // saveEnabled only updates after recomposition, so this flag check stops a second
                // tap that arrives before the button redraws as disabled.
                if (saving) return@save
                saving = true
                val stockInt = stock.toIntOrNull() ?: 0
                val priceLong = price.toLongOrNull() ?: 0L
                val product = MerchProductDto(
                    id = "",
                    name = name,
                    categoryName = category,
                    isActive = true,
                    description = description,
                    variants = listOf(
                        MerchVariantDto(
                            id = "",
                            name = "Standard",
                            sizes = listOf(
                                MerchSizeOptionDto(
                                    id = "",
                                    sizeLabel = "One size",
                                    priceCents = priceLong,
                                    stockOnHand = stockInt,
                                    allowPreorder = false,
                                ),
                            ),
                        ),
                    ),
                )
                scope.launch {
                    // The DTO was built before the launch, so edits made while the request runs
                    // are not sent.
                    when (val result = MerchRepository().createProduct(product)) {
                        is AppResult.Success -> {
                            // The change is announced before the sheet closes so the listening
                            // list reloads with the new product.
                            FeatureRefreshBus.notifyMerchChanged()
                            onDismiss()
                        }
                        is AppResult.Failure -> {
                            // Clearing saving re-enables the button for a retry. The message stays
                            // on screen until a later failure replaces it or the sheet closes.
                            error = result.error.userMessage()
                            saving = false
                        }
                    }
                }
            },
        ) {
            SectionLabel("Name")
            AppTextField(name, { name = it }, placeholder = "Prilatix Hoodie")
            SectionLabel("Category")
            AppTextField(category, { category = it }, placeholder = "Apparel")
            SectionLabel("Initial stock")
            // Non-digits are dropped as they are typed, so "-5" becomes "5" and "1,500" becomes
            // "1500". A negative value can never be entered here, and only an empty field fails
            // the check.
            AppTextField(stock, { stock = it.filter { c -> c.isDigit() } }, placeholder = "0")
            SectionLabel("Unit price (cents)")
            // The value is in cents, so "1500" is stored as priceCents 1500.
            AppTextField(price, { price = it.filter { c -> c.isDigit() } }, placeholder = "0")
            SectionLabel("Description")
            AppTextField(description, { description = it }, placeholder = "Optional", singleLine = false)
            // Nothing is shown while error is null.
            error?.let { Text(it, style = AppTypography.footnote, color = AppColors.errorRed) }
        }
    }
}

/**
 * Small caption in secondary colour placed above each field.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(text, style = AppTypography.caption1, color = AppColors.textSecondary)
}
