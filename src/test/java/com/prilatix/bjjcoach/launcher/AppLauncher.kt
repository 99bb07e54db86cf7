package com.prilatix.bjjcoach.launcher

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.prilatix.bjjcoach.MainActivity
import com.prilatix.bjjcoach.stubs.StandIns
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric: the stand-ins of stubs/ on 127.0.0.1 (the ports
 * ServerConfig defaults to), then MainActivity; prints what the screen shows (the Compose
 * semantics tree: texts and buttons) and writes a screenshot. Run by the README's start command
 * (`mvn -B -q test -Dtest=AppLauncher`); its name is outside surefire's default includes, so a plain
 * `mvn test` does not run it.
 *
 * Options (-D on the same command):
 * - `launch.signIn=true`: makes a confirmed coach on the auth stand-in and signs in with it on
 *   the app's own Sign in screen.
 * - `launch.click=Members,Groups,#3`: then taps, in order, the buttons with that text or content
 *   description, or `#N`: the button the printout numbers N (for buttons without a label).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h852dp-xhdpi")
class AppLauncher {

    companion object {
        const val EMAIL = "coach@gym.test"
        const val PASSWORD = "password-123"

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Before the activity: the app's auth client keeps the URL it first reads.
            StandIns.start()
            println("[launcher] stand-ins: backend ${StandIns.backendUrl}, auth ${StandIns.authUrl}")
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        awaitNode(hasText("Sign in") or hasText("Schedule"))
        if (System.getProperty("launch.signIn").toBoolean()) signIn()
        System.getProperty("launch.click").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { label ->
            println("[launcher] tap \"$label\"")
            val target = if (label.startsWith("#")) {
                val id = buttons()[label.drop(1).toInt() - 1].id
                SemanticsMatcher("button $label") { it.id == id }
            } else {
                (hasText(label) or hasContentDescription(label)) and hasClickAction()
            }
            rule.onAllNodes(target)[0].performClick()
            settle()
        }
        printScreen()
    }

    private fun signIn() {
        checkNotNull(StandIns.auth).createConfirmedUser(EMAIL, PASSWORD, "Launcher Coach", "Launcher Gym")
        println("[launcher] signing in as $EMAIL / $PASSWORD")
        rule.onNode(hasText("Sign in") and hasClickAction()).performClick()
        awaitNode(hasSetTextAction())
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(EMAIL)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(PASSWORD)
        rule.onNode(hasText("Sign in") and hasClickAction()).performClick()
        awaitNode(hasText("Schedule") and hasClickAction())
    }

    private fun printScreen() {
        val roots = rule.onAllNodes(isRoot())
        val count = roots.fetchSemanticsNodes().size
        var button = 0
        for (i in 0 until count) {
            println("[launcher] ---- window ${i + 1} of $count: texts and buttons ----")
            walk(roots[i].fetchSemanticsNode()) { node, depth -> println("  ".repeat(depth) + describe(node) { ++button }) }
        }
        val dir = File("target/launcher").apply { mkdirs() }
        val screen = File(dir, "screen.png")
        writePng(roots[0], screen)
        println("[launcher] screenshot: ${screen.absolutePath}")
        if (count > 1) {
            // A sheet is its own window; its content node (not its root) gives its pixels.
            val sheet = File(dir, "sheet.png")
            writePng(roots[count - 1].onChildAt(0), sheet)
            println("[launcher] screenshot of the top sheet: ${sheet.absolutePath}")
        }
    }

    /** Visits, in drawing order, each node that shows a text or can be tapped, with its depth among those. */
    private fun walk(node: SemanticsNode, depth: Int = 0, visit: (SemanticsNode, Int) -> Unit) {
        val config = node.config
        val shown = SemanticsActions.OnClick in config || SemanticsActions.SetText in config ||
            SemanticsProperties.Text in config || SemanticsProperties.ContentDescription in config
        if (shown) visit(node, depth)
        node.children.forEach { walk(it, if (shown) depth + 1 else depth, visit) }
    }

    /** Every button on screen, in the order the printout numbers them (`#1`, `#2`, …). */
    private fun buttons(): List<SemanticsNode> = buildList {
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            walk(root) { node, _ -> if (isButton(node)) add(node) }
        }
    }

    private fun isButton(node: SemanticsNode) = SemanticsActions.OnClick in node.config && SemanticsActions.SetText !in node.config

    /** One line: kind (buttons with their number), texts, then the value of a field and any state. */
    private fun describe(node: SemanticsNode, nextButton: () -> Int): String {
        val config = node.config
        val texts = listOfNotNull(
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        ).filter { it.isNotEmpty() }.distinct()
        val kind = when {
            SemanticsActions.SetText in config -> "field"
            isButton(node) -> "button #${nextButton()}"
            else -> "text"
        }
        val state = listOfNotNull(
            config.getOrNull(SemanticsProperties.EditableText)?.let { "= \"$it\"" },
            config.getOrNull(SemanticsProperties.Selected)?.takeIf { it }?.let { "selected" },
            config.getOrNull(SemanticsProperties.ToggleableState)?.let { it.name.lowercase() },
            if (SemanticsProperties.Disabled in config) "disabled" else null,
        )
        return "$kind ${texts.joinToString(" | ") { "\"$it\"" }} ${state.joinToString(" ")}".replace(Regex(" +"), " ").trimEnd()
    }

    private fun writePng(node: SemanticsNodeInteraction, file: File) {
        val bitmap = node.captureToImage().asAndroidBitmap()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lets network replies (on other threads) and the main looper run until [matcher] finds a node. */
    private fun awaitNode(matcher: SemanticsMatcher, timeoutMillis: Long = 15_000) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for ${matcher.description}" }
            Thread.sleep(50)
            rule.waitForIdle()
        }
    }

    /** Gives loads started by a tap (backend calls) a moment to land. */
    private fun settle() {
        repeat(10) {
            Thread.sleep(100)
            rule.waitForIdle()
        }
    }
}
