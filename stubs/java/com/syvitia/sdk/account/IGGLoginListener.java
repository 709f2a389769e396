// Stand-in for the IGG SDK's login listener (the maker's SDK is not served here).
package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

public interface IGGLoginListener {

    void onLoginFinished(IGGException exception, IGGSession session);
}
