/*
 * Builds a DeviceInfo by reading every identifier fresh on each create call: two come from the
 * optional proxy and the rest from the shared SDK instance and its application. No value is cached
 * between calls.
 */
package com.syvitia.sdk.eventcollection.internal.device

import android.content.Context
import com.syvitia.sdk.DeviceIdHelper
import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.util.DeviceUtil

class DeviceInfoFactory(val proxy: IGGEventCollectionCompatProxy?) {


    private fun getIGGID(): String? {
        return proxy?.iggid
    }

    private fun getGameId(): String? {
        return proxy?.gameId
    }

    private fun getUIID(): String? {
        return DeviceIdHelper(IGGSDK.sharedInstance().application as Context).deviceId
    }

    private fun getADID(): String? {
        return DeviceUtil.getAdvertisingId(IGGSDK.sharedInstance().application as Context)
    }

    private fun getGuestDeviceId(): String? {
        return IGGSDK.sharedInstance().deviceRegisterId.toGuestDeviceId()
    }

    /**
     * The guest device ID fills the udid slot, so the argument order must match DeviceInfo's
     * constructor.
     */
    fun create(): DeviceInfo {
        return DeviceInfo(
            getIGGID(),
            getGameId(),
            getUIID(),
            getGuestDeviceId(),
            getADID()
        )
    }
}
