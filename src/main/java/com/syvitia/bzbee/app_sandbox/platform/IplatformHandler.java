/*
 * Contract for platform handlers: start a login, optionally forcing the login UI, start a bind,
 * and receive forwarded activity results.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.content.Intent;

 public interface IplatformHandler {
    public enum PlatformType{
        GUEST,
        FACEBOOK,
        GOOGLE,
        EMAIL
    }

    public enum OperateType{
        LOGIN,
        BIND
    }

    public boolean startLogin(boolean bForceShowLoginUI);

    public boolean startBind();

    public boolean onActivityResultToHandler(int requestCode, int resultCode, Intent intentData);

}
