/*
 * Immutable status of one labelled check; the defaults describe a check not yet started.
 */
package app.bind

data class CheckSnapshot(
  val label: String,
  val state: CheckState = CheckState.Idle,
  val summary: String = "Not started yet.",
  val detail: String = "",
  val latencyMs: Long? = null,
)
