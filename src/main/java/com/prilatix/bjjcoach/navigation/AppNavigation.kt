package com.prilatix.bjjcoach.navigation

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.prilatix.bjjcoach.designsystem.components.AppLoadingView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.features.auth.AuthFlow
import com.prilatix.bjjcoach.features.settings.DesignSystemPreviewScreen
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.managers.LanguageManager
import com.prilatix.bjjcoach.managers.NotificationsManager
import com.prilatix.bjjcoach.managers.ThemeManager
import com.prilatix.bjjcoach.managers.UnitsManager

/**
 * Top-level graph: a loading view while the saved session is restored, then [AuthFlow] when
 * signed out and [MainShell] when signed in. A change of the auth state switches graphs and pops
 * the other one, so back never returns to it. The design-system preview sits on top of Main.
 */
@Composable
fun AppNavigation(
    authManager: AuthManager,
    themeManager: ThemeManager,
    languageManager: LanguageManager,
    unitsManager: UnitsManager,
    currencyManager: CurrencyManager,
    notificationsManager: NotificationsManager,
    modifier: Modifier = Modifier,
) {
    val isRestoringSession by authManager.isRestoringSession.collectAsStateWithLifecycle()
    val isAuthenticated by authManager.isAuthenticated.collectAsStateWithLifecycle()

    LaunchedEffect(authManager) { authManager.restoreSession() }

    if (isRestoringSession) {
        AppLoadingView(modifier.background(AppColors.background))
        return
    }

    val nav = rememberNavController()
    val startRoute = if (isAuthenticated) AppRoutes.Main else AppRoutes.Auth

    // Keyed on the flag: skipped while the current graph already matches it (the first frame).
    LaunchedEffect(isAuthenticated) {
        val target = if (isAuthenticated) AppRoutes.Main else AppRoutes.Auth
        val current = nav.currentBackStackEntry?.destination?.route ?: return@LaunchedEffect
        if (current == target) return@LaunchedEffect
        nav.navigate(target) {
            popUpTo(nav.graph.id) { inclusive = true }
        }
    }

    NavHost(
        navController = nav,
        startDestination = startRoute,
        modifier = modifier.background(AppColors.background),
    ) {
        composable(AppRoutes.Auth) {
            AuthFlow(auth = authManager)
        }
        composable(AppRoutes.Main) {
            MainShell(
                auth = authManager,
                themeManager = themeManager,
                languageManager = languageManager,
                unitsManager = unitsManager,
                currencyManager = currencyManager,
                notificationsManager = notificationsManager,
                onOpenDesignSystem = { nav.navigate(AppRoutes.DesignSystemPreview) },
            )
        }
        composable(AppRoutes.DesignSystemPreview) {
            DesignSystemPreviewScreen(themeManager)
        }
    }
}
