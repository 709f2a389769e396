/*
 * Fires when the running count of recorded events reaches a limit, or when the cache directory
 * plus the new packet would exceed a size limit. A listed IGGID gets its own limits. The count is
 * kept in a LocalStorage profile for each client type and is loaded in init, so it survives
 * restarts. Each shouldTrigger call adds the packet's count and saves it, and flush resets the
 * count to zero.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.util.LocalStorage
import java.io.File

class VolumeTrigger(
    val context: Context,
    type: EventHubClientType,
    val cacheDir: String,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val maxRecordCount: Int,
    val maxCacheSize: Int,
    val currentIGGIDMaxRecordCount: Int,
    val currentIGGIDMaxCacheSize: Int
) : EventTrigger {
    private val volumeProfile: LocalStorage
    private var recordCount: Int
    private var currentMaxRecordCount: Int
    private var currentMaxCacheSize: Int
    override fun shouldTrigger(packet: EventPacket): Boolean {
        var ret = false
        // The general limits hold unless the current IGGID is listed.
        currentMaxRecordCount = maxRecordCount
        currentMaxCacheSize = maxCacheSize
        IGGIDs?.run {
            for (element in IGGIDs) {
                if (TextUtils.equals(element, proxy.iggid)) {
                    currentMaxRecordCount = currentIGGIDMaxRecordCount
                    currentMaxCacheSize = currentIGGIDMaxCacheSize
                    break
                }
            }
        }
        // The count grows even for the packet that fires the trigger, and only flush brings it
        // back to zero.
        recordCount += packet.count
        volumeProfile.writeInt(RECORD_COUNT_KEY, recordCount)
        Log.i(TAG, "cache:$cacheDir")
        Log.i(TAG, "maxRecordCountUse:$currentMaxRecordCount")
        // Example: with a limit of 100 and 98 already recorded, a packet with count 2 reaches 100
        // and fires. The size is checked only when the count is still below its limit.
        if (recordCount >= currentMaxRecordCount || isCacheSizeExceeded(packet)) {
            ret = true
        }
        Log.i(TAG, "recordCount:$recordCount")
        return ret
    }

    override fun flush() {
        recordCount = 0
        volumeProfile.writeInt(RECORD_COUNT_KEY, recordCount)
    }

    // The cache size limit is given in megabytes
    private fun isCacheSizeExceeded(packet: EventPacket): Boolean {
        val newLength = packet.length
        var fileSize: Long = 0
        val file = File(cacheDir)
        // A missing path or a plain file counts as zero bytes. Only the direct entries are summed,
        // not the contents of subfolders.
        if (file.exists() && file.isDirectory) {
            val files = file.listFiles()
            if (null != files) {
                for (termFile in files) {
                    Log.i(TAG, "cache length." + termFile.length())
                    fileSize += termFile.length()
                }
            }
        }
        Log.i(TAG, "fileSize:$fileSize")
        // Example: a 2 MB limit is 2097152 bytes, so 2097000 cached bytes plus a 200-byte packet
        // fires.
        return fileSize + newLength > currentMaxCacheSize * 1024 * 1024
    }

    companion object {
        private const val TAG = "VolumeTrigger"
        private const val RECORD_COUNT_KEY = "record_count"
    }

    init {
        currentMaxRecordCount = maxRecordCount
        currentMaxCacheSize = maxCacheSize
        volumeProfile =
            LocalStorage(context, "event_collection_volume_" + type.value + ".profile")
        recordCount = volumeProfile.readInt(RECORD_COUNT_KEY)
    }
}
