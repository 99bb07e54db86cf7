package com.prilatix.bjjcoach.managers

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * Holds the currency amounts are shown in and persists the choice. One instance per process, so
 * the money formatters (features/shared/Money.kt) can read it without a context.
 */
class CurrencyManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /**
     * Must stay below prefs. A missing or unknown stored code falls back to EUR, the currency
     * every transaction defaults to. Compose state, so every amount on screen redraws on a change.
     */
    private val _selectedCurrency = mutableStateOf(
        supportedCurrencies.firstOrNull { it.code == prefs.getString(PREFS_KEY, null) } ?: supportedCurrencies.first(),
    )
    val selectedCurrency: State<SupportedCurrency> = _selectedCurrency

    fun setCurrency(currency: SupportedCurrency) {
        _selectedCurrency.value = currency
        prefs.edit().putString(PREFS_KEY, currency.code).apply()
    }

    /** Same format as formatCurrencyAmount: symbol, then the amount with grouping and two decimals. */
    fun formatAmount(amount: Double): String = "${_selectedCurrency.value.symbol}${"%,.2f".format(amount)}"

    companion object {
        /**
         * Shared with the other managers; keep PREFS_KEY unique.
         */
        private const val PREFS_FILE = "prilatix_coach_prefs"
        private const val PREFS_KEY = "currency"

        val supportedCurrencies: List<SupportedCurrency> = listOf(
            SupportedCurrency("EUR", "€", "Euro"),
            SupportedCurrency("USD", "$", "US Dollar"),
            SupportedCurrency("GBP", "£", "British Pound"),
            SupportedCurrency("BRL", "R$", "Brazilian Real"),
        )

        @Volatile
        private var instance: CurrencyManager? = null

        fun get(context: Context): CurrencyManager =
            instance ?: synchronized(this) {
                instance ?: CurrencyManager(context.applicationContext).also { instance = it }
            }

        /** The instance if one was made, without needing a context. */
        fun peek(): CurrencyManager? = instance
    }
}
