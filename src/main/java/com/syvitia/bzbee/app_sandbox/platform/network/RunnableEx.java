package com.syvitia.bzbee.app_sandbox.platform.network;

import com.syvitia.sdk.IGGSDKConstant;

/**
 * A Runnable that carries the platform it is to run for.
 */
public abstract class RunnableEx implements Runnable {

    private IGGSDKConstant.IGGLoginType m_ePlatform = IGGSDKConstant.IGGLoginType.NONE;

    public void setePlatform(IGGSDKConstant.IGGLoginType ePlatform) {
        m_ePlatform = ePlatform;
    }

    public IGGSDKConstant.IGGLoginType getePlatform() {
        return m_ePlatform;
    }
}
