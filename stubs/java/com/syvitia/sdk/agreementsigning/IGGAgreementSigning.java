// Stand-in for the IGG SDK's agreement signing (the maker's SDK is not served here).
package com.syvitia.sdk.agreementsigning;

import android.net.Uri;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.AccountStore;
import com.syvitia.sdk.internal.MainThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Three agreements are assigned to every account (types 1, 2 and 3); the types an account signed
 * are kept on its local account.
 */
public class IGGAgreementSigning {

    public void requestStatus(final IGGStatusRequestListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account account = store.current();
        IGGAgreementSigningStatus status = null;
        if (account != null) {
            List<IGGAgreement> unsigned = new ArrayList<>();
            synchronized (store) {
                for (IGGAgreement agreement : assigned()) {
                    if (!account.signedAgreements.contains(agreement.getType())) {
                        unsigned.add(agreement);
                    }
                }
            }
            status = new IGGAgreementSigningStatus(unsigned);
        }
        final IGGAgreementSigningStatus result = status;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onResponse(IGGException.exception("120301", "3000"), null);
                } else {
                    listener.onResponse(IGGException.noneException(), result);
                }
            }
        });
    }

    public void sign(IGGAgreementSigningFile file, final IGGSigningListener listener) {
        AccountStore store = AccountStore.get();
        AccountStore.Account account = store.current();
        final String code;
        final String underlyingCode;
        if (account == null) {
            code = "120302";
            underlyingCode = "3000";
        } else if (file == null) {
            code = "120302";
            underlyingCode = "400";
        } else {
            code = "";
            underlyingCode = "";
            synchronized (store) {
                for (IGGAgreement agreement : file.getAgreements()) {
                    account.signedAgreements.add(agreement.getType());
                }
            }
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onSigned(code.isEmpty() ? IGGException.noneException() : IGGException.exception(code, underlyingCode));
            }
        });
    }

    public void requestAssignedAgreements(final IGGAssignedAgreementsRequestListener listener) {
        final IGGAssignedAgreements result = AccountStore.get().current() == null ? null : new IGGAssignedAgreements(assigned());
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onResponse(IGGException.exception("120303", "3000"), null);
                } else {
                    listener.onResponse(IGGException.noneException(), result);
                }
            }
        });
    }

    private static List<IGGAgreement> assigned() {
        List<IGGAgreement> agreements = new ArrayList<>();
        agreements.add(new IGGAgreement(1, url("terms-of-service"), "Terms of Service"));
        agreements.add(new IGGAgreement(2, url("privacy-policy"), "Privacy Policy"));
        agreements.add(new IGGAgreement(3, url("other"), "Other Agreement"));
        return agreements;
    }

    private static String url(String name) {
        return IGGURLBundle.base() + "/agreements/" + name + "?game_id=" + Uri.encode(IGGSDK.sharedInstance().getGameId());
    }
}
