/*
 * Pairs whether an import was applied with a message describing the outcome.
 */
package app.bind

data class BindImportResult(
    val applied: Boolean,
    val message: String,
)
