// Stand-in for the IGG SDK's game delegate (the maker's SDK is not served here).
package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

import java.util.Map;

public interface IGGGameDelegate {

    IGGCharacter getCharacter();

    IGGServerInfo getServerInfo();

    Map<String, String> getCustomInfo();
}
