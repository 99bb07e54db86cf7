/*
 * Drives the members tab end to end on Robolectric. Each test seeds members through a
 * MembersRepository, then composes MembersFlow beside MainShellAddSheetHost, supplying the
 * sub-tab, sheet-controller and units locals. It then acts on the UI and checks both the screen
 * and what the repository lists. The open sheet lives in one observable field: the controller's
 * open writes it, the host's dismissal clears it, and tests poll it to learn when a sheet has
 * closed. Tests seed and pick the sub-tab before composing, and every wait polls for up to ten
 * seconds.
 */
package com.prilatix.bjjcoach.members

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
import androidx.compose.ui.test.performTextReplacement
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.features.members.MemberFormViewModel
import com.prilatix.bjjcoach.features.members.MembersFlow
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.features.shell.AddSheet
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.features.shell.MainShellAddSheetHost
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.managers.LocalUnitsManager
import com.prilatix.bjjcoach.managers.UnitsManager
import com.prilatix.bjjcoach.managers.WeightUnit
import com.prilatix.bjjcoach.navigation.CoachSubTabState
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState
import com.prilatix.bjjcoach.navigation.MembersSubTab
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.testing.TestStandIns
import java.time.LocalDate
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The members tab as the shell shows it: MembersFlow plus the shell's sheet host, on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MembersFlowTest {

    /**
     * Each test gets its own ComponentActivity, and setContent may be called only once per test,
     * so showMembers runs once per test.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Compose state, so writing it from the controller or a test recomposes the sheet host; null
     * means no sheet is open.
     */
    private var sheet by mutableStateOf<AddSheet?>(null)
    /**
     * Provided through LocalCoachSubTabState, so setting members before showMembers decides which
     * sub-tab the flow opens on.
     */
    private val subTabs = CoachSubTabState()
    /**
     * Provided through LocalUnitsManager; calling setWeightUnit on this instance re-renders
     * weights already on screen.
     */
    private val units = UnitsManager()
    /**
     * Used only to seed and read back; the tests expect its members to show in MembersFlow, which
     * is composed without this instance.
     */
    private val repository = MembersRepository()

    @Before
    fun signIn() {
        // Runs before every test, so seeding and the flow both act for a freshly signed-in coach.
        TestStandIns.signInNewCoach()
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row on screen at once
    fun membersAreGroupedByBeltHighestFirst() {
        // Seeded out of belt order, so a list in insertion order would fail the check.
        seed("Kim White", belt = "White")
        seed("Alex Black", belt = "Black")
        seed("Sam Rivera", belt = "Blue", groups = listOf("Adults Gi"))
        seed("Noa Beltless")
        showMembers()

        waitFor("Noa Beltless")
        // Header, then its members, from the highest belt down; no belt comes last.
        val order = listOf("Black", "Alex Black", "Blue", "Sam Rivera", "Adults Gi", "White", "Kim White", "Unknown", "Noa Beltless")
        // Each lookup must match exactly one node, so every text in order is unique on screen;
        // fetchSemanticsNode fails on zero or several matches.
        val tops = order.map { compose.onNode(hasText(it, substring = false)).fetchSemanticsNode().boundsInRoot.top }
        // Equal only when the tops already rise in list order, so any header or member out of
        // place fails.
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun searchAndTheAgeFilterNarrowTheList() {
        seed("Sam Rivera")
        seed("Samira Kid", dateOfBirth = LocalDate.now().minusYears(10))
        seed("Alex Stone", dateOfBirth = LocalDate.now().minusYears(18))
        showMembers()
        waitFor("Alex Stone")

        // The search field is found by its placeholder while empty; upper-case "SAM" still
        // matching "Sam Rivera" shows the search ignores case.
        compose.onNode(hasSetTextAction() and hasText("Search members")).performTextReplacement("SAM")
        shown("Sam Rivera", "Samira Kid")
        hidden("Alex Stone")

        // The age filter combines with the search: Sam Rivera has no date of birth and counts as
        // adult, so only the 10-year-old stays.
        compose.onNodeWithText("Kids").performClick()
        shown("Samira Kid")
        hidden("Sam Rivera", "Alex Stone")

        // An 18th birthday today makes an adult; no date of birth counts as adult too.
        compose.onNode(hasSetTextAction() and hasText("SAM")).performTextReplacement("")
        // After clearing the search, Adults keeps Sam Rivera (no birth date) and Alex Stone, who
        // turns 18 exactly today.
        compose.onNodeWithText("Adults").performClick()
        shown("Sam Rivera", "Alex Stone")
        hidden("Samira Kid")

        compose.onNodeWithText("All").performClick()
        shown("Sam Rivera", "Samira Kid", "Alex Stone")
    }

    @Test
    fun memberAddedThroughTheSheetAppearsAndTheNextSheetStartsEmpty() {
        showMembers()
        // The empty-state text confirms the first load finished before Add is tapped.
        waitFor("No members yet")

        compose.onNodeWithText("Add").performClick()
        waitFor("New member")
        // A blank or whitespace-only name cannot be saved.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        // The empty name field is found by its placeholder "Sam Rivera"; after the replacement it
        // shows "   ", which is how the next lookup finds it.
        field("Sam Rivera").performTextReplacement("   ")
        compose.onNodeWithText("Save").assertIsNotEnabled()

        field("   ").performTextReplacement("Jo Park")
        // Found by the email placeholder, which the next sheet must show again.
        field("sam@dojo.example").performTextReplacement("jo@dojo.example")
        compose.onNodeWithText("Purple").performClick()
        compose.onNodeWithText("Save").assertIsEnabled().performClick()

        awaitSheetClosed() // until then "Jo Park" is the sheet's own field
        waitFor("Jo Park")
        compose.onNodeWithText("Purple").assertExists()
        // single() also fails if the save created more than one member.
        val saved = members().single()
        assertEquals("jo@dojo.example", saved.email)
        assertEquals("Purple", saved.belt?.name)

        // The placeholders and the disabled Save in the reopened sheet show that nothing typed
        // into the last one was carried over.
        openSheet(AddSheet.AddMember)
        field("Sam Rivera").assertExists()
        field("sam@dojo.example").assertExists()
        compose.onNodeWithText("Save").assertIsNotEnabled()
    }

    @Test
    fun aSecondSaveWhileTheFirstCreateRunsSendsNoSecondMember() {
        // Counts every call that reaches the repository, so a second submit that got past the view
        // model would raise creates to 2.
        val sent = object : MembersRepository() {
            var creates = 0
            override suspend fun create(request: MemberRequestDto): AppResult<Member> {
                creates++
                // Once sent, the request creates the member whatever happens to its coroutine.
                return withContext(NonCancellable) { super.create(request) }
            }
        }
        // Tested without UI: editingId null puts the form in create mode on the counting
        // repository.
        val form = MemberFormViewModel(editingId = null, repository = sent)
        form.updateName("Jo Park")
        form.submit()
        // Called straight after the first, while its create is still suspended.
        form.submit()
        compose.waitUntil(10_000) {
            // Runs the main looper on each poll, where the create's result resumes and submitState
            // turns to Success.
            compose.waitForIdle()
            form.submitState.value is SubmitState.Success
        }
        // One call proves the second submit never reached the repository.
        assertEquals(1, sent.creates)
        assertEquals(listOf("Jo Park"), members().map { it.name })
    }

    @Test
    fun detailShowsFiveSegmentsIsEditedAndDeleted() {
        // A fixed date the edit form does not show, checked again after the edit.
        val born = LocalDate.of(1990, 5, 4)
        seed("Sam Rivera", belt = "Blue", email = "sam@dojo.example", groups = listOf("Adults Gi", "Comp Team"), dateOfBirth = born, weight = 82.5)
        seed("Kim White", belt = "White")
        showMembers()
        waitFor("Sam Rivera")

        compose.onNodeWithText("Sam Rivera").performClick()
        // The detail joins the member's groups with " · ", in seeded order.
        waitFor("Adults Gi · Comp Team")
        compose.onNodeWithText("sam@dojo.example").assertExists()
        compose.onNodeWithText("Member Since").assertExists()
        // The weight follows the unit picked in Settings.
        waitFor("82.5 kg")
        units.setWeightUnit(WeightUnit.POUNDS)
        // 82.5 kg times 2.20462 is 181.88, shown to one decimal as 181.9 lbs.
        waitFor("181.9 lbs")
        // The other segments read the mock data, which holds nothing for a backend member.
        listOf(
            "Schedule" to "No sessions yet",
            "Payments" to "No payments yet",
            "Diet" to "No diet logs yet",
            "Competitions" to "No competitions yet",
        ).forEach { (segment, empty) ->
            compose.onNodeWithText(segment).performClick()
            // Each segment is opened in turn and must show its own empty state.
            waitFor(empty)
        }
        compose.onNodeWithText("Overview").performClick()
        waitFor("sam@dojo.example")

        // A cancelled edit is dropped: the next Edit starts from the saved member.
        edit()
        // Only works if the sheet opened with the saved name; edit() has already waited for that.
        field("Sam Rivera").performTextReplacement("Temp Name")
        compose.onNodeWithContentDescription("Cancel").performClick()
        awaitSheetClosed()
        // The detail reloads after the edit sheet saves.
        edit()
        field("Sam Rivera").performTextReplacement("Samuel Rivera")
        compose.onNodeWithText("Save").performClick()
        awaitSheetClosed()
        waitFor("Samuel Rivera")
        // The unchanged email still shows after the reload.
        compose.onNodeWithText("sam@dojo.example").assertExists()
        // Fields the form does not show are kept.
        assertEquals(born, members().single { it.name == "Samuel Rivera" }.dateOfBirth)

        // Opens a confirmation dialog; nothing is deleted yet.
        compose.onNodeWithText("Delete").performClick()
        // Two nodes read "Delete"; limiting the match to the dialog's subtree taps the confirm
        // button, not the detail's own.
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // Returning to the list is shown by the other member appearing.
        waitFor("Kim White")
        compose.onNodeWithText("Samuel Rivera").assertDoesNotExist()
        assertEquals(listOf("Kim White"), members().map { it.name })
    }

    @Test
    fun groupsListTheirMembersAndOpenOne() {
        seed("Sam Rivera", belt = "Blue", groups = listOf("Adults Gi", "Comp Team"))
        seed("Kim White", groups = listOf("Adults Gi"))
        // Set before composing, so the flow starts on the Groups sub-tab.
        subTabs.members = MembersSubTab.Groups
        showMembers()

        waitFor("Comp Team")
        compose.onNodeWithText("Adults Gi").performClick()
        waitFor("Kim White")
        compose.onNodeWithText("Sam Rivera").assertExists()
        // Adults Gi holds both seeded members, so its count reads 2.
        compose.onNodeWithText("2").assertExists()

        compose.onNodeWithText("Kim White").performClick()
        waitFor("Member Since")
        // The name can match more than one node on the detail; onFirst tolerates that where
        // onNodeWithText would fail.
        compose.onAllNodesWithText("Kim White").onFirst().assertExists()
    }

    @Test
    fun groupAddedThroughTheSheetShowsInTheGroupsList() {
        subTabs.members = MembersSubTab.Groups
        showMembers()
        waitFor("No groups yet")
        // Opens the group sheet by writing the state directly, on the UI thread, instead of
        // through a button.
        compose.runOnUiThread { sheet = AddSheet.AddGroup }
        waitFor("New group")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        field("Competition").performTextReplacement("Morning Crew")
        field("Optional").performTextReplacement("Early risers")
        compose.onNodeWithText("Save").performClick()

        awaitSheetClosed()
        waitFor("Early risers")
        compose.onNodeWithText("Morning Crew").assertExists()
        // No member was assigned, so the new group's count reads 0.
        compose.onNodeWithText("0").assertExists()
    }

    private fun showMembers() {
        // Routes every open request from the flow into the test's sheet field, as the shell's
        // controller would.
        val controller = object : SheetController {
            override fun open(sheet: AddSheet) {
                this@MembersFlowTest.sheet = sheet
            }
        }
        compose.setContent {
            CompositionLocalProvider(
                LocalCoachSubTabState provides subTabs,
                LocalSheetController provides controller,
                LocalUnitsManager provides units,
            ) {
                MembersFlow()
                // Both are in one composition, as in the shell; the host closes a sheet by calling
                // onDismiss, which clears the field awaitSheetClosed polls.
                MainShellAddSheetHost(sheet = sheet, onDismiss = { sheet = null })
            }
        }
    }

    private fun edit() {
        compose.onNodeWithText("Edit").performClick()
        // Waits until a text field holds "Sam Rivera", so this helper suits only a member by that
        // name.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Sam Rivera")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openSheet(which: AddSheet) {
        awaitSheetClosed() // a saved sheet closes itself first
        compose.runOnUiThread { sheet = which }
        // Waits for the new-member title, so the helper only fits AddSheet.AddMember.
        waitFor("New member")
    }

    /**
     * waitUntil alone does not run Robolectric's main looper, where the save's response resumes,
     * so each check first waits for idle as fetchSemanticsNodes does.
     */
    private fun awaitSheetClosed() = compose.waitUntil(10_000) {
        compose.waitForIdle()
        sheet == null
    }

    /**
     * Matches a text field by the text it shows: its value, or its placeholder while empty, so
     * after a replacement the next lookup uses the new value.
     */
    private fun field(shown: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(shown))

    private fun shown(vararg names: String) = names.forEach { waitFor(it) }

    private fun hidden(vararg names: String) {
        // Absence cannot be polled for, so the UI is settled once before checking that each name
        // is gone.
        compose.waitForIdle()
        names.forEach { compose.onNodeWithText(it).assertDoesNotExist() }
    }

    private fun waitFor(text: String) {
        // Polls for up to ten seconds for any node whose text matches exactly, and fails the test
        // on timeout.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun seed(
        name: String,
        belt: String? = null,
        email: String? = null,
        groups: List<String>? = null,
        dateOfBirth: LocalDate? = null,
        weight: Double? = null,
    ) = runBlocking {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, for example 1990-05-04.
        val request = MemberRequestDto(name, email = email, belt = belt, groups = groups, dateOfBirth = dateOfBirth?.toString(), weight = weight)
        val created = repository.create(request)
        // Fails the test at once, with the repository's result in the message, if any seed is not
        // created.
        assertTrue("seeding $name: $created", created is AppResult.Success)
    }

    /**
     * A failed list surfaces as a ClassCastException from the cast.
     */
    private fun members(): List<Member> = runBlocking { (repository.list() as AppResult.Success).data }
}
