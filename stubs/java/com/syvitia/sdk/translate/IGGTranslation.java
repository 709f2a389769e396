// Stand-in for the IGG SDK's translation (the maker's SDK is not served here).
package com.syvitia.sdk.translate;

public class IGGTranslation {

    private final String m_text;
    private final String m_sourceLanguage;

    IGGTranslation(String text, String sourceLanguage) {
        m_text = text;
        m_sourceLanguage = sourceLanguage;
    }

    public String getText() {
        return m_text;
    }

    public String getSourceLanguage() {
        return m_sourceLanguage;
    }
}
