/*
 * Describes a bind's source, summary, notice, import time and whether config exists.
 */
package app.bind

data class BindStatus(
    val sourceLabel: String,
    val summary: String,
    val notice: String,
    val importedAtEpochMs: Long?,
    val hasBoundConfig: Boolean,
)
