// Stand-in for the IGG SDK's login scenes (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline.loginscene;

public class IGGAccountLoginScene {

    public IGGGuestLoginScene getGuestLoginScene() {
        return new IGGGuestLoginScene();
    }

    public IGGThirdPartyAccountLoginScene getThirdPartyAccountLoginScene() {
        return new IGGThirdPartyAccountLoginScene();
    }

    public IGGEmailLoginScene getEmailLoginScene() {
        return new IGGEmailLoginScene();
    }
}
