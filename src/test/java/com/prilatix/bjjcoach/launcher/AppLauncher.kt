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
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
 * - `launch.click=Members;Add;Full name=Ana Lima;#3`: then does, in order, the steps between the
 *   `;` (a list without `;` may use `,`): `LABEL` taps the button with that text or content
 *   description, `#N` the button the printout numbers N (for buttons without a label);
 *   `LABEL=VALUE` types VALUE, in place of what it holds, into the field with that placeholder or
 *   whose label is the text printed just before it, `#N=VALUE` into field N (buttons and fields share the numbers);
 *   a `LABEL` found in several windows is taken from the topmost.
 *   VALUE `@code` is the last e-mail code the auth stand-in made. A target outside the window
 *   is first scrolled into view, as a user swipes there.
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
        val steps = System.getProperty("launch.click").orEmpty()
        steps.split(if (';' in steps) ';' else ',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val label = step.substringBefore('=').trim()
            val typed = '=' in step
            val target = when {
                label.startsWith("#") -> numbered()[label.drop(1).toInt() - 1].id.let { id -> SemanticsMatcher(label) { it.id == id } }
                typed -> SemanticsMatcher("field \"$label\"") { it.id in fieldsLabelled(label) }
                else -> (hasText(label) or hasContentDescription(label)) and hasClickAction()
            }
            if (rule.onAllNodes(target).fetchSemanticsNodes().isEmpty()) scrollListsTo(target)
            awaitNode(target)
            // The topmost window with a match takes it, as an open dialog is all a user can tap.
            val roots = rule.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.id }
            val matches = rule.onAllNodes(target)
            val node = matches[matches.fetchSemanticsNodes().withIndex().maxBy { (_, n) -> roots.indexOf(generateSequence(n) { it.parent }.last().id) }.index]
            // Bounds are clipped: a node wholly outside its scrolling row or list has none.
            val inWindow = node.fetchSemanticsNode().let { n ->
                !n.boundsInWindow.isEmpty && generateSequence(n) { it.parent }.last().boundsInWindow.contains(n.boundsInWindow.center)
            }
            if (!inWindow) node.performScrollTo()
            if (typed) {
                val value = step.substringAfter('=').trim().let { if (it == "@code") checkNotNull(StandIns.auth?.latestCode) { "no e-mail code made" } else it }
                println("[launcher] type \"$value\" into \"$label\"")
                node.performTextReplacement(value)
            } else {
                println("[launcher] tap \"$label\"")
                node.performClick()
            }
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

    /** Every button and field on screen, in the order the printout numbers them (`#1`, `#2`, …). */
    private fun numbered(): List<SemanticsNode> = buildList {
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            walk(root) { node, _ -> if (SemanticsActions.OnClick in node.config || SemanticsActions.SetText in node.config) add(node) }
        }
    }

    /** Ids of the fields with the placeholder [label] or with [label] as the text printed just before them. */
    private fun fieldsLabelled(label: String): Set<Int> = buildSet {
        var before: SemanticsNode? = null
        fun texts(node: SemanticsNode?) = node?.config?.run {
            getOrNull(SemanticsProperties.ContentDescription).orEmpty() + getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        }.orEmpty()
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            walk(root) { node, _ ->
                val labelled = label in texts(node) || before?.config?.let { SemanticsActions.OnClick !in it && SemanticsActions.SetText !in it } == true && label in texts(before)
                if (SemanticsActions.SetText in node.config && labelled) add(node.id)
                before = node
            }
        }
    }

    private fun isButton(node: SemanticsNode) = SemanticsActions.OnClick in node.config && SemanticsActions.SetText !in node.config

    /** One line: kind (buttons and fields with their number), texts, then the value of a field and any state. */
    private fun describe(node: SemanticsNode, nextButton: () -> Int): String {
        val config = node.config
        val texts = listOfNotNull(
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        ).filter { it.isNotEmpty() }.distinct()
        val kind = when {
            SemanticsActions.SetText in config -> "field #${nextButton()}"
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

    /** Swipes the lazy lists on screen, inner ones first, until one brings in [matcher]'s node. */
    private fun scrollListsTo(matcher: SemanticsMatcher) {
        val lists = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.ScrollToIndex))
        for (i in lists.fetchSemanticsNodes().indices.reversed()) if (runCatching { lists[i].performScrollToNode(matcher) }.isSuccess) return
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
