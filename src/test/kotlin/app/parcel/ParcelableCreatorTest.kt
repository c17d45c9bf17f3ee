/*
 * Writes three Parcelable kinds into a Parcel and reads them back through ParcelableCreator, whose
 * constructor argument picks the kind: 0 for ParcelImpl, 1 for ActivityResult and 2 for
 * IntentSenderRequest. It also checks that newArray builds arrays of the matching element type,
 * and that an ActivityResult without an Intent reads back with null data.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Binder
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.core.graphics.drawable.IconCompat
import androidx.versionedparcelable.ParcelImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelableCreatorTest {
    private fun roundTrip(type: Int, value: Parcelable): Any? {
        val p = Parcel.obtain()
        value.writeToParcel(p, 0)
        // Rewinds the parcel to position 0 so the creator reads from the start; the parcel is
        // recycled once the object is built.
        p.setDataPosition(0)
        return ParcelableCreator(type).createFromParcel(p).also { p.recycle() }
    }

    @Test fun threeKinds() {
        val icon = roundTrip(0, ParcelImpl(IconCompat.createWithContentUri("content://a/b")))
        // The ParcelImpl wraps an IconCompat, so the content URI has to survive inside the
        // versioned parcel.
        assertEquals("content://a/b", (icon as ParcelImpl).getVersionedParcel<IconCompat>().uri.toString())
        val result = roundTrip(1, ActivityResult(7, Intent("act"))) as ActivityResult
        assertEquals(7, result.resultCode)
        assertEquals("act", result.data!!.action)
        val sender = IntentSender(Binder())
        // The builder takes values then mask, so setFlags(1, 3) means values 1 and mask 3; the
        // read-back pair is listed as mask then values.
        val request = IntentSenderRequest.Builder(sender).setFillInIntent(Intent("fill")).setFlags(1, 3).build()
        val read = roundTrip(2, request) as IntentSenderRequest
        assertEquals(sender, read.intentSender)
        assertEquals("fill", read.fillInIntent!!.action)
        assertEquals(listOf(3, 1), listOf(read.flagsMask, read.flagsValues))
        val kinds = listOf(ParcelImpl::class.java, ActivityResult::class.java, IntentSenderRequest::class.java)
        // Each index's newArray(2) is checked only by its element class.
        kinds.forEachIndexed { t, k -> assertEquals(k, ParcelableCreator(t).newArray(2).javaClass.componentType) }
    }

    @Test fun resultWithoutIntent() {
        val result = roundTrip(1, ActivityResult(3, null)) as ActivityResult
        assertEquals(3, result.resultCode)
        assertNull(result.data)
    }
}
