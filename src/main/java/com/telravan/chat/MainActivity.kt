package com.telravan.chat

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import app.bind.BindManager
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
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
        BindManager.bundleConfigState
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
}
