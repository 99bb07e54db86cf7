package com.prilatix.bjjcoach.shell

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.prilatix.bjjcoach.MainActivity
import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.testing.TestStandIns
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity from the welcome screen through sign-in to the shell, its tabs and sheets, and back out. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun standIns() {
            TestStandIns.start()
            // AuthManager is one per process: a coach another test class signed in is signed out first.
            AuthManager.peek()?.let { auth -> if (auth.isAuthenticated.value) runBlocking { auth.signOut() } }
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signInShowsTheShellWhoseTabsAndSheetsOpenAndSigningOutReturnsToWelcome() {
        await(hasText("Create account"))
        // A trace the crash reporter kept from a previous process: the shell offers to copy it.
        File(rule.activity.filesDir, "last_crash.txt").writeText("IllegalStateException: boom")
        TestStandIns.signInNewCoach()
        await(hasText("Week"))
        await(hasText("Copy"))
        tap(hasText("Copy"))
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        assertEquals("IllegalStateException: boom", clipboard?.primaryClip?.getItemAt(0)?.text.toString())
        for (tab in listOf("Schedule", "Members", "Finance", "Merch")) {
            rule.onNode(hasContentDescription(tab) and hasClickAction()).assertExists()
        }

        // Another tab swaps the action bar's chips; its Add chip opens the sheet through the shell's host.
        tap(hasContentDescription("Finance") and hasClickAction())
        await(hasText("Settings") and hasClickAction())
        assertTrue(rule.onAllNodes(hasText("Week")).fetchSemanticsNodes().isEmpty())
        tap(hasText("Add") and hasClickAction())
        await(hasText("New transaction"))
        tap(hasContentDescription("Cancel"))
        awaitGone(hasText("New transaction"))

        // The top bar's circles carry no label: settings is the right one of the highest unlabelled pair.
        val unlabelled = SemanticsMatcher("no label") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        val settings = rule.onAllNodes(hasClickAction() and unlabelled).fetchSemanticsNodes()
            .minWith(compareBy({ it.boundsInRoot.top }, { -it.boundsInRoot.left })).id
        tap(SemanticsMatcher("settings circle") { it.id == settings })
        await(hasText("Sign Out"))
        tap(hasContentDescription("Cancel"))
        awaitGone(hasText("Sign Out"))

        tap(hasText("AI") and hasClickAction())
        await(hasContentDescription("Close"))
        tap(hasContentDescription("Close"))
        awaitGone(hasContentDescription("Close"))

        // The top bar's left circle opens the design-system preview; back returns to the shell.
        val profile = rule.onAllNodes(hasClickAction() and unlabelled).fetchSemanticsNodes()
            .minWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left })).id
        tap(SemanticsMatcher("profile circle") { it.id == profile })
        await(hasText("Design System"))
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        awaitGone(hasText("Design System"))

        // A member's detail (the action bar shows its back control); re-tapping the open tab keeps
        // it, and system back returns to the list.
        runBlocking { MembersRepository().create(MemberRequestDto(name = "Sam Rivera")) }
        tap(hasContentDescription("Members") and hasClickAction())
        await(hasText("Sam Rivera"))
        tap(hasText("Sam Rivera"))
        await(hasText("Overview"))
        tap(hasContentDescription("Members") and hasClickAction())
        await(hasText("Overview"))
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        awaitGone(hasText("Overview"))
        await(hasText("Sam Rivera"))

        runBlocking { AuthManager.peek()!!.signOut() }
        await(hasText("Create account"))
    }

    private fun tap(matcher: SemanticsMatcher) {
        rule.onNode(matcher).performClick()
        rule.waitForIdle()
    }

    private fun await(matcher: SemanticsMatcher) = TestStandIns.awaitMain { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitGone(matcher: SemanticsMatcher) = TestStandIns.awaitMain { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }
}
