package u1

/* Stand-in: a compiled short name of Kotlin's text functions (package u1). */
object n_2 {
    fun k0(text: CharSequence): Boolean = text.isBlank()
}
