/*
 * Formats money as the active currency symbol plus a grouped two-decimal amount, falling back to a
 * dollar sign when no manager or selection exists.
 */
package com.prilatix.bjjcoach.features.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.prilatix.bjjcoach.managers.CurrencyManager

private fun activeSymbol(): String =
    CurrencyManager.peek()?.selectedCurrency?.value?.symbol ?: "$"

/**
 * Cents are divided by 100, e.g. 123456 gives 1,234.56 in an English locale.
 */
fun formatCentsAmount(cents: Long): String = "${activeSymbol()}${"%,.2f".format(cents / 100.0)}"

fun formatCurrencyAmount(amount: Double): String = "${activeSymbol()}${"%,.2f".format(amount)}"

/**
 * Composable helper — captura o `formatAmount` bound do
 * CurrencyManager obtido do application context.
 */
@Composable
fun rememberCurrencyFormatter(): (Double) -> String {
    val context = LocalContext.current.applicationContext
    val manager = remember(context) { CurrencyManager.get(context) }
    return remember(manager) { manager::formatAmount }
}
