package com.syvitia.sdk.apprating.error

/**
 * Each code is a string made of the 3101 prefix plus a two-digit suffix.
 */
interface IGGAppRatingErrorCode {
    companion object {
        /**
         * SDK definition begin with 3101.
         */
        val APPRATING_ERROR_FOR_UNKNOW: String = "310101"
        /** The network of system is error. */
        val APPRATING_ERROR_FOR_SYSTEM_NETWORK: String = "310102"
        /** The network to access remote data is error. */
        val APPRATING_ERROR_FOR_REMOTE_DATA: String = "310103"
    }
}
