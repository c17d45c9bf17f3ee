/*
 * Function with no arguments that always returns null.
 */
package app.nestedscroll

object NullSupplier : Function0<Nothing?> {
    override fun invoke(): Nothing? = null
}
