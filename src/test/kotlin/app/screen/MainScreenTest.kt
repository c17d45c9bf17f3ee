/*
 * Launches MainActivity under Robolectric and reads its Compose UI through the semantics tree. It
 * checks the texts and enabled buttons for unbound, bound and running states, and which service
 * actions the buttons and bind links send. Before each test, the bind file is deleted, BindManager
 * reloads it and GatewayStatus is set to not running, since these are reached statically. Every
 * launched screen is ended afterwards. Started services queue up on the application's shadow, and
 * startedActions drains that queue.
 */
package app.screen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.bind.BindManager
import app.bind.ConfigHelper
import app.bind.GatewayStatus
import app.bind.PersistedBindConfig
import com.telravan.chat.MainActivity
import java.time.Duration
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bindFile = ConfigHelper.getBindConfigFile(app)

    @Before
    fun reset() {
        bindFile.delete()
        BindManager.restoreConfig(app, "")
        GatewayStatus.setRunning(false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Every controller made by launch, so close can end them all.
     */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Ends each screen, so no composition is left collecting state while later tests run. */
    @After
    fun close() {
        launched.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched += it; idle() }

    /**
     * Descends from the content view two children down to the Compose root. Passing false takes
     * the unmerged tree, so each text stays on its own node instead of being merged into its
     * button.
     */
    private fun nodes(a: Activity): List<SemanticsNode> =
        ((a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest)
            .semanticsOwner.getAllSemanticsNodes(false)

    /**
     * Flattens every text entry of every node into one list; nodes without text add nothing.
     */
    private fun texts(a: Activity) = nodes(a).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The clickable node around the text [label]. */
    private fun button(a: Activity, label: String): SemanticsNode {
        // first throws if no node carries the label.
        var n = nodes(a).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        // Climbs to the nearest ancestor with OnClick; parent!! fails if the root is reached
        // without one.
        while (SemanticsActions.OnClick !in n.config) n = n.parent!!
        return n
    }

    /**
     * A button counts as enabled when its clickable node lacks the Disabled property.
     */
    private fun enabled(a: Activity, vararg labels: String) = labels.map { SemanticsProperties.Disabled !in button(a, it).config }

    private fun click(a: Activity, label: String) {
        button(a, label).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /**
     * Empties the started-service queue and keeps only the part of each action after the last dot,
     * such as RESTART; a null action stays null.
     */
    private fun startedActions() = generateSequence { shadowOf(app).nextStartedService }.map { it.action?.substringAfterLast('.') }.toList()

    private fun payloadLink(appId: String): Uri {
        val json = """{"lb":"https://llm.test/v1","lk":"key","lm":"model-1","qa":"$appId","qs":"secret"}"""
        // The JSON is base64url-encoded without padding into the payload parameter of a pair link;
        // only the app id varies between calls.
        return Uri.parse("qqclawapp://pair?payload=" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray()))
    }

    /** The actions of the services started once an import has sent one, left time for any second one. */
    private fun importedActions(): List<String?> {
        // Up to 300 rounds of 10 ms wait for a first started service, idling the looper each round
        // so the import can proceed; once one is queued, the remaining rounds do nothing.
        repeat(300) { if (shadowOf(app).peekNextStartedService() == null) { Thread.sleep(10); idle() } }
        // A further 20 rounds give a duplicate start time to show up before the queue is drained.
        repeat(20) { Thread.sleep(10); idle() }
        return startedActions()
    }

    @Test
    fun unboundLaunchShowsTheWaitingScreenWithEveryActionDisabled() {
        val a = launch().get()
        val t = texts(a)
        for (s in listOf("Binding", "Scan a bind QR from pairhub.example to activate the runtime.", "Foreground runtime",
            "Waiting for bind config", "IDLE", "core process", "qq gateway", "local health")) assertTrue(s, s in t)
        assertTrue(t.any { it.startsWith("This public shell is waiting for a bind session.") })
        // With no bind config, every action button is disabled.
        assertEquals(listOf(false, false, false, false, false), enabled(a, "Apply", "Clear bind", "Start", "Refresh", "Stop"))
    }

    @Test
    fun boundScreenButtonsSendTheirIntentsAndClearUnbinds() {
        bindFile.parentFile!!.mkdirs()
        bindFile.writeText(ConfigHelper.json.encodeToString(PersistedBindConfig.serializer(),
            PersistedBindConfig("https://llm.test/v1", "key", "model-1", "123456789", "secret", 1_700_000_000_000)))
        BindManager.restoreConfig(app, "")
        val a = launch().get()
        val t = texts(a)
        assertTrue("Service stopped" in t && "Bind config is active." in t)
        assertTrue(t.any { it.startsWith("Imported at ") } && t.any { it.endsWith("with model model-1.") })
        // Bound but stopped: every button except Stop is enabled.
        assertEquals(listOf(true, true, true, true, false), enabled(a, "Apply", "Clear bind", "Start", "Refresh", "Stop"))
        for (label in listOf("Apply", "Start", "Refresh")) click(a, label)
        // Each button sends exactly one action, in click order.
        assertEquals(listOf("RESTART", "START", "REFRESH"), startedActions())
        click(a, "Clear bind")
        assertFalse(bindFile.exists())
        // Clear bind deletes the file, sends STOP and returns the screen to waiting.
        assertEquals(listOf("STOP"), startedActions())
        assertTrue("Cleared imported bind config." in texts(a) && "Waiting for bind config" in texts(a))
        assertEquals(listOf(false, false), enabled(a, "Apply", "Clear bind"))
    }

    @Test
    fun runningStateShowsTheChecksAndLogsAndStopSendsStop() {
        val a = launch().get()
        GatewayStatus.markStarting("Starting", "/tmp/config.json")
        // State is pushed straight into GatewayStatus, with no service involved; the open screen
        // picks it up on the next idle.
        GatewayStatus.setRunning(true)
        GatewayStatus.appendLog("gateway: listening on 18666")
        idle()
        val t = texts(a)
        for (s in listOf("Service active", "ACTIVE", "RUNNING", "Waiting for gateway logs.", "gateway: listening on 18666"))
            assertTrue(s, s in t)
        // In the starting state, this text is expected on exactly two nodes.
        assertEquals(2, t.count { it == "Extracting bundled core and launching gateway." })
        click(a, "Stop")
        assertEquals(listOf("STOP"), startedActions())
    }

    @Test
    fun linksAtLaunchAndByOnNewIntentAreEachImportedOnce() {
        val controller = launch(Intent(Intent.ACTION_VIEW, payloadLink("111111111")))
        // A link at launch is imported and sends exactly one RESTART.
        assertEquals(listOf("RESTART"), importedActions())
        assertTrue("Imported bind config from the QR payload." in texts(controller.get()))
        // A link without a payload is ignored, while the second payload link replaces the bind and
        // again sends exactly one RESTART.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/pair")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, payloadLink("222222222")))
        assertEquals(listOf("RESTART"), importedActions())
        // The bind summary reflects the app id from the latest link.
        assertTrue(BindManager.bindStatusFlow.value.summary.startsWith("Imported QQ 2222"))
    }
}
