package com.prilatix.bjjcoach.managers

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the persisted weight unit and converts kilograms for display. */
class UnitsManager(context: Context? = null) {
    private val prefs = context?.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    private val _weightUnit = MutableStateFlow(loadInitial())
    val weightUnit: StateFlow<WeightUnit> = _weightUnit.asStateFlow()

    fun setWeightUnit(unit: WeightUnit) {
        _weightUnit.value = unit
        prefs?.edit()?.putString(PREFS_KEY, unit.code)?.apply()
    }

    /** Converts a weight in kilograms into the selected unit. */
    fun kgToDisplay(valueKg: Double): Double = when (_weightUnit.value) {
        // Weights are kept in kilograms, so no conversion is needed here.
        WeightUnit.KILOGRAMS -> valueKg
        // For example, 70 kg becomes 70 × 2.20462 = 154.32 lbs. The unit is read at call time, so
        // results are not refreshed when weightUnit changes.
        WeightUnit.POUNDS -> valueKg * KG_TO_LBS
    }

    /**
     * A missing or unknown stored code falls back to kilograms.
     */
    private fun loadInitial(): WeightUnit =
        WeightUnit.fromCode(prefs?.getString(PREFS_KEY, null)) ?: WeightUnit.KILOGRAMS

    companion object {
        private const val KG_TO_LBS = 2.20462
        private const val PREFS_FILE = "prilatix_coach_prefs"
        private const val PREFS_KEY = "weight_unit"
    }
}

/** The app's units manager, provided by MainShell to the screens that show weights. */
val LocalUnitsManager = staticCompositionLocalOf { UnitsManager() }
