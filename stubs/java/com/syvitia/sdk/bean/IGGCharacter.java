// Stand-in for the IGG SDK's character bean (the maker's SDK is not served here).
package com.syvitia.sdk.bean;

public class IGGCharacter {

    private String m_charId = "";
    private String m_charName = "";
    private String m_level = "";

    public void setCharId(String charId) {
        m_charId = charId;
    }

    public void setCharName(String charName) {
        m_charName = charName;
    }

    public void setLevel(String level) {
        m_level = level;
    }
}
