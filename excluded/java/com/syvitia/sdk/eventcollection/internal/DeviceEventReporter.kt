/*
 * Builds a JSON description of the platform, SDK version, app and device, and reports it as the
 * internal "sdk.device" event at LEVEL_2 with CRUCIAL importance. sendByCondition sends only on
 * the first run, after more than 24 hours since the last send, or when the fingerprint changes.
 * The fingerprint is an MD5 of the JSON plus OAID, GAID and guest device ID. Game ID and IGG ID
 * changes send unconditionally. Every send stores the fingerprint and timestamp in local storage,
 * and shouldSend compares against them on the next call.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.DeviceIdHelper
import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.MD5
import com.syvitia.util.VersionUtil

import org.json.JSONObject

class DeviceEventReporter private constructor(val context: Context) {

    /**
     * The storage uses the SDK's application context, not the constructor's context.
     */
    private val localStorage = LocalStorage(IGGSDK.sharedInstance().application as Context, "device_event_info.profile")

    companion object {
        private const val TAG = "IGGDeviceEvent"
        private val infoMd5Key = "device_event_info_md5"
        private const val notFirstSendKey = "is_not_first_send_device_info"
        private const val lastSendTimestampKey = "device_event_last_send_timestamp"

        const val sdkDeviceEventName = "sdk.device"

        private var instance: DeviceEventReporter? = null

        // The first caller's context is kept, and contexts passed later are ignored.
        @Synchronized
        fun sharedInstance(context: Context): DeviceEventReporter {
            if (instance == null) {
                instance = DeviceEventReporter(context)
            }
            return instance!!
        }
    }

    fun sendByCondition() {
        Log.i(TAG, "sendByCondition")

        val deviceInfoJson = buildDeviceInfo()
        if (shouldSend(deviceInfoJson)) {
            sendDeviceInfo(deviceInfoJson)
        }
    }

    /**
     * Neither ID argument is read, and the payload is the same as in sendByCondition.
     */
    fun onGameIdChanged(oldGameId: String?, newGameId: String) {
        sendDeviceInfo(buildDeviceInfo())
    }

    fun onIggIdChanged(oldIggId: String?, newIggId: String) {
        sendDeviceInfo(buildDeviceInfo())
    }

    private fun buildDeviceInfo(): JSONObject{

        val json = JSONObject()
        json.put("platform", "Android")
        json.put("sdk", VersionUtil.getIGGSDKVersion())

        val appInfoJson = JSONObject()
        val apkId = DeviceUtil.getAppPackageName(context)
        appInfoJson.put("id", apkId)
        // store_id repeats the package name.
        appInfoJson.put("store_id", apkId)
        appInfoJson.put("version", DeviceUtil.getAppVersionName(context))
        json.put("app", appInfoJson)

        val deviceJson = JSONObject()
        deviceJson.put("model", Build.MODEL)
        deviceJson.put("brand", Build.BRAND)
        // This is the integer API level, for example 30, not a version name.
        deviceJson.put("os", Build.VERSION.SDK_INT)
        json.put("device", deviceJson)

        return json
    }

    private fun shouldSend(json: JSONObject): Boolean {

        val isNotFirstSend = localStorage.readBoolean(notFirstSendKey)
        // On the first call the flag is written as true and the method returns true. The time and
        // fingerprint checks are skipped.
        if (!isNotFirstSend) {
            localStorage.writeBoolean(notFirstSendKey, true)
            return !isNotFirstSend
        }

        val lastSendTimestamp = localStorage.readLong(lastSendTimestampKey)
        val currentTimestamp = System.currentTimeMillis()
        // For example, with a last send at 1,000,000 ms and a current time of 87,400,001 ms, the
        // difference is 86,400,001. That exceeds 86,400,000, so the report is sent.
        if ((currentTimestamp - lastSendTimestamp) > 24 * 60 * 60 * 1000L) {
            return true
        }

        val currentInfoMd5 = computeInfoMd5(json)
        val lastSendInfoMd5 = localStorage.readString(infoMd5Key)
        // Within 24 hours, a send happens only if the fingerprint differs from the stored one.
        return !TextUtils.equals(currentInfoMd5, lastSendInfoMd5)
    }

    private fun computeInfoMd5(json: JSONObject): String {
        val oaid = DeviceIdHelper(context).getOaid()
        val gaid = DeviceUtil.getAdvertisingId(context)
        val guestDeviceId = IGGSDK.sharedInstance().deviceRegisterId.toGuestDeviceId()
        // The IDs are appended after the JSON text, so a change in any ID alters the hash even
        // when the device JSON is identical.
        return MD5().getMD5ofStr("${json}$oaid$gaid$guestDeviceId")
    }

    private fun sendDeviceInfo(json: JSONObject){

        Log.i(TAG, "send $sdkDeviceEventName")
        // The fingerprint and timestamp are stored before the push is queued. They are recorded
        // even if InternalEventCollection has no hub and the event goes nowhere.
        localStorage.writeString(infoMd5Key, computeInfoMd5(json))
        localStorage.writeLong(lastSendTimestampKey, System.currentTimeMillis())
        InternalEventCollection.getInstance().push(IGGInternalEvent(sdkDeviceEventName, json), IGGEventEscalation.LEVEL_2, EventImportance.CRUCIAL)
    }
}
