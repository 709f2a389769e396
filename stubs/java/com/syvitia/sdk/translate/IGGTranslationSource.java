// Stand-in for the IGG SDK's translation source (the maker's SDK is not served here).
package com.syvitia.sdk.translate;

public class IGGTranslationSource {

    private final String m_text;

    public IGGTranslationSource(String text) {
        m_text = text;
    }

    String text() {
        return m_text == null ? "" : m_text;
    }
}
