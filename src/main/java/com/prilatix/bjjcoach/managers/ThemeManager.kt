/*
 * Keeps the app theme in a StateFlow read from shared preferences at construction, and setTheme
 * updates the flow and saves its raw value.
 */
package com.prilatix.bjjcoach.managers

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the app theme and persists the choice. Falls back to
 * [AppTheme.System] when nothing valid is stored.
 */
class ThemeManager(context: Context? = null) {
    private val prefs = context?.applicationContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    private val _currentTheme = MutableStateFlow(loadInitial())
    val currentTheme: StateFlow<AppTheme> = _currentTheme.asStateFlow()

    fun setTheme(theme: AppTheme) {
        _currentTheme.value = theme
        prefs?.edit()?.putString(PREFS_KEY, theme.rawValue)?.apply()
    }

    /**
     * When nothing is stored or there is no context, fromRaw receives null, and any null result
     * falls back to System.
     */
    private fun loadInitial(): AppTheme =
        AppTheme.fromRaw(prefs?.getString(PREFS_KEY, null)) ?: AppTheme.System

    companion object {
        private const val PREFS_FILE = "prilatix_coach_prefs"
        private const val PREFS_KEY = "app_theme"
    }
}
