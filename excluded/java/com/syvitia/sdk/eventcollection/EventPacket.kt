/*
 * Turns one raw event into a JSON string with four keys: "version", "event", "context" and "app".
 * The event part holds the event's name, level, time, IP and value. The device context serializes
 * itself, and the app part holds the game version name. Subclasses supply the length and count.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.device.DeviceInfo

import java.math.BigDecimal

import org.json.JSONObject

abstract class EventPacket(val context: DeviceInfo,
                           val event: RawEvent,
                           val ip: String?,
                           val level: Int,
                           val gameVersionName: String?) {

    abstract fun getLength(): Int

    abstract fun getCount(): Int

    fun stringify(): String {

        val json = JSONObject()
        // The top-level "version" is always the collection's VERSION constant, "v1".
        json.put("version", IGGEventCollection.VERSION)
        json.put("event", buildEventJson())
        json.put("context", context.toJsonObject())
        json.put("app", buildAppJson())
        return json.toString()
    }

    private fun buildAppJson(): JSONObject {
        val appJson = JSONObject()
        // When gameVersionName is null, Android's JSONObject.put removes the key, so "app" becomes
        // an empty object.
        appJson.put("version", gameVersionName)
        return appJson
    }

    private fun buildEventJson(): JSONObject {
        val eventJson = JSONObject()
        eventJson.put("name", event.getName())
        eventJson.put("level", level)
        // Milliseconds to seconds with three decimal places.
        eventJson.put("time", BigDecimal((event.getTime()/1000.00).toString()).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString())
        // A null ip is handled the same way, so the "ip" key is simply absent.
        eventJson.put("ip", ip)
        eventJson.put("value", event.getValue())
        return eventJson
    }

}
