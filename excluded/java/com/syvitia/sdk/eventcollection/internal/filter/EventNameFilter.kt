/*
 * Rejects packets whose event name contains a match for any configured regular expression. A
 * listed IGGID uses its own pattern list instead. accept first picks the list, then tests the
 * patterns in order and stops at the first match.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import java.util.regex.Pattern

class EventNameFilter(
    private val eventNameFilters: Array<String>?,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val currentIGGIDEventNameFilters: Array<String>?
) : EventFilter {
    override fun accept(packet: EventPacket): Boolean {
        // A listed IGGID uses its own pattern list for this packet, and a null list there accepts
        // everything.
        var eventNameFiltersUse = eventNameFilters
        IGGIDs?.run {
            for (element in IGGIDs) {
                if (TextUtils.equals(element, proxy.iggid)) {
                    eventNameFiltersUse = currentIGGIDEventNameFilters
                    break
                }
            }
        }

        // Events whose name matches any filter pattern are rejected
        eventNameFiltersUse?.run {
            // An empty array accepts every packet, the same as null.
            if (this.isNotEmpty()) {
                for (element in this) {
                    Log.i(TAG, "Pattern.matches($element,${packet.event.name})")
                    try {
                        // find looks for the pattern anywhere in the name, so the pattern "login"
                        // also rejects "user.login.done" unless it is anchored.
                        if (matches(element, packet.event.name)) {
                            Log.i(TAG, "ret:false")
                            return false
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "", e)
                    }
                }
            }
        }
        Log.i(TAG, "ret:true")
        return true
    }

    private fun matches(regex: String, data: String): Boolean {
        return Pattern.compile(regex).matcher(data).find()
    }

    companion object {
        private const val TAG = "EventNameFilter"
    }
}
