// Stand-in for the IGG SDK's bind scenes (the maker's SDK is not served here).
package com.syvitia.sdk.accountmanagementguideline.bindscene;

public class IGGAccountBindScene {

    public IGGThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
        return new IGGThirdPartyAccountBindingScene();
    }

    public IGGEmailBindingScene getEmailBindingScene() {
        return new IGGEmailBindingScene();
    }
}
