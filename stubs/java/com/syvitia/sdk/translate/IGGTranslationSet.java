// Stand-in for the IGG SDK's set of translations (the maker's SDK is not served here).
package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant.IGGTranslationType;

import java.util.ArrayList;
import java.util.List;

public class IGGTranslationSet {

    private final IGGTranslationType m_type;
    private final List<IGGTranslation> m_translations;

    IGGTranslationSet(IGGTranslationType type, List<IGGTranslation> translations) {
        m_type = type;
        m_translations = new ArrayList<>(translations);
    }

    public IGGTranslationType getType() {
        return m_type;
    }

    /**
     * The translation at that index, or null.
     */
    public IGGTranslation getByIndex(int index) {
        return index >= 0 && index < m_translations.size() ? m_translations.get(index) : null;
    }
}
