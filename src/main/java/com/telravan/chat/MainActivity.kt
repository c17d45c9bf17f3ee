package com.telravan.chat

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import app.bind.BindManager
import app.ui.MainActivityLambda
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /** Link intents from handleIntent, each taken once, in turn, by the screen's ActivityLaunchEffect. */
    val activeIntents = Channel<Intent>()

    /** Queues a link intent for the launch effect; suspends until the effect takes it. */
    suspend fun sendActiveIntent(intent: Intent) = activeIntents.send(intent)

    fun handleIntent(intent: Intent?) {
        // Intents without a data URI are ignored and leave the stored intent unchanged.
        intent ?: return
        val data = intent.data ?: return
        // The coroutine gets the deep link; the activity keeps a copy of the intent without it.
        val keptIntent = Intent(intent).apply { this.data = null }
        val nativeIntent = Intent(intent).apply { this.data = data }
        // With the stripped copy stored, a later handleIntent on this activity's intent returns
        // early instead of sending the link again.
        setIntent(keptIntent)
        lifecycleScope.launch {
            sendActiveIntent(nativeIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BindManager.configState
        if (!BindManager.restored) {
            BindManager.restoreConfig(this, "")
        }
        handleIntent(intent)
        enableEdgeToEdge()
        setContent { CompositionLocalPairIntentProvider { content() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // handleIntent then replaces this with a copy that has no data.
        setIntent(intent)
        handleIntent(intent)
    }

    /** Holds the screen; the pair intents reach it through [sendActiveIntent], not a composition local. */
    @Composable
    fun CompositionLocalPairIntentProvider(content: @Composable () -> Unit) = content()

    /** The screen: the app's theme around the scaffold (MainActivityLambda variant 1). */
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun content() = (MainActivityLambda(this, 1) as @Composable () -> Unit)()
}
