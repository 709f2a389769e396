// Stand-in for the IGG SDK's email authentication (the maker's SDK is not served here).
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.internal.AccountStore;

public class IGGAccountEmailAuthentication {

    /**
     * UNAVAIABLE: the email belongs to an account of this game. AVALIABLE: no account has it.
     * AVALIABLE_BOUND_IN_OTHER_GAME: an account of another game has it.
     */
    public enum IGGCandidateState {
        UNAVAIABLE,
        AVALIABLE,
        AVALIABLE_BOUND_IN_OTHER_GAME
    }

    /**
     * The state of an email whose account is owner (null when no account has it).
     */
    public static IGGCandidateState candidateState(AccountStore.Account owner) {
        if (owner == null) {
            return IGGCandidateState.AVALIABLE;
        }
        return owner.gameId.equals(IGGSDK.sharedInstance().getGameId()) ? IGGCandidateState.UNAVAIABLE : IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME;
    }
}
