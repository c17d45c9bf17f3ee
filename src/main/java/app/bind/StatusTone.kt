package app.bind

/**
 * The tone of a status badge: Success and Idle for the service's ACTIVE / IDLE, and one for each [CheckState] a
 * check shows, under that state's name.
 */
enum class StatusTone {
    Idle,
    Running,
    Success,
    Error,
    Skipped,
}
