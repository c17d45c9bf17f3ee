/*
 * Stand-in for outside code under short names: e.a_2 is androidx.activity's ActivityResult and e.f
 * its IntentSenderRequest (read from a parcel through the public constructor); both hand on to
 * the real classes.
 */
package e

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

typealias a_2 = ActivityResult

/** ActivityResult taking the intent first, as its callers pass it. */
fun a_2(intent: Intent?, code: Int): a_2 = ActivityResult(code, intent)

typealias f = IntentSenderRequest
