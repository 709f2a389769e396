package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * Time is fixed at construction; changing name or value later leaves it unchanged.
 */
open class RawEvent(var name: String, var value: JSONObject) {
    // Moment the event was created, in milliseconds
    val time = System.currentTimeMillis()
}
