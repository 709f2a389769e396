// Stand-in for the IGG SDK's agreement status listener (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;

public interface IGGStatusRequestListener {
    void onResponse(IGGException exception, IGGAgreementSigningStatus status);
}
