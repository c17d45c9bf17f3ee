@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(InternalComposeApi::class)

package z

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.node.ComposeUiNode
import kotlinx.coroutines.CoroutineScope

/*
 * Stand-in: the compiled-Compose short names of the Compose runtime's Composer (package z), bridged to
 * androidx.compose.runtime. Only the members that app/ui calls.
 */

typealias o_2 = Composer

/** Applier, for the `composer.a is d_2` check that precedes a node. */
typealias d_2 = Applier<*>

/** The updater handed to a node's modifier materializer. */
internal typealias u0_2 = SkippableUpdater<ComposeUiNode>

/** Composer.Empty, the value rememberedValue gives for an empty slot. */
object l_2 {
    @JvmField
    val a: Any = Composer.Empty
}

object p_2 {
    /** LaunchedEffect(key1, block): block is a suspend CoroutineScope.() -> Unit in its compiled form. */
    fun e(key1: Any?, block: Function2<*, *, *>, composer: Composer) =
        composer.call { LaunchedEffect(key1, block as suspend CoroutineScope.() -> Unit) }

    /** Fails on an applier that is not a Compose one. */
    fun C() = invalidApplier()

    /** Updater.set: applies value to the node through setter when it differs from the remembered one. */
    internal fun <V> L(value: V, setter: ComposeUiNode.(V) -> Unit, composer: Composer) =
        Updater<ComposeUiNode>(composer).set(value, setter)
}

/** Runs ordinary Compose source on an explicit composer (a composable lambda is a (Composer, Int) -> T). */
internal fun <T> Composer.call(content: @Composable () -> T): T = (content as (Composer, Int) -> T)(this, 0)

fun Composer.y(): Boolean = skipping

fun Composer.M() = skipToGroupEnd()

fun Composer.f(value: Any?): Boolean = changed(value)

fun <T> Composer.l(local: CompositionLocal<T>): T = consume(local)

fun Composer.R(key: Int) = startReplaceableGroup(key)

/** r(true) ends a node, r(false) a replaceable group. */
fun Composer.r(node: Boolean) = if (node) endNode() else endReplaceableGroup()

fun Composer.H(): Any? = rememberedValue()

fun Composer.c0(value: Any?) = updateRememberedValue(value)

val Composer.P: Int get() = compoundKeyHash

fun Composer.o(): CompositionLocalMap = currentCompositionLocalMap

val Composer.a: Applier<*> get() = applier

fun Composer.T() = startReusableNode()

val Composer.O: Boolean get() = inserting

fun <T> Composer.n(factory: () -> T) = createNode(factory)

fun Composer.f0() = useNode()
