/*
 * Exercises the schedule tab as the shell hosts it: ScheduleFlow next to MainShellAddSheetHost,
 * joined by a test SheetController that stores the requested sheet in Compose state so the host
 * recomposes and shows it. Each test signs in a new coach, seeds sessions through
 * SessionsRepository where needed, then drives the week, list, events and calendar views. Results
 * are checked on screen and, for sessions, on the server through listForWeek. Sheet lookups are
 * limited to nodes under a dialog or popup, because the screen beneath often shows the same
 * labels, and the device size is fixed so layouts and scrolling match in every run.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.robolectric.annotation.Config
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.features.shell.AddSheet
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.features.shell.MainShellAddSheetHost
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.navigation.CoachSubTabState
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState
import com.prilatix.bjjcoach.navigation.ScheduleSubTab
import com.prilatix.bjjcoach.networking.ServerConfig
import com.prilatix.bjjcoach.testing.TestStandIns
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The schedule tab as the shell shows it (ScheduleFlow and the shell's sheet host) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleFlowTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Provided through LocalCoachSubTabState; tests set its schedule value directly to switch
     * sub-tab while the UI is showing.
     */
    private val subTabs = CoachSubTabState()
    /**
     * Compose state so that setting it from the controller or from onDismiss recomposes the sheet
     * host; null means no sheet is open.
     */
    private var sheet by mutableStateOf<AddSheet?>(null)
    /**
     * Read once per test; every seeded and asserted date derives from it.
     */
    private val today = LocalDate.now()

    @Before fun signIn() {
        TestStandIns.signInNewCoach()
    }

    private fun showSchedule(tab: ScheduleSubTab = ScheduleSubTab.Week) {
        // Set before setContent so the first composition opens on the requested sub-tab.
        subTabs.schedule = tab
        val controller = object : SheetController {
            // The qualified name is needed because the parameter shadows the property.
            override fun open(sheet: AddSheet) { this@ScheduleFlowTest.sheet = sheet }
        }
        rule.setContent {
            CompositionLocalProvider(LocalCoachSubTabState provides subTabs, LocalSheetController provides controller) {
                ScheduleFlow()
                MainShellAddSheetHost(sheet = sheet, onDismiss = { sheet = null })
            }
        }
    }

    private fun createSession(title: String, date: LocalDate, minutes: String = "75") = runBlocking {
        // Built through the form's own toRequest, so seeded sessions match what the sheet would
        // send; the start is always 10:00.
        val form = SessionFormState(title = title, date = date, time = LocalTime.of(10, 0), durationText = minutes)
        (SessionsRepository().create(form.toRequest()) as AppResult.Success).data
    }

    private fun weekOnServer() = runBlocking {
        (SessionsRepository().listForWeek(today.with(DayOfWeek.MONDAY)) as AppResult.Success).data
    }

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = rule.waitUntil(10_000) { has(text) }

    private fun waitGone(text: String) = rule.waitUntil(10_000) { !has(text) }

    /** The [index]th text field of the open sheet. */
    private fun field(index: Int): SemanticsNodeInteraction =
        rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog() or isPopup()))[index]

    /**
     * Reads the field's current value from semantics, not its label or placeholder.
     */
    private fun SemanticsNodeInteraction.editableText() =
        fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /** The node with [text] inside the open sheet or dialog (the screen below may show the same text). */
    private fun inSheet(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog() or isPopup()))

    @Test fun weekListsThisWeeksSessionsOnly() {
        createSession("Morning fundamentals", today)
        createSession("Last week's drilling", today.minusWeeks(1))
        showSchedule()

        waitFor("Morning fundamentals")
        rule.onNodeWithText("01").assertExists()
        // A session from one week earlier lies outside today's week and must not be listed.
        assertTrue(!has("Last week's drilling"))

        // From a detail, system back and a sub-tab chip both leave it.
        rule.onNodeWithText("Morning fundamentals").performClick()
        waitFor("Edit")
        // onBackPressed has to run on the UI thread; it must close the detail back to the week
        // summary.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Total sessions")
        rule.onNodeWithText("Morning fundamentals").performClick()
        waitFor("Edit")
        // Switching sub-tab while a detail is open must also close the detail.
        subTabs.schedule = ScheduleSubTab.List
        waitGone("Edit")
        waitFor("Morning fundamentals")
    }

    @Test fun sessionAddedInSheetShowsInWeekAndList() {
        showSchedule()
        waitFor("Add session")
        // The label may appear more than once; the first match is taken.
        rule.onAllNodesWithText("Add session").onFirst().performClick()
        waitFor("New session")
        field(0).performTextInput("Open guard")
        // The form starts tomorrow; today is typed in the picker's text mode.
        rule.onNodeWithText(today.plusDays(1).format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy"))).performClick()
        rule.onNodeWithContentDescription("Switch to text input mode").performClick()
        rule.onNode(hasSetTextAction() and hasText("Date", substring = true))
            .performTextReplacement(today.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        inSheet("OK").performClick()
        // The 1h choice; the server check below expects 60 minutes.
        rule.onNodeWithText("1h").performClick()
        rule.onNodeWithText("Technique").performClick()
        rule.onNodeWithText("Sparring").performClick()
        rule.onNodeWithText("Save").performClick()

        waitGone("New session")
        waitFor("Open guard")
        rule.onNodeWithText("Sparring").assertExists()
        subTabs.schedule = ScheduleSubTab.List
        waitFor("Open guard")
        val saved = weekOnServer().single()
        // Date and duration are compared as one pair, so a failure shows both.
        assertEquals(today to 60L, saved.date?.toLocalDate() to saved.duration.toMinutes())
    }

    @Test fun sessionDetailEditsAndDeletes() {
        createSession("Leg locks", today)
        showSchedule()
        waitFor("Leg locks")
        rule.onNodeWithText("Leg locks").performClick()
        // The detail shows the 75-minute default that createSession seeds.
        waitFor("75 min")

        rule.onNodeWithText("Edit").performClick()
        // Waits until the edit form is filled with the existing title before replacing it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Leg locks")).fetchSemanticsNodes().isNotEmpty() }
        field(0).performTextReplacement("Heel hooks")
        rule.onNodeWithText("Save").performClick()
        waitGone("Edit session")
        waitFor("Heel hooks")

        rule.onNodeWithText("Delete").performClick()
        // The first Delete opens a confirmation; the one inside the dialog confirms it.
        inSheet("Delete").performClick()
        waitFor("Total sessions")
        waitGone("Heel hooks")
        // The server must be empty too, not only the screen.
        assertTrue(weekOnServer().isEmpty())
    }

    @Test fun invalidDurationCannotBeSaved() {
        // Seeded with zero minutes through the repository, a value the edit form then refuses to
        // save.
        createSession("No length yet", today, minutes = "0")
        showSchedule()
        waitFor("No length yet")
        rule.onNodeWithText("No length yet").performClick()
        waitFor("0 min")
        rule.onNodeWithText("Edit").performClick()
        waitFor("Edit session")
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("No length yet")).fetchSemanticsNodes().isNotEmpty() }

        // A zero duration keeps Save disabled; picking 1h makes the form valid.
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNodeWithText("1h").performClick()
        rule.onNodeWithText("Save").assertIsEnabled().performClick()
        waitFor("60 min")
    }

    @Test fun plannerAddsEventAndCompetition() {
        showSchedule(ScheduleSubTab.Events)
        waitFor("Add event")
        rule.onAllNodesWithText("Add event").onFirst().performClick()
        waitFor("New event")
        field(0).performTextInput("Spring seminar")
        field(1).performTextInput("Main gym")
        rule.onNodeWithText("Save").performClick()
        waitGone("New event")
        waitFor("Spring seminar")

        // A new form opens empty after a save.
        rule.onNodeWithText("Add event").performClick()
        waitFor("New event")
        // The fresh form must not keep the previous title after a save.
        assertEquals("", field(0).editableText())
        // Competition switches the open sheet's type, which changes its heading.
        inSheet("Competition").performClick()
        waitFor("New competition")
        field(0).performTextInput("Winter open")
        field(1).performTextInput("Arena")
        rule.onNodeWithText("Save").performClick()
        waitGone("New competition")
        waitFor("Winter open")

        rule.onNodeWithText("Winter open").performClick()
        waitFor("Competition")
        rule.onNodeWithText("Edit").performClick()
        waitFor("Edit competition")
        // Deleting in the edit sheet also leaves the detail of the deleted event.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Winter open")).fetchSemanticsNodes().isNotEmpty() }
        inSheet("Delete").performClick()
        waitGone("Winter open")
        // The remaining event shows only the competition was deleted.
        waitFor("Spring seminar")
    }

    @Test fun monthCalendarJumpsToAnotherWeek() {
        // Day 18 exists in every month, and next month is always outside the current week.
        val target = YearMonth.from(today).plusMonths(1).atDay(18)
        createSession("Next month camp", target)
        showSchedule()
        waitFor("Total sessions")
        assertTrue(!has("Next month camp"))

        // The pill ends the week strip, past the seven day cards.
        rule.onNode(hasScrollToNodeAction() and hasAnyAncestor(hasScrollToNodeAction()))
            .performScrollToNode(hasContentDescription("Open calendar"))
        rule.onNodeWithContentDescription("Open calendar").performClick()
        // Taps are counted from the month of the week's Monday, which can be the previous month:
        // if today is the 1st and a Thursday, Monday falls in the previous month and reaching next
        // month's 18th takes two taps.
        val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        repeat(ChronoUnit.MONTHS.between(YearMonth.from(monday), YearMonth.from(target)).toInt()) {
            rule.onNodeWithContentDescription("Next month").performClick()
        }
        // The day cell inside the calendar dialog, not a matching number on the screen below.
        inSheet("18").performClick()
        waitFor("Next month camp")
    }

    @Test fun loadErrorShowsErrorViewAndRetryReloads() {
        createSession("Back online", today)
        val backend = ServerConfig.backendBaseUrl
        // Nothing listens on that port, so the first load fails.
        ServerConfig.backendBaseUrl = "http://127.0.0.1:1"
        try {
            showSchedule()
            waitFor("Couldn't load schedule")
        } finally {
            // Restored before Try again, so the reload reaches the working backend.
            ServerConfig.backendBaseUrl = backend
        }
        rule.onNodeWithText("Try again").performClick()
        waitFor("Back online")
    }

    @Test fun eventEndTimeFollowsNewStartTime() {
        // Tested on the view model directly, without any UI.
        val form = EventFormViewModel(editingId = null)
        form.updateDuration(120)
        form.updateStartTime(LocalTime.of(20, 0))
        // The 120-minute duration is kept when the start moves: 20:00 plus 2 h gives 22:00.
        assertEquals(LocalTime.of(22, 0), form.formState.value.endTime)
    }
}
