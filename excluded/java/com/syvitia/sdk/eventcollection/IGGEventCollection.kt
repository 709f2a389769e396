/*
 * This is the public singleton entry point for game events. initialize passes the game and SDK
 * stream services and the optional proxy to EventCollectionFactory, then caches the factory's hub
 * client. push and purgeBuffer run their work on the shared event-collection executor, so callers
 * never block. Calls must be made in order: a push before initialize is dropped with a warning.
 */
package com.syvitia.sdk.eventcollection

import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.InternalEventCollection
import com.syvitia.sdk.eventcollection.internal.core.EventCollectionFactory
import com.syvitia.sdk.eventcollection.internal.core.EventHubClient
import com.syvitia.util.IGGExcutor

class IGGEventCollection private constructor() {

    /**
     * The client is assigned only by initialize and read inside executor tasks.
     */
    private var eventHubClient: EventHubClient? = null

    companion object {
        const val TAG = "IGGEventCollection"
        const val VERSION = "v1"
        private var instance: IGGEventCollection? = null

        /**
         * Synchronization ensures that concurrent first calls create only one instance.
         */
        @Synchronized
        fun sharedInstance(): IGGEventCollection {
            if (instance == null) {
                instance = IGGEventCollection()
            }
            return instance!!
        }
    }

    fun initialize(gameStreamService: IStreamService,
                   sdkStreamService: IStreamService,
                   proxy: IGGEventCollectionCompatProxy?){
        Log.d(TAG, "IGGEventCollection initialize")
        EventCollectionFactory.getInstance().initialize(gameStreamService, sdkStreamService, proxy)
        // The client is fetched only after the factory is initialized, because the factory builds
        // it from the services passed in.
        eventHubClient = EventCollectionFactory.getInstance().getEventHubClient()
    }

    fun generateConfig(): AWSKinesisStreamConfig{
        return EventCollectionFactory.getInstance().generateConfig()
    }

    /**
     * This clears both buffers. The public hub is purged here, and InternalEventCollection queues
     * its own purge on the same executor.
     */
    fun purgeBuffer(){
        IGGExcutor.EventCollection.instance().execute {
            if (eventHubClient != null){
                eventHubClient?.purgeBuffer()
            }
        }
        InternalEventCollection.getInstance().purgeBuffer()
    }

    fun push(event: IGGEvent, eventEscalation: IGGEventEscalation) {

        IGGExcutor.EventCollection.instance().execute {

            // A null or empty name is rejected before the init check, so it is logged as an error
            // even before initialize.
            if (TextUtils.isEmpty(event.getName())) {
                Log.e(TAG, "event name is null.")
                return@execute
            }

            if(eventHubClient == null){
                Log.w(TAG, "EventCollection has not inited")
                return@execute
            }

            eventHubClient?.push(event, eventEscalation)
        }
    }
}
