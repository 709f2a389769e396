/*
 * Fires once more than the configured number of minutes has passed since the last recorded flush,
 * using a per-IGGID interval when the current ID is listed. The last flush time is stored in a
 * LocalStorage profile named after the client type, so it outlives this object and each client
 * type keeps its own clock. flush must be called to restart the interval.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.util.LocalStorage

class FlushingCycleTrigger(
    val context: Context,
    type: EventHubClientType,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val sendInternal: Int,
    val currentIGGIDSendInternal: Int
) : EventTrigger {
    /**
     * Each packet starts from the general interval, and takes the per-IGGID one while the current
     * IGGID is listed.
     */
    private var currentSendInternal: Int = sendInternal
    private val flushingCycleProfile: LocalStorage
    override fun shouldTrigger(packet: EventPacket): Boolean {
        currentSendInternal = sendInternal
        IGGIDs?.run {
            for (element in IGGIDs) {
                if (TextUtils.equals(element, proxy.iggid)) {
                    currentSendInternal = currentIGGIDSendInternal
                    break
                }
            }
        }

        // The send interval is given in minutes
        val lastTimestamp = flushingCycleProfile.readLong(LAST_FLUSH_TIMESTAMP_KEY)
        val now = System.currentTimeMillis()
        // Example: an interval of 5 gives 300000 ms, so a packet 300001 ms after the last flush
        // fires and one at exactly 300000 ms does not.
        val result = now - lastTimestamp > currentSendInternal * 60 * 1000
        Log.i(TAG, "$result=$now-$lastTimestamp>${currentSendInternal * 60 * 1000}")
        return result
    }

    override fun flush() {
        val now = System.currentTimeMillis()
        // Until this runs, the elapsed time keeps growing, so shouldTrigger keeps returning true.
        flushingCycleProfile.writeLong(LAST_FLUSH_TIMESTAMP_KEY, now)
    }

    companion object {
        private const val TAG = "FlushingCycleTrigger"
        private const val LAST_FLUSH_TIMESTAMP_KEY = "last_flush_timestamp"
    }

    init {
        flushingCycleProfile =
            LocalStorage(
                context,
                "event_collection_flushing_cycle_" + type.value + ".profile"
            )
    }
}
