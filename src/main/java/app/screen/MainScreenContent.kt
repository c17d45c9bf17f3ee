/*
 * Builds the main screen from three state flows: the bind card, the service card, one row per
 * runtime check, then the log lines. An explicit-composer caller reaches the composable through a
 * stored lambda cast to (Composer, Int) -> Unit. Each flow emission recomposes whatever reads that
 * value.
 */
package app.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.bind.BindManager
import app.bind.GatewayStatus
import app.bind.StatusTone
import app.components.ServiceStatusCard
import app.components.StatusBadge
import app.ui.BindCardContent

@Suppress("UNCHECKED_CAST")
object MainScreenContent {
    /** The main screen, for an explicit-composer caller (screenContent). */
    fun MainScreen(changed: Int, composer: Composer) = (screen as (Composer, Int) -> Unit)(composer, changed)

    /**
     * Holding the composable as a lambda is what lets MainScreen(changed, composer) run it on a
     * composer it was handed.
     */
    private val screen: @Composable () -> Unit = { MainScreen() }

    /**
     * The bind card, the service card, then each runtime check (label, state badge, summary) and the recent log
     * lines, following BindManager's and GatewayStatus's flows.
     */
    @Composable
    private fun MainScreen() {
        val context = LocalContext.current
        // collectAsState starts from each flow's current value, so the first frame already shows
        // the present config, bind status and runtime state.
        val config by BindManager.configFlow.collectAsState()
        val status by BindManager.bindStatusFlow.collectAsState()
        val state by GatewayStatus.stateView.collectAsState()
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Card(Modifier.fillMaxWidth(), content = BindCardContent(status, config, context) as @Composable ColumnScope.() -> Unit)
            // Passing changed 0 leaves both argument slots unknown, so ServiceStatusCard compares
            // serviceState and isBound itself.
            ServiceStatusCard(state, config.isConfigured, currentComposer, 0)
            // Rows always come in this order: process, QQ gateway, then local health.
            for (check in listOf(state.process, state.qqGateway, state.health)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column(Modifier.weight(1f)) {
                        Text(check.label, style = MaterialTheme.typography.titleSmall)
                        Text(check.summary, style = MaterialTheme.typography.bodySmall)
                    }
                    // valueOf throws IllegalArgumentException for a name StatusTone lacks, so each
                    // check state's name must also be a StatusTone constant; a Running check shows
                    // RUNNING with the Running tone.
                    StatusBadge(check.state.name.uppercase(), StatusTone.valueOf(check.state.name))
                }
            }
            // Every log line in the state is shown, monospaced, with no limit applied here.
            for (line in state.logs) {
                Text(line, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
