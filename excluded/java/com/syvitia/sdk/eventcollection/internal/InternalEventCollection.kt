/*
 * Singleton relay for SDK-internal events that carry escalation and importance. Every push and
 * purge runs on the shared event-collection executor and goes to the hub client set by
 * setEventHub. Before setEventHub is called, those tasks do nothing and log no warning, unlike the
 * public facade.
 */
package com.syvitia.sdk.eventcollection.internal

import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.core.EventHubClient
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.IGGExcutor

class InternalEventCollection private constructor() {

    private var eventHubClient: EventHubClient? = null

    companion object {
        const val TAG = "InternalEventCollection"
        private var instance: InternalEventCollection? = null

        @Synchronized
        fun getInstance(): InternalEventCollection {
            if (instance == null) {
                instance = InternalEventCollection()
            }
            return instance!!
        }
    }

    fun push(event: IGGInternalEvent, eventEscalation: IGGEventEscalation, eventImportance: EventImportance) {

        IGGExcutor.EventCollection.instance().execute {

            // Events with an empty name are logged and dropped before the hub is consulted.
            if (TextUtils.isEmpty(event.getName())) {
                Log.e(TAG, "event name is null.")
                return@execute
            }

            eventHubClient?.push(event, eventEscalation, eventImportance)
        }
    }

    fun purgeBuffer() {
        IGGExcutor.EventCollection.instance().execute {
            eventHubClient?.purgeBuffer()
        }
    }

    /**
     * The hub can be replaced at any time. Tasks already queued read the field when they run, so
     * they use whichever hub is current then.
     */
    fun setEventHub(eventHub: EventHubClient){
        this.eventHubClient = eventHub
    }
}
