// Stand-in for the IGG SDK's assigned agreements listener (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;

public interface IGGAssignedAgreementsRequestListener {
    void onResponse(IGGException exception, IGGAssignedAgreements assignedAgreements);
}
