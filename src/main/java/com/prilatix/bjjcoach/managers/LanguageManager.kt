/*
 * Keeps the chosen app language in a StateFlow loaded from shared preferences at construction.
 * setLanguage updates the flow, saves the code and hands it to AppCompatDelegate as the
 * application locale. Without a context nothing is read or saved, and the language starts as
 * English.
 */
package com.prilatix.bjjcoach.managers

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the app language. Switching language both persists the choice
 * and asks Android to apply it as the application locale.
 */
class LanguageManager(context: Context? = null) {
    private val prefs = context?.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /**
     * This relies on prefs being declared above it, because property initializers run in order and
     * loadInitial would otherwise see null prefs and fall back to English.
     */
    private val _currentLanguage = MutableStateFlow(loadInitial())
    val currentLanguage: StateFlow<AppLanguage> = _currentLanguage.asStateFlow()

    /** Re-apply the persisted locale. */
    fun applyPersistedLocale() {
        applyLocale(_currentLanguage.value)
    }

    fun setLanguage(language: AppLanguage) {
        _currentLanguage.value = language
        prefs?.edit()?.putString(PREFS_KEY, language.code)?.apply()
        applyLocale(language)
    }

    private fun applyLocale(language: AppLanguage) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.code))
    }

    private fun loadInitial(): AppLanguage =
        AppLanguage.fromCode(prefs?.getString(PREFS_KEY, null)) ?: AppLanguage.ENGLISH

    companion object {
        private const val PREFS_FILE = "prilatix_coach_prefs"
        private const val PREFS_KEY = "app_language"
    }
}
