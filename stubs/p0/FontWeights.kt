package p0

import androidx.compose.ui.text.font.FontWeight

/* Stand-in: the compiled-Compose short name of androidx.compose.ui.text's FontWeight companion (package p0). */
object k_2 {
    @JvmField
    val m: FontWeight = FontWeight.SemiBold
}
