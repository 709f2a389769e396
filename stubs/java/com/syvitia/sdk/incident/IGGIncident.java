// Stand-in for the IGG SDK's incident report (the maker's SDK is not served here).
package com.syvitia.sdk.incident;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IGGIncident {

    private String m_gid = "";
    private String m_deviceId = "";
    private String m_deviceMode = "";
    private String m_iggId = "";
    private int m_devicePlatform;
    private String m_gameVersion = "";
    private String m_vcsVersion = "";
    private String m_summary = "";
    private Map<String, String> m_extraFields1 = new HashMap<>();
    private File m_postFile;

    public void setGid(String gid) {
        m_gid = gid;
    }

    public void setDeviceId(String deviceId) {
        m_deviceId = deviceId;
    }

    public void setDeviceMode(String deviceMode) {
        m_deviceMode = deviceMode;
    }

    public void setIggId(String iggId) {
        m_iggId = iggId;
    }

    public void setDevicePlatform(int devicePlatform) {
        m_devicePlatform = devicePlatform;
    }

    public void setGameVersion(String gameVersion) {
        m_gameVersion = gameVersion;
    }

    public void setVcsVersion(String vcsVersion) {
        m_vcsVersion = vcsVersion;
    }

    public void setSummary(String summary) {
        m_summary = summary;
    }

    /**
     * Replaces the extra fields set before.
     */
    public void setExtraFields1(Map<String, String> extraFields1) {
        m_extraFields1 = extraFields1 == null ? new HashMap<String, String>() : new HashMap<>(extraFields1);
    }

    public void setPostFile(File postFile) {
        m_postFile = postFile;
    }

    File postFile() {
        return m_postFile;
    }

    /**
     * One line for the log.
     */
    String describe() {
        return "gid=" + m_gid + " iggId=" + m_iggId + " deviceId=" + m_deviceId + " deviceMode=" + m_deviceMode
                + " platform=" + m_devicePlatform + " gameVersion=" + m_gameVersion + " vcsVersion=" + m_vcsVersion
                + " summary=" + m_summary + " extraFields1=" + m_extraFields1
                + " file=" + (m_postFile == null ? "" : m_postFile.getPath());
    }
}
