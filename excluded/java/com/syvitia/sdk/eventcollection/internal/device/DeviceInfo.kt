/*
 * Holds five optional identifiers and converts them into a JSON object under snake_case keys.
 */
package com.syvitia.sdk.eventcollection.internal.device

import org.json.JSONException
import org.json.JSONObject

class DeviceInfo(var IGGID: String?, var gameId: String?, var uiid: String?, var udid: String?, var adid: String?) {

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        // A null value leaves its key out of the result, since put with null removes the mapping.
        json.put("iggid", IGGID)
        json.put("game_id", gameId)
        json.put("uiid", uiid)
        json.put("udid", udid)
        json.put("adid", adid)
        return json
    }
}
