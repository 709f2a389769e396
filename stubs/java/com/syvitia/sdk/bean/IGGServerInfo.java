// Stand-in for the IGG SDK's server info bean (the maker's SDK is not served here).
package com.syvitia.sdk.bean;

public class IGGServerInfo {

    private int m_serverId;

    public void setServerId(int serverId) {
        m_serverId = serverId;
    }
}
