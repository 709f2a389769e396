// Stand-in for the IGG SDK's real-name panel listener (the maker's SDK is not served here).
package com.syvitia.sdk.realname;

public interface IGGVerificationPanelListener {
    void onClose();
}
