package app.bind

/**
 * The state of one runtime check (core process, QQ gateway, local health).
 */
enum class CheckState {
    Idle,
    Running,
    Success,
    Error,
    Skipped,
}
