package app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.bind.CoreManager
import com.telravan.chat.MainActivity
import com.telravan.chat.prototype.PrototypeService
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/**
 * The app's start (see README): Robolectric is the Android host. It launches MainActivity, does the system's part
 * (puts the stand-in core where the installer puts native libraries, delivers each started-service intent to
 * PrototypeService and lets its work finish), clicks the named buttons in order and prints the screen after each
 * step. Not part of the test run; run it with -Dtest=AppStart and:
 *  -Dlink=qqclawapp://pair?...  the link MainActivity is launched with; {portal} stands for the portal's base URL
 *  -Dportal=TOKEN,LLM_BASE_URL,LLM_API_KEY,LLM_MODEL,QQ_APPID,QQ_APPSECRET[;...]  starts the bind-portal stand-in
 *  -Dclicks=Apply,Start,...     the buttons to click
 *  -Dsettle=4500                milliseconds the app runs on after each step before the screen is printed
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    private val settleMs = System.getProperty("settle")?.toLongOrNull() ?: 4500
    private var service: ServiceController<PrototypeService>? = null

    @Test
    fun start() {
        val sessions = System.getProperty("portal").orEmpty().split(';').filter { it.isNotBlank() }
        val portal = sessions.takeIf { it.isNotEmpty() }?.let { startPortal(it) }
        try {
            val libDir = File(app.cacheDir, "lib").apply { mkdirs() }
            File("stubs/core/qqclawcore.py").copyTo(File(libDir, "libqqclawcore.so"), true).setExecutable(true)
            app.applicationInfo.nativeLibraryDir = libDir.absolutePath
            val link = System.getProperty("link").orEmpty().replace("{portal}", portal?.second ?: "{portal}")
            val intent = if (link.isBlank()) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            step(activity, if (link.isBlank()) "launch" else "launch with $link")
            for (label in System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
                val button = nodes(activity).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && label in texts(it) }
                when {
                    button == null -> println("== no button \"$label\" on the screen")
                    SemanticsProperties.Disabled in button.config -> println("== \"$label\" is disabled; not clicked")
                    else -> {
                        button.config[SemanticsActions.OnClick].action!!()
                        step(activity, "click $label")
                    }
                }
            }
            activity.pause().stop().destroy()
        } finally {
            service?.destroy()
            runBlocking { CoreManager.stop() }
            portal?.first?.destroy()
        }
    }

    private fun startPortal(sessions: List<String>): Pair<Process, String> {
        val args = listOf("python3", "stubs/portal/bind_portal.py", "--port", "0") + sessions.flatMap { listOf("--session", it) }
        val process = ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val base = process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
        println("== bind portal stand-in at $base")
        return process to base
    }

    /** Runs the app for the settle time, as the system would, then prints the screen. */
    private fun step(activity: ActivityController<MainActivity>, name: String) {
        val end = System.currentTimeMillis() + settleMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val started = shadowOf(app).nextStartedService
            if (started != null) {
                println("-- system delivers ${started.action} to PrototypeService")
                val controller = service ?: Robolectric.buildService(PrototypeService::class.java, started).create().also { service = it }
                controller.withIntent(started).startCommand(0, 1)
                runBlocking { controller.get().scope.coroutineContext[Job]!!.children.toList().joinAll() }
                if (shadowOf(controller.get()).isStoppedBySelf) {
                    controller.destroy()
                    service = null
                }
            } else {
                Thread.sleep(30)
            }
        }
        println("== $name")
        for (node in nodes(activity)) {
            val text = texts(node).joinToString(" ")
            when {
                node.config.getOrNull(SemanticsActions.OnClick) != null ->
                    println("  [$text] " + if (SemanticsProperties.Disabled in node.config) "disabled" else "enabled")
                text.isNotEmpty() -> println("  $text")
            }
        }
    }

    private fun nodes(activity: ActivityController<MainActivity>) =
        ((activity.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest)
            .semanticsOwner.getAllSemanticsNodes(true)

    private fun texts(node: androidx.compose.ui.semantics.SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
}
