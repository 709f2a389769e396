// Stand-in for the IGG SDK's URL bundle (the maker's SDK is not served here).
package com.syvitia.sdk;

import android.net.Uri;

import com.syvitia.sdk.account.IGGSession;

/**
 * The support pages of the game, on the base that the system property igg.url.base sets, for the
 * game id and the IGG id of the current session.
 */
public class IGGURLBundle {

    private static final IGGURLBundle s_instance = new IGGURLBundle();

    public static IGGURLBundle sharedInstance() {
        return s_instance;
    }

    public String serviceURL() {
        return url("/support/service");
    }

    public String paymentLivechatURL() {
        return url("/support/payment-livechat");
    }

    public String livechatURL() {
        return url("/support/livechat");
    }

    public String forumURL() {
        return url("/forum");
    }

    /**
     * The base of the stand-in's pages: the system property igg.url.base, else this machine.
     */
    public static String base() {
        String base = System.getProperty("igg.url.base", "http://localhost:8080");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static String url(String path) {
        return base() + path + "?game_id=" + Uri.encode(IGGSDK.sharedInstance().getGameId())
                + "&igg_id=" + Uri.encode(IGGSession.currentSession.getIGGId());
    }
}
