package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

class EventLevelFilter(
    private val limitLevel: Int,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val currentIGGIDLimitLevel: Int
) : EventFilter {
    override fun accept(packet: EventPacket): Boolean {
        // Device events skip the level check and are always accepted.
        if (TextUtils.equals(packet.event.name, "sdk.device")) {
            return true
        }
        var ret: Boolean

        // If the current IGGID is listed, that ID's level mask is used for this packet instead of
        // the configured one.
        var limitLevelUse = limitLevel
        IGGIDs?.run {
            for (element in IGGIDs) {
                if (TextUtils.equals(element, proxy.iggid)) {
                    limitLevelUse = currentIGGIDLimitLevel
                    break
                }
            }
        }
        // Each packet level maps to one bit of the limit level mask
        val lv = 1.shl(packet.level - 1)
        Log.i(TAG, "limitLevelUse level:" + limitLevelUse.toString(2))
        Log.i(TAG, "packet level:" + lv.toString(2))
        // Level 3 gives 0b100, so mask 0b101 accepts it and mask 0b011 rejects it.
        ret = limitLevelUse.and(lv) == lv
        Log.i(TAG, "ret:$ret")
        return ret
    }

    companion object {
        private const val TAG = "EventLevelFilter"
    }
}
