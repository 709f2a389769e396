// Stand-in for the IGG SDK's agreement signing status (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The agreements that the account has not signed yet. Value 1: all signed; 2: some to sign.
 */
public class IGGAgreementSigningStatus {

    private final List<IGGAgreement> m_unsigned;

    public IGGAgreementSigningStatus(List<IGGAgreement> unsigned) {
        m_unsigned = new ArrayList<>(unsigned);
    }

    public int getIGGAgreementSigningStatusValue() {
        return m_unsigned.isEmpty() ? 1 : 2;
    }

    /**
     * The unsigned agreements of the given types, in the order of the types, or null when none is
     * left to sign.
     */
    public IGGAgreementSigningFile prepareFileToBeSigned(List<Integer> types) {
        List<IGGAgreement> agreements = new ArrayList<>();
        if (types != null) {
            for (Integer type : types) {
                for (IGGAgreement agreement : m_unsigned) {
                    if (type != null && agreement.getType() == type && !agreements.contains(agreement)) {
                        agreements.add(agreement);
                    }
                }
            }
        }
        if (agreements.isEmpty()) {
            return null;
        }
        return new IGGAgreementSigningFile("Agreement update", "Please read and accept the following agreements to continue.", "Accept", agreements);
    }
}
