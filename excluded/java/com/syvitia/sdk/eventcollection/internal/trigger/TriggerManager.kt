/*
 * Combines the registered triggers into one decision and passes flush on to all of them in the
 * order they were added.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.EventPacket

class TriggerManager {
    private val triggers: MutableList<EventTrigger> = ArrayList()
    fun add(trigger: EventTrigger) {
        triggers.add(trigger)
    }

    fun remove(trigger: EventTrigger) {
        triggers.remove(trigger)
    }

    // Every trigger is consulted; any one firing is enough
    fun shouldTrigger(packet: EventPacket): Boolean {
        var ret = false
        for (trigger in triggers) {
            // shouldTrigger is called before ret is checked, so every trigger sees each packet
            // even after one has fired. An empty list returns false.
            if (trigger.shouldTrigger(packet) || ret) {
                ret = true
            }
        }
        return ret
    }

    fun flush() {
        for (trigger in triggers) {
            trigger.flush()
        }
    }
}
