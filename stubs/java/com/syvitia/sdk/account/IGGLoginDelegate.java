// Stand-in for the IGG SDK's login delegate (the maker's SDK is not served here).
package com.syvitia.sdk.account;

public interface IGGLoginDelegate {

    void onSessionExpired(IGGSession expiredSession);
}
