/*
 * Runs the sign-in, sign-up, password-reset, sign-out and account-deletion flows through the
 * AuthFlow screens against TestStandIns. Setup starts TestStandIns, takes the shared AuthManager,
 * signs it out if a previous test left it signed in or awaiting verification, then shows AuthFlow
 * with that same manager. Each field or button is scrolled into view before use, and waits idle
 * the main looper on every poll so the manager's published state reaches the test. Verification
 * and reset codes are read from StandIns.lastCode, and outcomes are checked both on the
 * AuthManager and directly on StandIns.auth.
 */
package com.prilatix.bjjcoach.features.auth

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.auth.BackendAuthApi
import com.prilatix.bjjcoach.data.auth.SessionStore
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.stubs.StandIns
import com.prilatix.bjjcoach.testing.TestStandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The auth jobs as a coach does them, through AuthFlow against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    // The v2 rule resumes the screens' coroutines on the main thread, as the app does; navigation
    // after a network call needs that.
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * AuthFlow is given AuthManager.get(context) as well, so assertions on this field observe the
     * screen's own manager.
     */
    private lateinit var auth: AuthManager

    @Before
    fun showAuthFlow() {
        TestStandIns.start()
        auth = AuthManager.get(context)
        // One AuthManager serves every test: start each one signed out, with no sign-up pending.
        if (auth.isAuthenticated.value || auth.needsEmailVerification.value) runBlocking { auth.signOut() }
        rule.setContent { AuthFlow(auth = AuthManager.get(context)) }
    }

    // The auth screens scroll, and the test screen is small: each node is scrolled into view first.
    private fun type(field: Int, text: String) = rule.onAllNodes(hasSetTextAction())[field].performScrollTo().performTextInput(text)

    /**
     * onNodeWithText fails when more than one node matches, so each label clicked must be unique
     * on the screen shown at that moment.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    // The auth service publishes on the main looper, which waitUntil alone does not run here; the
    // screen change that follows is let finish before the next step.
    private fun await(done: () -> Boolean) {
        // done is tested after the looper is idled, so it sees the latest published values; after
        // 10_000 ms waitUntil fails the test.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
        rule.waitForIdle()
    }

    private fun awaitText(text: String) = await { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Requires a coachId on currentUser as well as isAuthenticated, so the wait also covers the
     * step that fills in coachId.
     */
    private fun awaitSignedIn() = await { auth.isAuthenticated.value && auth.currentUser.value?.coachId != null }

    private fun signUp(email: String, password: String) {
        click("Create account")
        // forEachIndexed passes (index, text) to type, filling the form's first five text fields
        // in this order, with the password typed twice.
        listOf("Coach Sam", "North Gym", email, password, password).forEachIndexed(::type)
        click("Create account")
    }

    private fun signIn(email: String, password: String) {
        // The first Sign in opens the sign-in screen and the second submits it; field 0 gets the
        // email and field 1 the password.
        click("Sign in")
        type(0, email)
        type(1, password)
        click("Sign in")
    }

    @Test
    fun signInWithAUser() {
        val coach = TestStandIns.newCoach()
        signIn(coach.email, coach.password)
        awaitSignedIn()
    }

    @Test
    fun wrongPasswordShowsTheMappedError() {
        val coach = TestStandIns.newCoach()
        signIn(coach.email, "wrong-password")
        awaitText("Incorrect email or password.")
        assertFalse(auth.isAuthenticated.value)
    }

    @Test
    fun signUpConfirmsWithTheEmailedCode() {
        // nanoTime keeps the address unique, so no earlier test's user already holds it.
        val email = "new-coach-${System.nanoTime()}@test.example"
        signUp(email, "password-123")
        awaitText("Check your e-mail")
        // The code sent to this address is read from StandIns and typed into the code screen's
        // first field.
        type(0, checkNotNull(StandIns.lastCode(email)))
        click("Verify")
        awaitSignedIn()
    }

    @Test
    fun backFromCheckYourEmailReturnsToTheForm() {
        signUp("back-${System.nanoTime()}@test.example", "password-123")
        awaitText("Check your e-mail")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Create your gym").assertExists()
        rule.onNodeWithText("Check your e-mail").assertDoesNotExist()
    }

    @Test
    fun shortPasswordIsRefusedBeforeAnyCall() {
        val email = "short-${System.nanoTime()}@test.example"
        signUp(email, "short12")
        // A seven-character password leaves the submit button disabled, so signUp's final click
        // does nothing.
        rule.onNodeWithText("Create account").assertIsNotEnabled()
        rule.waitForIdle()
        // No user exists for the address, showing no sign-up request reached the auth service.
        assertNull(checkNotNull(StandIns.auth).findUser(email))
    }

    @Test
    fun forgotPasswordSetsANewOneToSignInWith() {
        val coach = TestStandIns.newCoach()
        click("Sign in")
        click("Forgot password?")
        type(0, coach.email)
        click("Send code")
        awaitText("Enter code")
        type(0, checkNotNull(StandIns.lastCode(coach.email)))
        click("Verify code")
        awaitText("Set password")
        type(0, "brand-new-pass")
        type(1, "brand-new-pass")
        click("Set password")
        // After the new password is set the flow returns to the start screen that offers Create
        // account.
        awaitText("Create account")
        // Signing in with the new password proves the reset took effect.
        signIn(coach.email, "brand-new-pass")
        awaitSignedIn()
    }

    @Test
    fun wrongResetCodeIsShownOnTheScreen() {
        val coach = TestStandIns.newCoach()
        click("Sign in")
        click("Forgot password?")
        type(0, coach.email)
        click("Send code")
        awaitText("Enter code")
        type(0, "bad-code")
        click("Verify code")
        awaitText("Invalid or expired code")
    }

    @Test
    fun signOutClearsTheSession() {
        val coach = TestStandIns.newCoach()
        signIn(coach.email, coach.password)
        awaitSignedIn()
        // Kept so it can be replayed after sign-out.
        val token = checkNotNull(auth.accessToken.value)

        runBlocking { auth.signOut() }

        assertFalse(auth.isAuthenticated.value)
        assertNull(auth.accessToken.value)
        // The persisted session must be cleared too, read back through a new SessionStore.
        assertNull(SessionStore(context).coachId)
        // Replaying the old token must be refused with Unauthenticated, so sign-out invalidated it
        // for the backend as well as locally.
        val refused = runCatching { runBlocking { BackendAuthApi().fetchCoachId(token) } }.exceptionOrNull()
        assertTrue(refused is AppError.Unauthenticated)
    }

    @Test
    fun deleteAccountSignsOutAndTheCoachIsGone() {
        val coach = TestStandIns.newCoach()
        signIn(coach.email, coach.password)
        awaitSignedIn()

        runBlocking { auth.deleteAccount() }

        assertFalse(auth.isAuthenticated.value)
        click("Sign in")
        // The mapped credential error shows the deleted account can no longer sign in.
        awaitText("Incorrect email or password.")
    }

    @Test
    fun aTokenTheBackendRefusesSignsTheCoachOut() {
        val coach = TestStandIns.newCoach()
        signIn(coach.email, coach.password)
        awaitSignedIn()
        // The auth server forgets the user and its sessions, so the next backend call gets a 401.
        checkNotNull(StandIns.auth).deleteUser(checkNotNull(auth.currentUser.value).id)

        // Any backend call now gets a 401; MembersRepository returns it as a Failure rather than
        // throwing.
        val refused = runBlocking { MembersRepository().list() }

        assertTrue((refused as AppResult.Failure).error is AppError.Unauthenticated)
        // The sign-out that follows the 401 is published on the main looper, hence the polling
        // wait.
        await { !auth.isAuthenticated.value }
        assertNull(auth.accessToken.value)
    }
}
