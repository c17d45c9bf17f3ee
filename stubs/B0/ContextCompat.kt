package B0

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/* Stand-in: the compiled short name of androidx.core's ContextCompat (package B0). */
object a_2 {
    fun b(context: Context, intent: Intent) = ContextCompat.startForegroundService(context, intent)
}
