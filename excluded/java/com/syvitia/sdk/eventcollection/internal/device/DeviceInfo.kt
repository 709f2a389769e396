package com.syvitia.sdk.eventcollection.internal.device

import org.json.JSONException
import org.json.JSONObject

class DeviceInfo(var IGGID: String?, var gameId: String?, var uiid: String?, var udid: String?, var adid: String?) {

    /**
     * org.json's put with a null value adds no key, so missing IDs are left out of the object.
     */
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val j = JSONObject()
        j.put("iggid", IGGID)
        j.put("game_id", gameId)
        j.put("uiid", uiid)
        j.put("udid", udid)
        j.put("adid", adid)
        return j
    }
}
