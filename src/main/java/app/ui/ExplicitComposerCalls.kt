@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.FabPosition
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.CoroutineScope

/*
 * The Compose functions that this package's explicit-composer classes call, each running the real androidx function
 * on the caller's composer. Arguments come in compiled form: colours, text units and overflow as the Longs/Ints of
 * their value classes, Dp values as Floats. A `default` mask has bit i set where parameter i takes the real default;
 * Scaffold and Button take the default for a null (or 0) argument.
 */

/** Runs ordinary Compose source on an explicit composer (a composable lambda is a (Composer, Int) -> T). */
internal fun <T> Composer.call(content: @Composable () -> T): T = (content as (Composer, Int) -> T)(this, 0)

/** Is parameter [i] given, not defaulted, under this mask? */
private fun Int.given(i: Int) = this and (1 shl i) == 0

private fun <T> Int.pick(i: Int, given: T, default: T) = if (given(i)) given else default

/** Text, its 17 parameters in order, then composer, changed, changed1 and the default mask. */
fun Text(
    text: String, modifier: Modifier?, color: Long, fontSize: Long, fontStyle: FontStyle?, fontWeight: FontWeight?,
    fontFamily: FontFamily?, letterSpacing: Long, textDecoration: TextDecoration?, textAlign: TextAlign?,
    lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
    onTextLayout: ((TextLayoutResult) -> Unit)?, style: TextStyle?,
    composer: Composer, changed: Int, changed1: Int, default: Int,
) = composer.call {
    val d = default
    Text(
        text, d.pick(1, modifier, null) ?: Modifier, d.pick(2, Color(color.toULong()), Color.Unspecified),
        d.pick(3, TextUnit(fontSize), TextUnit.Unspecified), d.pick(4, fontStyle, null),
        d.pick(5, fontWeight, null), d.pick(6, fontFamily, null),
        d.pick(7, TextUnit(letterSpacing), TextUnit.Unspecified), d.pick(8, textDecoration, null),
        d.pick(9, textAlign, null), d.pick(10, TextUnit(lineHeight), TextUnit.Unspecified),
        d.pick(11, TextOverflow(overflow), TextOverflow.Clip), d.pick(12, softWrap, true),
        d.pick(13, maxLines, Int.MAX_VALUE), d.pick(14, minLines, 1), d.pick(15, onTextLayout, null),
        d.pick(16, style, null) ?: LocalTextStyle.current,
    )
}

/** Surface (modifier, shape, color, contentColor, tonalElevation, shadowElevation, border, content). */
fun Surface(
    modifier: Modifier?, shape: Shape?, color: Long, contentColor: Long, tonalElevation: Float,
    shadowElevation: Float, border: BorderStroke?, content: (Composer, Int) -> Unit,
    composer: Composer, changed: Int, default: Int,
) = composer.call {
    val d = default
    val surfaceColor = if (d.given(2)) Color(color.toULong()) else MaterialTheme.colorScheme.surface
    Surface(
        d.pick(0, modifier, null) ?: Modifier, d.pick(1, shape, null) ?: RectangleShape, surfaceColor,
        if (d.given(3)) Color(contentColor.toULong()) else contentColorFor(surfaceColor),
        Dp(d.pick(4, tonalElevation, 0f)), Dp(d.pick(5, shadowElevation, 0f)), d.pick(6, border, null),
        content as @Composable () -> Unit,
    )
}

/** Scaffold; a null or 0 argument takes the default. */
fun Scaffold(
    modifier: Modifier?, topBar: ((Composer, Int) -> Unit)?, bottomBar: ((Composer, Int) -> Unit)?,
    snackbarHost: ((Composer, Int) -> Unit)?, floatingActionButton: ((Composer, Int) -> Unit)?,
    floatingActionButtonPosition: Int, containerColor: Long, contentColor: Long, contentWindowInsets: WindowInsets?,
    content: (PaddingValues, Composer, Int) -> Unit, composer: Composer, changed: Int,
) = composer.call {
    val container = if (containerColor != 0L) Color(containerColor.toULong()) else MaterialTheme.colorScheme.background
    Scaffold(
        modifier ?: Modifier, topBar as (@Composable () -> Unit)? ?: {}, bottomBar as (@Composable () -> Unit)? ?: {},
        snackbarHost as (@Composable () -> Unit)? ?: {}, floatingActionButton as (@Composable () -> Unit)? ?: {},
        if (floatingActionButtonPosition != 0) FabPosition(floatingActionButtonPosition) else FabPosition.End,
        container, if (contentColor != 0L) Color(contentColor.toULong()) else contentColorFor(container),
        contentWindowInsets ?: ScaffoldDefaults.contentWindowInsets, content as @Composable (PaddingValues) -> Unit,
    )
}

/** Button; a null argument takes the default. */
fun Button(
    onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, shape: Shape?, colors: ButtonColors?,
    elevation: ButtonElevation?, border: BorderStroke?, contentPadding: PaddingValues?,
    interactionSource: MutableInteractionSource?, content: (RowScope, Composer, Int) -> Unit,
    composer: Composer, changed: Int,
) = composer.call {
    Button(
        onClick, modifier ?: Modifier, enabled, shape ?: ButtonDefaults.shape, colors ?: ButtonDefaults.buttonColors(),
        elevation ?: ButtonDefaults.buttonElevation(), border, contentPadding ?: ButtonDefaults.ContentPadding,
        interactionSource, content as @Composable RowScope.() -> Unit,
    )
}

/** LaunchedEffect(key1, block): block is a suspend CoroutineScope.() -> Unit in its compiled form. */
fun LaunchedEffect(key1: Any?, block: Function2<*, *, *>, composer: Composer) =
    composer.call { LaunchedEffect(key1, block as suspend CoroutineScope.() -> Unit) }

/** The measure policy of a Column with this arrangement, children aligned to the start. */
fun columnMeasurePolicy(verticalArrangement: Arrangement.Vertical, composer: Composer): MeasurePolicy =
    composer.call { columnMeasurePolicy(verticalArrangement, Alignment.Start) }

/** The measure policy of a Row with this arrangement and vertical alignment. */
fun rowMeasurePolicy(horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical, composer: Composer): MeasurePolicy =
    composer.call { rowMeasurePolicy(horizontalArrangement, verticalAlignment) }

/** Sets modifier (and the key hash) on the node being built; invoked as (updater, composer, 0). */
internal fun materializerOf(modifier: Modifier): (SkippableUpdater<ComposeUiNode>, Composer, Int) -> Unit =
    { updater, composer, _ -> composer.call { androidx.compose.ui.layout.materializerOf(modifier)(updater) } }
