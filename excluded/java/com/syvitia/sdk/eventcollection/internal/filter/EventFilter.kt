/*
 * Contract for a per-packet check; true means the packet passes.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.EventPacket

interface EventFilter {
    fun accept(packet: EventPacket): Boolean
}
