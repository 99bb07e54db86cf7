package com.prilatix.bjjcoach.features.settings

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.local.AiDataStore
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.data.model.ai.AiSettings
import com.prilatix.bjjcoach.features.ai.AiActionHistoryViewModel
import com.prilatix.bjjcoach.features.ai.AiConversationHistoryViewModel
import com.prilatix.bjjcoach.features.ai.AiSettingsViewModel
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.managers.AiSettingsManager
import com.prilatix.bjjcoach.managers.AppTheme
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.managers.LanguageManager
import com.prilatix.bjjcoach.managers.NotificationsManager
import com.prilatix.bjjcoach.managers.ThemeManager
import com.prilatix.bjjcoach.managers.UnitsManager
import com.prilatix.bjjcoach.managers.WeightUnit
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.stubs.StandIns
import com.prilatix.bjjcoach.testing.TestStandIns
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The settings sheet as the shell opens it, with the app's managers, against the stand-ins. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsSheetTest {

    /**
     * Hosts the sheet in a plain ComponentActivity; each test calls setContent once, through
     * openSettings.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /** Near the check mark's green (0xFF34C759) once anti-aliased. */
    private fun Color.isCheckGreen() = red < 0.35f && green > 0.65f && blue < 0.5f

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var coach: TestStandIns.TestCoach
    /**
     * Read after sign-in, so it holds the new coach's session.
     */
    private lateinit var auth: AuthManager
    /**
     * These four are assigned only in openSettings, so tests read them after opening the sheet.
     * Tests compare them with newly constructed managers to tell stored values from values held
     * only in memory.
     */
    private lateinit var themeManager: ThemeManager
    private lateinit var unitsManager: UnitsManager
    private lateinit var notificationsManager: NotificationsManager
    private lateinit var aiSettingsManager: AiSettingsManager
    /**
     * Set only by the sheet's onDismiss; the sign-out and deletion tests wait on it, and the
     * failure test asserts it stays false.
     */
    private var dismissed = false
    /**
     * Conversation ids passed to onOpenConversation, in the order they arrive.
     */
    private val picked = mutableListOf<String>()

    /** The permission dialog refuses. */
    private val registryOwner = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // Answers each launch at once with false, whatever the contract, and never shows a
                // dialog; for the notification permission request this reads as refused.
                dispatchResult(requestCode, false)
            }
        }
    }

    @Before
    fun signIn() {
        // Each test gets its own signed-in coach.
        coach = TestStandIns.signInNewCoach()
        auth = AuthManager.get(context)
    }

    @After
    fun currencyBack() {
        // Runs after every test because dropdownsReachTheirManagers leaves pounds selected; the
        // first supported currency is the one put back.
        CurrencyManager.get(context).setCurrency(CurrencyManager.supportedCurrencies.first())
    }

    private fun openSettings() {
        // New instances on each open. Tests read these for in-memory state and construct second
        // instances to see what was stored.
        themeManager = ThemeManager(context)
        unitsManager = UnitsManager(context)
        notificationsManager = NotificationsManager(context)
        aiSettingsManager = AiSettingsManager(context)
        // Gives the conversation-history view model a store in its own named preferences file.
        val dataStore = AiDataStore(context.getSharedPreferences("settings-test-ai", Context.MODE_PRIVATE))
        // Both history view models share the network container's AI repository, the same one
        // aiHistoryHandsThePickedChatOn seeds a chat through.
        val repository = NetworkContainer.aiRepository
        val conversations = AiConversationHistoryViewModel(repository = repository, dataStore = dataStore)
        val actions = AiActionHistoryViewModel(repository = repository)
        val aiSettings = AiSettingsViewModel(manager = aiSettingsManager)
        rule.setContent {
            // Routes the permission requests made by the notification toggles to the refusing
            // registry.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides registryOwner) {
                SettingsSheet(
                    auth = auth,
                    themeManager = themeManager,
                    languageManager = LanguageManager(context),
                    unitsManager = unitsManager,
                    currencyManager = CurrencyManager.get(context),
                    notificationsManager = notificationsManager,
                    aiSettingsManager = aiSettingsManager,
                    aiSettingsViewModel = aiSettings,
                    aiConversationHistoryViewModel = conversations,
                    aiActionHistoryViewModel = actions,
                    onDismiss = { dismissed = true },
                    onOpenConversation = { picked += it.id },
                )
            }
        }
    }

    /** Scrolls the sheet (or menu) to [text] first: the lower rows start out of view. */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Waits up to 10 seconds for a node whose text equals [text] exactly; used after taps that
     * open or load content.
     */
    private fun await(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 10_000)

    /** The dialog's button, not the row or the title with the same text. */
    private fun tapButton(text: String) =
        rule.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()

    /** Opens the dropdown labelled [label] and picks [option]. */
    private fun choose(label: String, option: String) {
        tap(label)
        // The option exists only once the dropdown has opened, so tapping it straight away could
        // find nothing.
        await(option)
        tap(option)
        // Lets the selection reach the manager before the caller asserts on it.
        rule.waitForIdle()
    }

    @Test
    fun dropdownsReachTheirManagers() {
        openSettings()
        choose("Theme", "Dark")
        // The manager handed to the sheet holds the new theme in memory.
        assertEquals(AppTheme.Dark, themeManager.currentTheme.value)
        // Stored: the next start comes up dark.
        assertEquals(AppTheme.Dark, ThemeManager(context).currentTheme.value)

        choose("Currency", "£ British Pound")
        // Finance and merch amounts go through this formatter.
        assertEquals("£1,234.50", formatCurrencyAmount(1234.5))

        choose("Weight Unit", "Pounds (lbs)")
        assertEquals(WeightUnit.POUNDS, UnitsManager(context).weightUnit.value)
        // 70 kg must come out within 0.001 of 154.324 lbs, so the conversion factor must be about
        // 2.20462.
        assertEquals(154.324, unitsManager.kgToDisplay(70.0), 0.001)
        // The dropdown field now shows the picked label.
        rule.onNodeWithText("Pounds (lbs)").assertExists()
    }

    @Test
    fun notificationTogglesAskForThePermissionAndStore() {
        openSettings()
        tap("Notification Settings")
        await("Upcoming Sessions")
        // Takes the first toggleable node on the notification screen as the upcoming-sessions
        // switch, so this depends on the order of the switches.
        val upcoming = rule.onAllNodes(isToggleable())[0].performScrollTo()

        // Turning off asks nothing.
        upcoming.performClick()
        // It started on, so one click turns it off.
        upcoming.assertIsOff()
        // A newly constructed manager reads false, so the off state was stored.
        assertFalse(NotificationsManager(context).upcomingSessionsEnabled.value)
        // Refused permission: the toggle stays off.
        upcoming.performClick()
        // The registry answered false, so the switch stays off and nothing is stored.
        upcoming.assertIsOff()
        assertFalse(notificationsManager.upcomingSessionsEnabled.value)
        // Granted permission: on, and stored.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With the permission granted, this click must turn the switch on even though the registry
        // would still refuse any launch, so the sheet has to check the grant before it asks.
        upcoming.performClick()
        upcoming.assertIsOn()
        assertTrue(NotificationsManager(context).upcomingSessionsEnabled.value)

        // Back on a sub-screen returns to the list; the sheet stays open.
        Espresso.pressBack()
        // The list row shows again, so the sub-screen was left.
        await("Notification Settings")
        assertFalse(dismissed)
    }

    /** Whether the row titled [title] shows its green check mark. */
    private fun rowChecked(title: String): Boolean {
        // Captures only the row's clickable node, so green pixels elsewhere on screen cannot
        // count.
        val pixels = rule.onNode(hasText(title) and hasClickAction()).performScrollTo().captureToImage().toPixelMap()
        // Stops at the first near-green pixel; a row with none returns false.
        return (0 until pixels.width).any { x -> (0 until pixels.height).any { y -> pixels[x, y].isCheckGreen() } }
    }

    /**
     * Native graphics mode makes captureToImage return real pixels for rowChecked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aiConfigurationSavesTheContextAndChecksTheRow() {
        openSettings()
        // The check mark is absent before any context is saved.
        assertFalse(rowChecked("AI Configuration"))
        tap("AI Configuration")
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("Tell the assistant about you…")), useUnmergedTree = true)
            .performTextInput("I coach kids on Saturdays")
        // Saving, unlike Cancel, writes the text to the manager.
        rule.onNodeWithText("Save").performClick()
        // The row title shows again once the configuration screen has closed, so the pixels are
        // read from the list.
        await("AI Configuration")
        assertTrue(rowChecked("AI Configuration"))
        // A newly constructed manager reads the stored settings; every field except context is
        // expected to keep its default.
        assertEquals(AiSettings(context = "I coach kids on Saturdays"), AiSettingsManager(context).settings.value)
    }

    @Test
    fun aiConfigurationClosedUnsavedReopensWithTheStoredText() {
        openSettings()
        tap("AI Configuration")
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("Coach Sam")), useUnmergedTree = true)
            .performTextInput("Professor Ana")
        // Closes without saving, which drops the typed name.
        rule.onNodeWithContentDescription("Cancel").performClick()
        tap("AI Configuration")
        // On reopening, the field is empty again and shows its placeholder.
        await("Coach Sam")
        rule.onNodeWithText("Professor Ana").assertDoesNotExist()
        // The stored address preference is still empty.
        assertEquals("", aiSettingsManager.settings.value.addressPreference)
    }

    @Test
    fun aiHistoryHandsThePickedChatOn() {
        val reply = runBlocking {
            // The cast to Success makes a failed send throw before the sheet opens, so the chat
            // exists on the backend before the history loads.
            NetworkContainer.aiRepository.sendMessage(null, "Plan for Saturday", null, AiSettings(), "UTC", "en")
        } as AppResult.Success
        openSettings()
        tap("AI History")
        await("Plan for Saturday")
        tap("Plan for Saturday")
        // Exactly one id reached onOpenConversation, and it is the one the backend assigned.
        assertEquals(listOf(reply.data.conversationId), picked)
    }

    @Test
    fun privacyPolicyAndSupportStartTheirIntents() {
        openSettings()
        tap("Privacy Policy")
        val view = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://app.example/privacy-policy", view.dataString)
        tap("Contact Support")
        val mail = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@app.example", mail.dataString)
    }

    @Test
    fun signOutSignsOutAndCloses() {
        // Seeded through AiDataStore.get, not the view model's own store, so the checks below show
        // that sign-out clears this store.
        val store = AiDataStore.get(context)
        store.upsertConversation(AiConversation("c_1", "Old coach's chat"))
        store.setCurrentConversationId("c_1")
        openSettings()
        // Stores a non-default AI setting after opening, so the last check shows that sign-out
        // reset it.
        aiSettingsManager.update(AiSettings(addressPreference = "Mestre Carlos"))
        tap("Sign Out")
        // The second Sign Out is the confirmation dialog's button, which tapButton picks by its
        // button role.
        tapButton("Sign Out")
        // Waits on dismissed, which only the sheet's onDismiss sets.
        TestStandIns.awaitMain { dismissed }
        assertFalse(auth.isAuthenticated.value)
        assertNull(auth.currentUser.value)
        // The next coach's chat and AI settings start empty.
        assertNull(store.currentConversationId)
        assertTrue(store.conversations.value.isEmpty())
        // A newly constructed manager reads the default settings, so the reset was stored.
        assertEquals(AiSettings(), AiSettingsManager(context).settings.value)
    }

    @Test
    fun deleteAccountRemovesTheUserAndSignsOut() {
        openSettings()
        tap("Delete Account")
        await("Delete my account")
        // Opens the confirmation dialog; its Delete button confirms.
        tap("Delete my account")
        tapButton("Delete")
        TestStandIns.awaitMain { dismissed }
        assertFalse(auth.isAuthenticated.value)
        assertNull(checkNotNull(StandIns.auth).findUser(coach.email))
    }

    @Test
    fun failedDeletionShowsTheErrorAndKeepsTheSheet() {
        openSettings()
        tap("Delete Account")
        await("Delete my account")
        // The session is gone underneath, so the deletion fails.
        runBlocking { auth.signOut() }
        // The sign-out above runs while the delete screen is already open.
        tap("Delete my account")
        tapButton("Delete")
        // Matched as a substring, so any detail after the message is allowed.
        rule.waitUntilAtLeastOneExists(hasText("Account deletion failed", substring = true), 10_000)
        assertFalse(dismissed)
        assertTrue(checkNotNull(StandIns.auth).findUser(coach.email) != null)
    }
}
