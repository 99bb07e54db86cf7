/*
 * Keeps the four AI personal-context text fields in memory as a StateFlow and mirrors every change
 * to private shared preferences. The constructor reads the stored strings once, turning missing
 * keys into empty strings; after that the flow is what readers see, and update writes both the
 * flow and the file.
 */
package com.prilatix.bjjcoach.managers

import android.content.Context
import com.prilatix.bjjcoach.data.model.ai.AiSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the AI personal context the assistant receives with every message, and persists it. One
 * instance per process.
 */
class AiSettingsManager internal constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /** Must stay below prefs. */
    private val _settings = MutableStateFlow(
        AiSettings(
            context = prefs.getString(KEY_CONTEXT, null).orEmpty(),
            addressPreference = prefs.getString(KEY_ADDRESS, null).orEmpty(),
            prominentInfo = prefs.getString(KEY_PROMINENT, null).orEmpty(),
            gymReportingNeeds = prefs.getString(KEY_REPORTING, null).orEmpty(),
        ),
    )
    val settings: StateFlow<AiSettings> = _settings.asStateFlow()

    fun update(settings: AiSettings) {
        // The flow is set first, so collectors see the new value before the asynchronous apply
        // reaches disk.
        _settings.value = settings
        prefs.edit()
            .putString(KEY_CONTEXT, settings.context)
            .putString(KEY_ADDRESS, settings.addressPreference)
            .putString(KEY_PROMINENT, settings.prominentInfo)
            .putString(KEY_REPORTING, settings.gymReportingNeeds)
            .apply()
    }

    companion object {
        /**
         * Shared with the other managers; keep the keys unique.
         */
        private const val PREFS_FILE = "prilatix_coach_prefs"
        private const val KEY_CONTEXT = "ai_context"
        private const val KEY_ADDRESS = "ai_address_preference"
        private const val KEY_PROMINENT = "ai_prominent_info"
        private const val KEY_REPORTING = "ai_gym_reporting_needs"

        @Volatile
        private var instance: AiSettingsManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside the lock stops two threads from building two instances.
         */
        fun get(context: Context): AiSettingsManager =
            instance ?: synchronized(this) {
                instance ?: AiSettingsManager(context.applicationContext).also { instance = it }
            }
    }
}
