// Stand-in for the IGG SDK's agreement signing listener (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.error.IGGException;

public interface IGGSigningListener {
    void onSigned(IGGException exception);
}
