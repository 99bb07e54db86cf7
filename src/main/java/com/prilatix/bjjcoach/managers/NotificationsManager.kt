/*
 * Keeps three notification toggles in StateFlows, each read from shared preferences at
 * construction and defaulting to on when the key is missing or there is no context. Each setter
 * updates its flow and saves the new value. hasAnyEnabled combines the three flows into one flag
 * that is true while at least one toggle is on.
 */
package com.prilatix.bjjcoach.managers

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the three notification toggles, each persisted under its own key,
 * and a derived [hasAnyEnabled] flag that is on if any toggle is on.
 */
class NotificationsManager(context: Context? = null) {
    private val prefs = context?.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    // Scope that keeps the derived flag shared eagerly.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _upcomingSessionsEnabled = MutableStateFlow(prefs?.getBoolean(KEY_TRAINING, true) ?: true)
    val upcomingSessionsEnabled: StateFlow<Boolean> = _upcomingSessionsEnabled.asStateFlow()

    private val _paymentRemindersEnabled = MutableStateFlow(prefs?.getBoolean(KEY_PAYMENTS, true) ?: true)
    val paymentRemindersEnabled: StateFlow<Boolean> = _paymentRemindersEnabled.asStateFlow()

    private val _lowStockAlertsEnabled = MutableStateFlow(prefs?.getBoolean(KEY_LOW_STOCK, true) ?: true)
    val lowStockAlertsEnabled: StateFlow<Boolean> = _lowStockAlertsEnabled.asStateFlow()

    /** True while any of the three toggles is on. */
    val hasAnyEnabled: StateFlow<Boolean> = combine(
        upcomingSessionsEnabled,
        paymentRemindersEnabled,
        lowStockAlertsEnabled,
    ) { upcoming, payments, lowStock ->
        upcoming || payments || lowStock
    }.stateIn(scope, SharingStarted.Eagerly, _upcomingSessionsEnabled.value || _paymentRemindersEnabled.value || _lowStockAlertsEnabled.value)

    /**
     * The combined flag is recomputed on Dispatchers.Default, so hasAnyEnabled can still hold the
     * old result right after this returns; with all three off, turning this on makes the flag true
     * only once the combine has run.
     */
    fun setUpcomingSessions(enabled: Boolean) {
        _upcomingSessionsEnabled.value = enabled
        prefs?.edit()?.putBoolean(KEY_TRAINING, enabled)?.apply()
    }

    fun setPaymentReminders(enabled: Boolean) {
        _paymentRemindersEnabled.value = enabled
        prefs?.edit()?.putBoolean(KEY_PAYMENTS, enabled)?.apply()
    }

    fun setLowStockAlerts(enabled: Boolean) {
        _lowStockAlertsEnabled.value = enabled
        prefs?.edit()?.putBoolean(KEY_LOW_STOCK, enabled)?.apply()
    }

    /**
     * PREFS_FILE names the same preferences file as the language and theme managers, so the keys
     * below must stay distinct from theirs.
     */
    companion object {
        private const val PREFS_FILE = "prilatix_coach_prefs"
        private const val KEY_TRAINING = "notif_training"
        private const val KEY_PAYMENTS = "notif_payments"
        private const val KEY_LOW_STOCK = "notif_low_stock"
    }
}
