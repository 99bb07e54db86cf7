/*
 * Builds the app root: PrilatixCoachApp gathers six managers (passed in or remembered from the
 * application context), turns the persisted theme choice into a dark flag, applies the saved
 * locale once, and passes the managers to AppNavigation inside PrilatixCoachTheme.
 * PrilatixCoachTheme picks the light or dark palette, copies it into a Material 3 color scheme,
 * and also exposes the raw palette through LocalAppColorScheme, so Material widgets and custom
 * widgets draw from the same colors.
 */
package com.prilatix.bjjcoach.designsystem.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.managers.AppTheme
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.managers.LanguageManager
import com.prilatix.bjjcoach.managers.NotificationsManager
import com.prilatix.bjjcoach.managers.ThemeManager
import com.prilatix.bjjcoach.managers.UnitsManager
import com.prilatix.bjjcoach.navigation.AppNavigation

/**
 * Prilatix design-system theme. Wraps [MaterialTheme] with our palette, the
 * Material 3 scheme derived from it, our typography, and the custom
 * [LocalAppColorScheme].
 */
@Composable
fun PrilatixCoachTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // This one choice feeds both LocalAppColorScheme and the Material scheme below, which keeps
    // the two from disagreeing about light or dark.
    val appColors = if (darkTheme) DarkAppColors else LightAppColors

    // Mirror the Prilatix palette into the M3 scheme so any Material widget
    // respects brand colors without per-call overrides.
    val materialScheme = if (darkTheme) {
        // Surface maps to the plain background color, so Material surfaces such as cards blend
        // with the screen; only surfaceVariant uses the secondary background.
        darkColorScheme(
            primary = appColors.primary,
            onPrimary = appColors.textOnBrand,
            background = appColors.background,
            onBackground = appColors.textPrimary,
            surface = appColors.background,
            onSurface = appColors.textPrimary,
            surfaceVariant = appColors.secondaryBackground,
            error = appColors.errorRed,
        )
    } else {
        // Same mapping as the dark branch; a change to one mapping must be repeated here or light
        // and dark themes drift apart.
        lightColorScheme(
            primary = appColors.primary,
            onPrimary = appColors.textOnBrand,
            background = appColors.background,
            onBackground = appColors.textPrimary,
            surface = appColors.background,
            onSurface = appColors.textPrimary,
            surfaceVariant = appColors.secondaryBackground,
            error = appColors.errorRed,
        )
    }

    // The provider wraps MaterialTheme, so content can read both LocalAppColorScheme and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalAppColorScheme provides appColors) {
        MaterialTheme(
            colorScheme = materialScheme,
            typography = AppTypography.material,
            content = content,
        )
    }
}

/**
 * App root: resolves the persisted theme choice, applies the persisted
 * locale and hosts the navigation graph inside [PrilatixCoachTheme].
 */
@Composable
fun PrilatixCoachApp(
    themeManager: ThemeManager = rememberThemeManager(),
    languageManager: LanguageManager = rememberLanguageManager(),
    unitsManager: UnitsManager = rememberUnitsManager(),
    currencyManager: CurrencyManager = rememberCurrencyManager(),
    notificationsManager: NotificationsManager = rememberNotificationsManager(),
    authManager: AuthManager = rememberAuthManager(),
) {
    // Collection pauses while the lifecycle is below started, and each new value recomposes this
    // function and reapplies the theme.
    val theme by themeManager.currentTheme.collectAsStateWithLifecycle()
    val darkTheme = when (theme) {
        AppTheme.Light -> false
        AppTheme.Dark -> true
        // With System chosen and the device in dark mode this yields true, and it follows later
        // device changes because it reads the current configuration on recomposition.
        AppTheme.System -> isSystemInDarkTheme()
    }

    // Keyed on the manager instance, so the locale is applied once per instance rather than on
    // every recomposition.
    LaunchedEffect(languageManager) {
        languageManager.applyPersistedLocale()
    }

    PrilatixCoachTheme(darkTheme = darkTheme) {
        AppNavigation(
            authManager,
            themeManager,
            languageManager,
            unitsManager,
            currencyManager,
            notificationsManager,
        )
    }
}

/**
 * Application context keeps the manager from holding onto an Activity; remember without keys keeps
 * the first instance for as long as this call stays in the composition.
 */
@Composable
private fun rememberThemeManager(): ThemeManager {
    val context = LocalContext.current.applicationContext
    return remember { ThemeManager(context) }
}

@Composable
private fun rememberLanguageManager(): LanguageManager {
    val context = LocalContext.current.applicationContext
    return remember { LanguageManager(context) }
}

@Composable
private fun rememberUnitsManager(): UnitsManager {
    val context = LocalContext.current.applicationContext
    return remember { UnitsManager(context) }
}

@Composable
private fun rememberCurrencyManager(): CurrencyManager {
    val context = LocalContext.current.applicationContext
    // Obtained through get rather than a constructor, unlike the theme, language, units and
    // notifications managers.
    return remember { CurrencyManager.get(context) }
}

@Composable
private fun rememberNotificationsManager(): NotificationsManager {
    val context = LocalContext.current.applicationContext
    return remember { NotificationsManager(context) }
}

@Composable
private fun rememberAuthManager(): AuthManager {
    val context = LocalContext.current.applicationContext
    return remember { AuthManager.get(context) }
}
