// Stand-in for the MoPub SDK's GDPR consent manager: the consent state lives in memory only.
package com.mopub.common.privacy;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance, from MoPub.getPersonalInformationManager(). GDPR always applies, so the consent
 * screens can be used. The state starts as UNKNOWN and changes only through grantConsent() and
 * revokeConsent(); each real change is told to every subscribed listener. There is no dialog UI:
 * loading the dialog succeeds (unless a test makes it fail, as with no network) and showing it
 * returns true without changing the state.
 */
public class PersonalInfoManager {
    private static final String LOG_TAG = "PersonalInfoManager";

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<ConsentStatusChangeListener>();
    /** Set only by a test: the dialog cannot be loaded. */
    private boolean dialogLoadFails = false;

    public PersonalInfoManager() {
    }

    /** Always TRUE: the consent screens are meant to be reachable. */
    public Boolean gdprApplies() {
        return Boolean.TRUE;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return consentStatus;
    }

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void grantConsent() {
        setConsentStatus(ConsentStatus.EXPLICIT_YES);
    }

    public void revokeConsent() {
        setConsentStatus(ConsentStatus.EXPLICIT_NO);
    }

    /** Test hook: from now on loading the dialog fails (true) or succeeds again (false). */
    public void setConsentDialogLoadFailsForTest(boolean fails) {
        dialogLoadFails = fails;
    }

    /**
     * The dialog is "loaded" at once; the listener hears onConsentDialogLoaded(), or
     * onConsentDialogLoadFailed() after the test hook, before this returns.
     */
    public void loadConsentDialog(ConsentDialogListener listener) {
        if (dialogLoadFails) {
            Log.i(LOG_TAG, "loadConsentDialog: failed (test hook)");
            if (listener != null) {
                listener.onConsentDialogLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        Log.i(LOG_TAG, "loadConsentDialog: no dialog UI in this stand-in, reported as loaded");
        if (listener != null) {
            listener.onConsentDialogLoaded();
        }
    }

    /** Nothing is shown (there is no dialog UI); reports that the dialog was shown. */
    public boolean showConsentDialog() {
        Log.i(LOG_TAG, "showConsentDialog: nothing to show, consent stays " + consentStatus);
        return true;
    }

    private void setConsentStatus(ConsentStatus newStatus) {
        ConsentStatus oldStatus = consentStatus;
        if (oldStatus == newStatus) {
            return;
        }
        consentStatus = newStatus;
        boolean canCollect = newStatus == ConsentStatus.EXPLICIT_YES;
        Log.i(LOG_TAG, "consent " + oldStatus + " -> " + newStatus);
        // A copy, so a listener may subscribe another one while being told.
        for (ConsentStatusChangeListener listener : new ArrayList<ConsentStatusChangeListener>(listeners)) {
            listener.onConsentStateChange(oldStatus, newStatus, canCollect);
        }
    }
}
