/*
 * Drives the AI chat sheet through its Compose UI. Each test signs in a new coach, builds the
 * chat, conversation-history, action-history and settings view models over one repository and one
 * fresh preferences store, and sets the sheet as content. Steps type into the composer or tap
 * controls by content description, then wait up to ten seconds for text to appear. Photo and
 * permission requests go through a registry that answers every launch at once. Member checks read
 * the list back through MembersRepository, so the sheet's actions are checked against the server
 * and not only the screen.
 */
package com.prilatix.bjjcoach.features.ai

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.data.local.AiDataStore
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.managers.AiSettingsManager
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.ServerConfig
import com.prilatix.bjjcoach.testing.TestStandIns
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AI chat sheet as the shell opens it, against the backend stand-in, one new coach per test. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiChatSheetTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Kept as a field so the settings test can read the saved address preference straight from the
     * manager after tapping Save.
     */
    private lateinit var settingsManager: AiSettingsManager
    /**
     * Kept as a field so the voice test can call sendVoice directly, skipping the recorder.
     */
    private lateinit var chat: AiChatViewModel

    /** The picker answers with this Uri; the permission dialog is refused. */
    private val pickedUri = Uri.parse("content://photos/1")
    /**
     * Provided through LocalActivityResultRegistryOwner in setContent, so launchers registered
     * inside the sheet use this registry instead of the activity's.
     */
    private val registryOwner = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // dispatchResult answers synchronously inside the launch: a RequestPermission
                // contract always gets false (refused), and any other contract, such as the photo
                // picker, gets pickedUri. A granted permission therefore has to be set on the
                // shadow application, as the voice test does.
                dispatchResult(requestCode, if (contract is ActivityResultContracts.RequestPermission) false else pickedUri)
            }
        }
    }

    @Before
    fun openChat() {
        // A new coach per test means members and conversations start empty; the members test's "1
        // member" depends on that.
        TestStandIns.signInNewCoach()
        // Fresh stores per test (the get() singletons would outlive this test's preferences).
        val dataStore = AiDataStore(context.getSharedPreferences("ai-test-store", Context.MODE_PRIVATE))
        settingsManager = AiSettingsManager(context)
        val repository = NetworkContainer.aiRepository
        // Chat and conversation history are given the same store instance, and all view models
        // share the one repository.
        chat = AiChatViewModel(repository = repository, dataStore = dataStore, settingsManager = settingsManager)
        val conversations = AiConversationHistoryViewModel(repository = repository, dataStore = dataStore)
        val actions = AiActionHistoryViewModel(repository = repository)
        val settings = AiSettingsViewModel(manager = settingsManager)
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides registryOwner) {
                AiChatSheet(
                    viewModel = chat,
                    conversationHistoryViewModel = conversations,
                    actionHistoryViewModel = actions,
                    aiSettingsViewModel = settings,
                    onDismiss = {},
                    imagePicker = rememberAiImagePicker(),
                    voiceRecorder = rememberAiVoiceRecorder(),
                )
            }
        }
    }

    private fun send(text: String) {
        // The composer is the editable node with a descendant reading "Ask AI…"; the unmerged tree
        // is searched so that child text node is still seen as a descendant.
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("Ask AI…")), useUnmergedTree = true).performTextInput(text)
        tap("Send")
    }

    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()

    /**
     * Substring match, so the reply only has to contain the text; the limit is 10_000 ms.
     */
    private fun await(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    /** The members list as the members screen loads it. */
    private fun memberNames(): List<String> = runBlocking {
        (MembersRepository().list() as AppResult.Success).data.map { it.name }
    }

    @Test
    fun textMessageGetsAReplyNamingTheQuestion() {
        send("When is the next seminar?")
        await("You asked: \"When is the next seminar?\".")
    }

    @Test
    fun membersQuestionAnswersWithATable() {
        // Created through the repository before asking, so the reply's count and the table row
        // come from this one member.
        runBlocking { MembersRepository().create(MemberRequestDto(name = "Sam Rivera", belt = "blue")) }
        send("Who are my members?")
        await("You have 1 member.")
        // The reply has to render these table texts and the member's row, not just the summary
        // sentence.
        rule.onNodeWithText("Members").assertExists()
        rule.onNodeWithText("Belt").assertExists()
        rule.onNodeWithText("Sam Rivera").assertExists()
    }

    @Test
    fun addMemberShowsToastAndIsUndoneFromActionHistory() {
        send("add member Ana Lima")
        await("Member added")
        rule.onNodeWithText("Ana Lima").assertExists()
        // The add must reach the server, not only the chat.
        assertEquals(listOf("Ana Lima"), memberNames())
        // Advances the test's virtual clock by 4.5 s, after which the toast must have removed
        // itself without a tap.
        rule.mainClock.advanceTimeBy(4_500) // the toast goes by itself
        rule.onNodeWithText("Member added").assertDoesNotExist()

        tap("Action history")
        // The action history labels the entry with the name shown as [NAME], so the wait matches
        // that label rather than the member's name.
        await("Add member [NAME]")
        rule.onNodeWithText("Undo").performClick()
        await("Undone")
        // Undo from the history must remove the member on the server too: the re-read list has to
        // be empty.
        assertEquals(emptyList<String>(), memberNames())
    }

    @Test
    fun toastUndoRemovesTheMember() {
        send("add member Ana Lima")
        await("Member added")
        rule.onNodeWithText("Undo").performClick()
        // Polls the server list rather than the screen, since the undo finishes in the background;
        // the toast must be gone afterwards.
        rule.waitUntil(5_000) { memberNames().isEmpty() }
        rule.onNodeWithText("Member added").assertDoesNotExist()
    }

    @Test
    fun voiceNoteNeedsTheMicrophoneAndIsTranscribedIntoTheComposer() {
        tap("Record voice")
        // First tap: RECORD_AUDIO is not granted and the registry refuses the request, so the
        // sheet shows the permission message.
        await("Microphone permission needed")

        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tap("Record voice")
        await("Recording… tap to stop")
        tap("Stop recording") // Robolectric's recorder writes no audio, so nothing is sent
        // The composer placeholder coming back shows the recorder returned to idle.
        await("Ask AI…")

        // The file's text is what the test expects to land in the composer after sendVoice, rather
        // than being sent as a message.
        val note = File(context.cacheDir, "note.m4a").apply { writeText("add member Ana Lima") }
        chat.sendVoice(note)
        rule.waitUntilAtLeastOneExists(hasSetTextAction() and hasText("add member Ana Lima"), 10_000)
        // sendVoice must delete the recording once it has been used.
        assertFalse(note.exists())
    }

    @Test
    fun pastConversationOpensFromHistory() {
        send("Plan for Tuesday")
        await("You asked: \"Plan for Tuesday\".")
        tap("New chat")
        // New chat clears the visible thread, so the earlier message must be gone.
        rule.onNodeWithText("Plan for Tuesday").assertDoesNotExist()

        tap("Chat history")
        await("Chat history")
        rule.onNodeWithText("Plan for Tuesday").performClick()
        // Picking a conversation closes the history view; its messages then load back into the
        // chat.
        rule.waitUntilDoesNotExist(hasText("Chat history"), 5_000)
        await("You asked: \"Plan for Tuesday\".")
    }

    @Test
    fun pickedImageIsSentWithTheMessage() {
        // The registry answers the picker with pickedUri; registering 1234 bytes for it lets the
        // reply report that exact size, showing the whole image was read and sent.
        shadowOf(context.contentResolver).registerInputStream(pickedUri, ByteArrayInputStream(ByteArray(1234)))
        tap("Attach photo")
        await("Photo attached")
        tap("Send")
        await("I received your photo (image/jpeg, 1234 bytes).")
        // The attachment is cleared once the message is sent.
        rule.onNodeWithText("Photo attached").assertDoesNotExist()
    }

    @Test
    fun savedSettingsGoWithTheNextMessage() {
        tap("AI settings")
        // The address field is located by its descendant text "Coach Sam".
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("Coach Sam")), useUnmergedTree = true)
            .performTextInput("Professor Ana")
        rule.onNodeWithText("Save").performClick()
        // Save writes to settingsManager.settings right away; checked before any message is sent.
        assertEquals("Professor Ana", settingsManager.settings.value.addressPreference)

        send("hello")
        // The next reply greets with the saved address, so settings go with the request.
        await("Hi Professor Ana! You asked: \"hello\".")
    }

    @Test
    fun failedSendOffersRetryWhichSucceeds() {
        val backendUrl = ServerConfig.backendBaseUrl
        // Nothing listens on that port, so the send fails with a connection error.
        ServerConfig.backendBaseUrl = "http://127.0.0.1:1" // nothing listens there
        try {
            send("Are you there?")
            await("Retry")
            rule.onNodeWithText("Not sent").assertExists()
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on the
            // unreachable address; the retry below then goes to the working backend.
            ServerConfig.backendBaseUrl = backendUrl
        }
        // Retry resends the same message; success must clear both the "Not sent" marker and the
        // Retry button.
        rule.onNodeWithText("Retry").performClick()
        await("You asked: \"Are you there?\".")
        rule.onNodeWithText("Not sent").assertDoesNotExist()
        rule.onNodeWithText("Retry").assertDoesNotExist()
    }
}
