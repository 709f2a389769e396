package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGSDK
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * The IGG ID comes from the current session and the game ID from the SDK singleton; either value
 * may be null.
 */
class DefaultEventCollectionProxy : IGGEventCollectionCompatProxy {
    override fun getIGGID(): String? {
        return IGGSession.currentSession.iggId
    }

    override fun getGameId(): String? {
        return IGGSDK.sharedInstance().gameId
    }
}
