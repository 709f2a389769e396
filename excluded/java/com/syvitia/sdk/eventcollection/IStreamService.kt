package com.syvitia.sdk.eventcollection

/**
 * This is the sink contract for event packets: write, flush, and discard buffered packets.
 */
interface IStreamService {
    fun write(eventPacket: EventPacket)
    fun flush()
    fun purgeBuffer()
}
