/*
 * Runs the finance tab end to end under Robolectric. FinanceFlow and the shell's add-sheet host
 * are composed side by side, joined by a SheetController that writes the requested sheet into a
 * Compose state the host reads. Opening, cancelling and saving a sheet all pass through that one
 * state, which the tests can also set and watch. Data is seeded and read back directly through a
 * FinanceRepository and the backend client, while the screen is driven by text lookups. Every wait
 * is bounded by TIMEOUT, because loads and saves finish on network threads.
 */
package com.prilatix.bjjcoach.finance

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.MemberDto
import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.data.dto.TransactionRequestDto
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.features.finance.FinanceFlow
import com.prilatix.bjjcoach.features.finance.FinanceRepository
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.features.shell.AddSheet
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.features.shell.MainShellAddSheetHost
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.navigation.CoachSubTabState
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.testing.TestStandIns
import io.ktor.client.call.body
import io.ktor.client.request.post
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The finance tab as the shell shows it: FinanceFlow plus the shell's sheet host, on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FinanceFlowTest {

    /**
     * Hosts the flow in a plain ComponentActivity; each test sets its content once, through
     * showFinance.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The open add sheet, or null. Because it is Compose state, setting it from the controller, a
     * test or onDismiss recomposes the host.
     */
    private var sheet by mutableStateOf<AddSheet?>(null)
    /**
     * Built with default arguments; seeding and reading back go through it rather than through the
     * UI.
     */
    private val repository = FinanceRepository()

    @Before
    fun signIn() {
        // Each test signs in a new coach before it seeds anything.
        TestStandIns.signInNewCoach()
    }

    @Test
    fun overviewTotalsAndCategoryRowsComeFromTheBackend() {
        seed("Income", 100.0, "Membership Fees")
        seed("Income", 50.0, "Membership Fees")
        seed("Expense", 40.0, "Rent")
        seed("Expense", 25.0, "Utilities")
        // Made before the screen, as the app makes it at its start.
        val currency = CurrencyManager.get(compose.activity)
        showFinance()

        // Rent appears only once the category rows have loaded, so waiting for it comes before the
        // totals are checked.
        waitFor("Rent")
        compose.onNodeWithText("You made").assertExists()
        // Income is 100 + 50 = 150, expenses are 40 + 25 = 65, and the difference is 150 − 65 =
        // 85. An amount may show in more than one place, so only the first match is checked.
        listOf(150.0, 65.0, 85.0).forEach { compose.onAllNodesWithText(formatCurrencyAmount(it)).onFirst().assertExists() }
        compose.onNodeWithText("Membership Fees").assertExists()
        // The two income seeds share Membership Fees, so that row counts two transactions.
        compose.onNodeWithText("2 transactions").assertExists()
        compose.onNodeWithText("Rent").assertExists()

        // A currency picked in Settings redraws the amounts already on screen.
        compose.runOnUiThread { currency.setCurrency(CurrencyManager.supportedCurrencies.single { it.code == "GBP" }) }
        // The income total of 150 now shows in pounds without a reload.
        compose.onAllNodesWithText("£150.00").onFirst().assertExists()
        // Restored inside the test itself, because this class has no @After reset.
        compose.runOnUiThread { currency.setCurrency(CurrencyManager.supportedCurrencies.first()) }
    }

    @Test
    fun incomeAndExpenseAddedThroughTheSheetChangeTheTotals() {
        addMember("Ana Costa")
        seed("Expense", 10.0, "Supplies")
        showFinance()
        waitFor("Supplies")

        // Membership Fees is the sheet's first category: a member, this month, an amount.
        openSheet(AddSheet.AddTransaction)
        pickMember("Ana Costa")
        // The empty amount field is found by its 0.00 text, and replacement overwrites it.
        amountField("0.00").performTextReplacement("80")
        save()
        // Waiting for the new income's category row confirms the save reached the list.
        waitFor("Membership Fees")

        // The next new transaction starts empty, then becomes a Rent expense.
        openSheet(AddSheet.AddTransaction)
        // The member prompt is back, so the previous member did not carry over.
        compose.onNodeWithText("Choose member").assertExists()
        // Switches to the expense group; Rent is then picked within it.
        compose.onNodeWithText("Gym Expenses").performScrollTo().performClick()
        compose.onNodeWithText("Rent").performScrollTo().performClick()
        amountField("0.00").performScrollTo().performTextReplacement("30")
        save()

        waitFor("Rent")
        // Income is the 80 fee; expenses are the 10 seed plus the 30 rent, 40 in total.
        listOf(80.0, 40.0).forEach { compose.onAllNodesWithText(formatCurrencyAmount(it)).onFirst().assertExists() }
        // single fails if no fee or more than one fee was stored.
        val fee = transactions().single { it.category.label == "Membership Fees" }
        val month = YearMonth.now()
        // The fee is stored for the current month, as that month's first day.
        assertEquals(month.atDay(1), fee.paidForMonth)
        assertEquals("Ana Costa", fee.memberName)
        // The description joins the English month name, the year and the member's name.
        assertEquals("${month.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} ${month.year} Membership - Ana Costa", fee.description)
    }

    @Test
    fun categoryDrillDownOpensATransactionThatIsEditedAndDeleted() {
        seed("Expense", 40.0, "Rent", description = "March rent")
        seed("Expense", 25.0, "Utilities")
        showFinance()

        waitFor("Rent")
        compose.onNodeWithText("Rent").performClick()
        waitFor("March rent")
        compose.onNodeWithText("March rent").performClick()
        waitFor("Edit")
        // seed dates every row today, so the detail must show today's date in the d MMM yyyy
        // pattern.
        compose.onNodeWithText(LocalDate.now().format(DateTimeFormatter.ofPattern("d MMM yyyy"))).assertExists()

        // A cancelled edit is dropped: the next Edit starts from the saved amount.
        edit("40.00")
        // This edit is cancelled below, so the 99 must never be stored.
        amountField("40.00").performTextReplacement("99")
        compose.onNodeWithContentDescription("Cancel").performClick()
        // Cancel clears the sheet state through onDismiss.
        compose.waitUntil(TIMEOUT) { sheet == null }
        // The field shows 40.00 again, not 99.
        edit("40.00")
        amountField("40.00").performTextReplacement("55")
        save()
        // The detail shows the expense as a negative amount.
        waitFor("-" + formatCurrencyAmount(55.0))
        // The backend stored the new amount exactly.
        assertEquals(55.0, transactions().single { it.category.label == "Rent" }.amount, 0.0)

        compose.onNodeWithText("Delete").performClick()
        // The second Delete is the one inside the confirmation dialog, not the detail's own
        // button.
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // The Rent category now lists nothing.
        waitFor("No transactions")
        // Only the Utilities seed remains.
        assertEquals(listOf("Utilities"), transactions().map { it.category.label })
    }

    @Test
    fun deletingFromTheEditSheetLeavesTheDetail() {
        seed("Expense", 40.0, "Rent", description = "March rent")
        showFinance()
        waitFor("Rent")
        compose.onNodeWithText("Rent").performClick()
        waitFor("March rent")
        compose.onNodeWithText("March rent").performClick()
        edit("40.00")
        // The edit sheet's own delete button sits lower on the sheet, so it is scrolled into view
        // first.
        compose.onNodeWithText("Delete transaction").performScrollTo().performClick()
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // After the deletion, the screen leaves the detail and returns to the now-empty category
        // list.
        waitFor("No transactions")
    }

    @Test
    fun membershipFeeNeedsAMemberBeforeItCanBeSaved() {
        addMember("Ana Costa")
        showFinance()
        openSheet(AddSheet.AddTransaction)
        // Membership Fees is preselected, so an amount alone cannot enable Save.
        amountField("0.00").performTextReplacement("80")
        compose.onNodeWithText("Member is required for this category.").assertExists()
        compose.onNodeWithText("Save").assertIsNotEnabled()

        pickMember("Ana Costa")
        // Picking a member is the only change, and it enables Save.
        compose.onNodeWithText("Save").assertIsEnabled()

        // A category without a member drops the member, name included.
        compose.onNodeWithText("Gym Expenses").performScrollTo().performClick()
        compose.onNodeWithText("Rent").performScrollTo().performClick()
        // After Rent is picked, more than one node carries its text; this matcher picks the one
        // that is not also labelled Gym Expenses.
        compose.onNode(hasText("Rent") and !hasText("Gym Expenses")).performScrollTo().performClick()
        compose.onNodeWithText("Membership Fees").performScrollTo().performClick()
        compose.onNodeWithText("Choose member").assertExists()
        // The member's name is no longer shown anywhere.
        compose.onNodeWithText("Ana Costa").assertDoesNotExist()
        compose.onNodeWithText("Save").assertIsNotEnabled()
    }

    private companion object {
        /**
         * Upper bound, in milliseconds, for every wait in this class.
         */
        const val TIMEOUT = 30_000L
    }

    private fun showFinance() {
        // Stands in for the shell's controller: a request to open a sheet only sets the test's
        // state, which the host then shows.
        val controller = object : SheetController {
            override fun open(sheet: AddSheet) {
                this@FinanceFlowTest.sheet = sheet
            }
        }
        compose.setContent {
            // Supplies the two composition locals the shell would otherwise provide.
            CompositionLocalProvider(
                LocalCoachSubTabState provides CoachSubTabState(),
                LocalSheetController provides controller,
            ) {
                FinanceFlow()
                // The host shows whichever sheet is set and sets it back to null on dismiss.
                MainShellAddSheetHost(sheet = sheet, onDismiss = { sheet = null })
            }
        }
    }

    private fun edit(amount: String) {
        waitFor("Edit")
        compose.onNodeWithText("Edit").performClick()
        // Returns only once the edit sheet's amount field holds [amount], so callers can then find
        // the field by that text.
        compose.waitUntil(TIMEOUT) { compose.onAllNodes(hasSetTextAction() and hasText(amount)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openSheet(which: AddSheet) {
        // Set on the UI thread because composition reads this state.
        compose.runOnUiThread { sheet = which }
        waitFor("New transaction")
        // Lets the sheet finish settling before the caller looks nodes up.
        compose.waitForIdle()
    }

    private fun pickMember(name: String) {
        compose.onNodeWithText("Choose member").performClick()
        // The member list loads after the picker opens, so the name is awaited before the tap.
        waitFor(name)
        compose.waitForIdle()
        compose.onNodeWithText(name).performScrollTo().performClick()
    }

    private fun amountField(shown: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(shown))

    private fun save() {
        compose.onNodeWithText("Save").performClick()
        // The sheet is gone once the server took the save.
        compose.waitUntil(TIMEOUT) {
            // Checks both titles, so this helper serves new sheets and edit sheets alike.
            compose.onAllNodes(hasText("New transaction") or hasText("Edit transaction")).fetchSemanticsNodes().isEmpty()
        }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(TIMEOUT) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Blocks until the backend answers; check throws if the row was refused. Every seeded row is
     * dated today.
     */
    private fun seed(type: String, amount: Double, category: String, description: String? = null) = runBlocking {
        val request = TransactionRequestDto(type, amount, category = category, date = LocalDate.now().toString(), description = description)
        check(repository.create(request) is AppResult.Success)
    }

    private fun addMember(name: String) = runBlocking {
        val api = NetworkContainer.backend
        // Posts straight to the members endpoint, bypassing the UI, so the member is already
        // listed when the sheet opens; decoding the reply makes a mismatched answer throw.
        api.client.post(api.resolve("/members")) { applyJsonBody(MemberRequestDto(name = name)) }.body<DataEnvelope<MemberDto>>()
    }

    private fun transactions(): List<FinanceTransaction> = runBlocking {
        (repository.listTransactions() as AppResult.Success).data
    }
}
