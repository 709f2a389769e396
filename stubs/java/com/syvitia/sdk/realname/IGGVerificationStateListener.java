// Stand-in for the IGG SDK's real-name state listener (the maker's SDK is not served here).
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

public interface IGGVerificationStateListener {
    void onResult(IGGException exception, IGGRealNameVerificationResult result);
}
