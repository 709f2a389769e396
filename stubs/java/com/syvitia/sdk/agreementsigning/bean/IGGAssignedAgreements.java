// Stand-in for the IGG SDK's assigned agreements (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning.bean;

import java.util.ArrayList;
import java.util.List;

public class IGGAssignedAgreements {

    private final List<IGGAgreement> m_agreements;

    public IGGAssignedAgreements(List<IGGAgreement> agreements) {
        m_agreements = new ArrayList<>(agreements);
    }

    public List<IGGAgreement> getAgreements() {
        return m_agreements;
    }
}
