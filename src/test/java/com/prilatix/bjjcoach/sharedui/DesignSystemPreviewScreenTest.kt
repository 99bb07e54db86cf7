package com.prilatix.bjjcoach.sharedui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.prilatix.bjjcoach.features.settings.DesignSystemPreviewScreen
import com.prilatix.bjjcoach.managers.AppTheme
import com.prilatix.bjjcoach.managers.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The design-system preview renders every section, and its controls react. */
@RunWith(RobolectricTestRunner::class)
class DesignSystemPreviewScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun rendersAndItsControlsReact() {
        val themeManager = ThemeManager(compose.activity)
        themeManager.setTheme(AppTheme.Light)
        compose.setContent { DesignSystemPreviewScreen(themeManager) }
        compose.onNodeWithText("Design System").assertIsDisplayed()

        // The theme segmented control sets the theme on the manager.
        compose.onNodeWithText("Dark").performClick()
        compose.runOnIdle { assertEquals(AppTheme.Dark, themeManager.currentTheme.value) }
        compose.onNodeWithText("System").performClick()
        compose.runOnIdle { assertEquals(AppTheme.System, themeManager.currentTheme.value) }

        // The toggle starts on; switching it off changes the label beside it.
        compose.onNode(isToggleable()).performScrollTo().performClick().assertIsOff()
        compose.onNodeWithText("Off").assertIsDisplayed()

        // Typing into the name field shows the text.
        compose.onNodeWithText("Member name").performScrollTo().performTextInput("Marco")
        compose.onNodeWithText("Marco").assertIsDisplayed()

        // The state views further down, shared components behind them, are composed and reachable.
        compose.onNodeWithText("No members in Sample Academy yet").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Couldn't load revenue.").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Try again").performScrollTo().assertIsDisplayed()
    }
}
