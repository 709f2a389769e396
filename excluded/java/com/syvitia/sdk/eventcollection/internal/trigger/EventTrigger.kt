/*
 * shouldTrigger decides for each packet whether to fire, and flush resets a trigger's own state.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.EventPacket

interface EventTrigger {
    fun shouldTrigger(packet: EventPacket): Boolean
    fun flush()
}
