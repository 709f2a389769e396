/*
 * Fires only for packets whose event name is exactly "sdk.device". It keeps no state, so its flush
 * has nothing to reset.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket

class DeviceEventTrigger : EventTrigger {
    override fun shouldTrigger(packet: EventPacket): Boolean {
        Log.i(TAG, "event.name:${packet.event.name}")
        return TextUtils.equals(packet.event.name, "sdk.device")
    }

    override fun flush() {}

    companion object {
        private const val TAG = "DeviceEventTrigger"
    }
}
