/*
 * Exercises the merch tab on Robolectric in a fixed 400 by 900 dp window. showMerch composes
 * MerchFlow under a fresh sub-tab state and can add a sheet after it; most tests then switch tabs,
 * filter or open details, waiting for text that loads from the backend. The filter helper opens
 * the panel, picks an option and closes it again before checks run. Two tests call a Save button's
 * click action twice on the UI thread and then poll the sheet state until it closes.
 */
package com.prilatix.bjjcoach.merch

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.prilatix.bjjcoach.features.merch.MerchFlow
import com.prilatix.bjjcoach.features.merch.MerchProductDetailScreen
import com.prilatix.bjjcoach.features.merch.sheets.NewSaleSheet
import com.prilatix.bjjcoach.features.shared.formatCentsAmount
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.features.shell.AddSheet
import com.prilatix.bjjcoach.features.shell.MainShellAddSheetHost
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState
import com.prilatix.bjjcoach.navigation.rememberCoachSubTabState
import com.prilatix.bjjcoach.testing.TestStandIns
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The merch tab as MainShell shows it: the dashboard, the backend-fed lists and details, the sheets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class MerchFlowTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun signIn() {
        TestStandIns.signInNewCoach()
    }

    /**
     * The sheet slot is composed after MerchFlow, so a sheet there draws over the tab.
     */
    private fun showMerch(sheet: @Composable () -> Unit = {}) = compose.setContent {
        CompositionLocalProvider(LocalCoachSubTabState provides rememberCoachSubTabState()) {
            MerchFlow()
            sheet()
        }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks once without waiting, so callers use it only after the UI has settled.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Opens the filter panel, picks [option] under [section], and closes the panel again. */
    private fun filter(section: String, option: String) {
        compose.onNodeWithText("Filters").performClick()
        compose.onNodeWithText(section).performClick()
        // The panel comes before the list, so its pill is the first node with that text.
        compose.onAllNodesWithText(option)[0].performClick()
        // Tapping Filters again closes the panel.
        compose.onNodeWithText("Filters").performClick()
        // Lets the list recompose with the new filter before gone checks it.
        compose.waitForIdle()
    }

    @Test
    fun dashboardPeriodsSwitchTheSummary() {
        showMerch()
        // The summary for the period shown before any pill is tapped.
        compose.onNodeWithText(formatCentsAmount(92500)).assertExists()
        compose.onNodeWithText("7d").performClick()
        compose.onNodeWithText(formatCentsAmount(18400)).assertExists()
        compose.onNodeWithText("90d").performClick()
        compose.onNodeWithText(formatCentsAmount(246800)).assertExists()
        // After switching to 90d, the 7d total must be gone.
        compose.onNodeWithText(formatCentsAmount(18400)).assertDoesNotExist()
    }

    @Test
    fun productsComeFromTheBackendFilterByCategoryAndOpen() {
        showMerch()
        compose.onNodeWithText("Products").performClick()
        // Waits because the products load from the backend after the tab opens.
        waitFor("Academy Gi")
        listOf("Rashguard Long Sleeve", "Belt — Blue Adult", "Academy Hoodie").forEach {
            compose.onNodeWithText(it).assertExists()
        }

        filter("Category", "No-Gi")
        // Under No-Gi the Gi and the hoodie are both dropped.
        assertTrue(gone("Academy Gi") && gone("Academy Hoodie"))

        compose.onNodeWithText("Rashguard Long Sleeve").performClick()
        // The detail lists the product's colour and its sizes M and L.
        waitFor("Black")
        compose.onNodeWithText("M").assertExists()
        compose.onNodeWithText("L").assertExists()
        // Index 0 fails if no node shows the price, so it works as an exists check that tolerates
        // several matches.
        compose.onAllNodesWithText(formatCentsAmount(5900))[0].assertExists()

        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Products")
    }

    @Test
    fun salesListFiltersByTypeAndOpensASale() {
        showMerch()
        compose.onNodeWithText("Sales").performClick()
        waitFor("Gi and belt after the evening class")
        compose.onNodeWithText("Belt restock from the supplier").assertExists()

        filter("Type", "Restock")
        assertTrue(gone("Gi and belt after the evening class"))

        compose.onNodeWithText("Belt restock from the supplier").performClick()
        // The sale detail shows its reference R-1003.
        waitFor("R-1003")
        // The total shows as one text node with a "Total " prefix.
        compose.onNodeWithText("Total ${formatCurrencyAmount(81.0)}").assertExists()
        // Each line item reads product · colour · size.
        compose.onNodeWithText("Belt — Blue Adult · Blue · A3").assertExists()
    }

    @Test
    fun unknownProductShowsTheBackendErrorWithRetry() {
        // Composed without the flow, for an id the backend does not know.
        compose.setContent { MerchProductDetailScreen(productId = "no-such-product", onNavigateBack = {}) }
        waitFor("Couldn't load product")
        compose.onNodeWithText("Try again").assertExists()
    }

    @Test
    fun athleteOrdersFilterByStatus() {
        showMerch()
        compose.onNodeWithText("Athlete orders").performClick()
        compose.onNodeWithText("Marta Boiko").assertExists()

        // Only orders with this status stay listed.
        filter("Status", "Ready for pickup")
        compose.onNodeWithText("Andriy Kovalenko").assertExists()
        assertTrue(gone("Marta Boiko") && gone("Léa Martin"))
    }

    @Test
    fun addedProductShowsInTheProductsList() {
        // Starts with the add-product sheet already open.
        var sheet by mutableStateOf<AddSheet?>(AddSheet.AddProduct)
        showMerch { MainShellAddSheetHost(sheet = sheet, onDismiss = { sheet = null }) }
        // Fields are filled by their position in the sheet, so reordering the form changes which
        // value goes where.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("Competition Patch Set")
        fields[1].performTextReplacement("Accessories")
        fields[2].performTextReplacement("7")
        // Entered as 18.50; the detail shows it as formatCentsAmount(1850), that is 1850 cents.
        fields[3].performTextReplacement("18.50")
        // Two taps before the sheet recomposes: the second sends nothing.
        val save = compose.onNodeWithText("Save").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        compose.runOnUiThread { save(); save() }
        // The sheet closes itself by calling onDismiss after a successful save.
        compose.waitUntil(10_000) { sheet == null }

        compose.onNodeWithText("Products").performClick()
        waitFor("Competition Patch Set")
        compose.onNodeWithText("Competition Patch Set").performClick()
        // The detail lists "One size" for the product added through the sheet.
        waitFor("One size")
        compose.onNodeWithText(formatCentsAmount(1850)).assertExists()
    }

    @Test
    fun newSaleOfABackendProductShowsInTheSalesList() {
        var sheet by mutableStateOf<AddSheet?>(AddSheet.NewSale)
        showMerch { MainShellAddSheetHost(sheet = sheet, onDismiss = { sheet = null }) }
        // The sheet loads its product list from the backend, so the test waits for it.
        waitFor("Rashguard Long Sleeve")
        // The product may sit below the sheet's visible area, so it is scrolled into view first.
        compose.onNodeWithText("Rashguard Long Sleeve").performScrollTo().performClick()
        compose.onNodeWithText("Black L").performClick()
        // The quantity field is the only text field, so no further matcher is needed.
        compose.onNode(hasSetTextAction()).performTextReplacement("3")
        // Two taps before the sheet recomposes: the second sends nothing.
        val save = compose.onNodeWithText("Save").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        compose.runOnUiThread { save(); save() }
        compose.waitUntil(10_000) { sheet == null }

        compose.onNodeWithText("Sales").performClick()
        // 3 units at formatCentsAmount(5900) each make formatCurrencyAmount(177.0), the total of
        // the new sale.
        waitFor(formatCurrencyAmount(177.0))
        // The new sale's row is opened by this text, which must be unique on screen.
        compose.onNodeWithText("Walk-in / Restock").performClick()
        waitFor("Rashguard Long Sleeve · Black · L")
        compose.onNodeWithText("Sale · 3 × ${formatCentsAmount(5900)}").assertExists()
    }

    @Test
    fun incompleteNewSaleCannotBeSaved() {
        // NewSaleSheet is composed alone and no product is picked.
        showMerch { NewSaleSheet(onDismiss = {}) }
        val quantity = compose.onNode(hasSetTextAction())
        // Both an empty and a zero quantity leave Save disabled.
        listOf("", "0").forEach {
            quantity.performTextReplacement(it)
            compose.onNodeWithText("Save").assertIsNotEnabled()
        }
    }
}
