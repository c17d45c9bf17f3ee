/*
 * Draws a card body as a column holding a title, the bind summary, an optional notice, an optional
 * import time, a hint and a row of two buttons. The column and the row are built by hand through
 * Composer calls. Each one opens groups, creates or reuses a layout node, and sets its measure
 * policy, composition locals and key hash. It then applies its modifier and fills its children,
 * and the groups and nodes are closed in reverse. Button enablement comes from
 * bindState.isConfigured and bindInfo.hasBoundConfig, and clicks go to ServiceActionLambda actions
 * 0 and 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class, ExperimentalComposeUiApi::class)

package app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.bind.BindStatus
import app.bind.PrototypeConfig
import java.text.DateFormat
import java.util.Date

/**
 * Информация о привязке.
 */
class BindCardContent(
    val bindInfo: BindStatus,
    val bindState: PrototypeConfig,
    val context: Context
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        // When the masked flags equal 16 and the composer may skip, nothing in the card is rebuilt
        // and the previous output stays.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifier = Modifier
            val paddedModifier = modifier.padding(16.dp)
            val spacing = 12.dp

            // Колонка с содержимым карточки.
            val columnArrangement = Arrangement.spacedBy(spacing)
            composer.startReplaceableGroup(-483455358)
            // The measure policy is built from the spacedBy arrangement, so the column's children
            // are separated by 12 dp.
            val columnPolicy = columnMeasurePolicy(columnArrangement, composer)
            composer.startReplaceableGroup(-1323940314)
            val columnKeyHash = composer.compoundKeyHash
            val columnLocals = composer.currentCompositionLocalMap
            val nodeFactory = ComposeUiNode.Constructor
            val columnUpdate = materializerOf(paddedModifier)
            // This applier check is computed once and reused for the row below. When the applier
            // is not an Applier, invalidApplier is called before any node work.
            val validApplier = composer.applier is Applier<*>
            if (!validApplier) {
                invalidApplier()
            }
            composer.startReusableNode()
            // While inserting, a new node is created from ComposeUiNode.Constructor. On
            // recomposition the existing node at this position is reused instead.
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater<ComposeUiNode>(composer).set(columnLocals, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written to the node only on insert or when it differs from the
            // remembered one. The remembered slot is updated first, so the next pass compares
            // against the new value.
            if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                composer.updateRememberedValue(columnKeyHash)
                composer.apply(columnKeyHash, setKeyHash)
            }
            // The materializer applies the padded modifier, so the 16 dp padding wraps the whole
            // column. The row below gets the bare Modifier.
            columnUpdate.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)

            val typography = LocalTypography
            val titleStyle = composer.consume(typography).titleMedium
            // The title uses titleMedium with SemiBold weight. The summary after it uses
            // bodyMedium with the default color.
            Text(
                "Binding", null, 0L, 0L, null, FontWeight.SemiBold, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle,
                composer, 196614, 0, 65502
            )
            Text(
                bindInfo.summary, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                composer.consume(typography).bodyMedium, composer, 0, 0, 65534
            )

            // Each endReplaceableGroup() below runs whether or not its line was drawn.
            composer.startReplaceableGroup(1157064912)
            // A notice that is empty or made only of whitespace is not shown, and its group is
            // still opened and closed.
            if (!bindInfo.notice.isBlank()) {
                val noticeStyle = composer.consume(typography).bodySmall
                val noticeColor = composer.consume(LocalColorScheme).onSurfaceVariant.value.toLong()
                Text(
                    bindInfo.notice, null, noticeColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    noticeStyle, composer, 0, 0, 65530
                )
            }
            composer.endReplaceableGroup()

            composer.startReplaceableGroup(1157074713)
            val importedAt = bindInfo.importedAtEpochMs
            // importedAtEpochMs is read once into a local, so the null check and the Date use the
            // same value. A null value hides the line. The time is formatted with the default
            // date-time style of the default locale.
            if (importedAt != null) {
                val importedText = "Imported at ${DateFormat.getDateTimeInstance().format(Date(importedAt))}"
                val importedStyle = composer.consume(typography).bodySmall
                Text(
                    importedText, null, composer.consume(LocalColorScheme).onSurfaceVariant.value.toLong(), 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, importedStyle, composer, 0, 0, 65530
                )
            }
            composer.endReplaceableGroup()

            // The hint switches on bindState.isConfigured, the same flag that enables the restart
            // button below.
            val hint = if (bindState.isConfigured) {
                "On a desktop browser, open bindportal.example, enter QQ AppID and AppSecret, then scan the bind QR with your phone camera."
            } else {
                "This public shell is waiting for a bind session. Open bindportal.example on a desktop browser and scan the generated QR."
            }
            val hintStyle = composer.consume(typography).bodySmall
            Text(
                hint, null, composer.consume(LocalColorScheme).onSurfaceVariant.value.toLong(), 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, hintStyle, composer, 0, 0, 65530
            )

            // Строка с кнопками перезапуска и сброса привязки.
            val rowArrangement = Arrangement.spacedBy(spacing)
            composer.startReplaceableGroup(693286680)
            // The row uses the same 12 dp spacing and aligns its children to the top.
            val rowPolicy = rowMeasurePolicy(rowArrangement, Alignment.Top, composer)
            composer.startReplaceableGroup(-1323940314)
            val rowKeyHash = composer.compoundKeyHash
            val rowLocals = composer.currentCompositionLocalMap
            val rowUpdate = materializerOf(modifier)
            if (!validApplier) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(rowPolicy, setMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(rowLocals, setLocals)
            if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                composer.updateRememberedValue(rowKeyHash)
                composer.apply(rowKeyHash, setKeyHash)
            }
            rowUpdate.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            // The restart button runs ServiceActionLambda action 0 and is enabled only while
            // bindState.isConfigured is true.
            Button(
                ServiceActionLambda(context, 0), null, bindState.isConfigured, null, null, null, null, null, null,
                MainActivityLambdas.restartButtonContent, composer, 805306368
            )
            // The clear button runs action 1 and is enabled only while bindInfo.hasBoundConfig is
            // true.
            Button(
                ServiceActionLambda(context, 1), null, bindInfo.hasBoundConfig, null, null, null, null, null, null,
                MainActivityLambdas.clearButtonContent, composer, 805306368
            )
            // These eight closing calls match the six startReplaceableGroup and two startReusableNode calls
            // opened for the column and the row. Adding or removing a group there needs a matching change here.
            composer.endReplaceableGroup()
            // This endNode closes the row's node, after the row's content group has been ended.
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // This second endNode closes the column's node, after the column's content group.
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
    }
}
