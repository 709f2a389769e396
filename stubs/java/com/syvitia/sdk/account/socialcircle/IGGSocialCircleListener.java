// Stand-in for the IGG SDK's social circle listener (the maker's SDK is not served here).
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface IGGSocialCircleListener {
    void onFindingFinished(IGGException exception, List<IGGSocialCircleSuggestion> suggestions);

    void onRegisteringFinished(IGGException exception);
}
