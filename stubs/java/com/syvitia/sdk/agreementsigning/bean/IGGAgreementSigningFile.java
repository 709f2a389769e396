// Stand-in for the IGG SDK's file of agreements to sign (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning.bean;

import java.util.ArrayList;
import java.util.List;

public class IGGAgreementSigningFile {

    private final String m_localizedTitle;
    private final String m_localizedCaption;
    private final String m_localizedAction;
    private final List<IGGAgreement> m_agreements;

    public IGGAgreementSigningFile(String localizedTitle, String localizedCaption, String localizedAction, List<IGGAgreement> agreements) {
        m_localizedTitle = localizedTitle;
        m_localizedCaption = localizedCaption;
        m_localizedAction = localizedAction;
        m_agreements = new ArrayList<>(agreements);
    }

    public String getLocalizedTitle() {
        return m_localizedTitle;
    }

    public String getLocalizedCaption() {
        return m_localizedCaption;
    }

    public String getLocalizedAction() {
        return m_localizedAction;
    }

    public List<IGGAgreement> getAgreements() {
        return m_agreements;
    }
}
