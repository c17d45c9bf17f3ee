/*
 * Serves as one Parcelable.Creator for three types, chosen by the type number given at
 * construction. createFromParcel and newArray branch on that same number, so the way a creator
 * reads a parcel and the element type of its arrays stay paired.
 */
package app.parcel

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.versionedparcelable.ParcelImpl

/**
 * One creator builds three types by number: 0 gives ParcelImpl, 1 gives ActivityResult, and any
 * other value gives IntentSenderRequest.
 */
class ParcelableCreator(val type: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any? {
        when(type) {
            0 -> return ParcelImpl.CREATOR.createFromParcel(parcel)
            1 -> {
                // For type 1 the parcel must hold the result code first, then an int flag, then
                // the Intent only when that flag is non-zero. Reading in another order misaligns
                // every later field.
                val r = parcel.readInt()
                var i: Intent? = null
                if (parcel.readInt() != 0) {
                    i = Intent.CREATOR.createFromParcel(parcel)
                }
                return ActivityResult(r, i)
            }
            else -> return IntentSenderRequest.CREATOR.createFromParcel(parcel)
        }
    }

    override fun newArray(size: Int): Array<out Any?> {
        when (type) {
            0 -> return arrayOfNulls<ParcelImpl>(size)
            1 -> return arrayOfNulls<ActivityResult>(size)
            else -> return arrayOfNulls<IntentSenderRequest>(size)
        }
    }
}
