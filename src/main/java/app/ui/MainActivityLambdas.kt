package app.ui

/**
 * The content lambdas the activity's layout hands to Surface, Scaffold and the bind card's buttons.
 */
object MainActivityLambdas {
    @JvmField
    val mainContent = screenContent

    @JvmField
    val scaffoldContent = ActionButtonLambda.PADDING_CONTENT

    @JvmField
    val restartButtonContent = ActionButtonLambda.APPLY_BUTTON

    @JvmField
    val clearButtonContent = ActionButtonLambda.CLEAR_BIND_BUTTON
}
