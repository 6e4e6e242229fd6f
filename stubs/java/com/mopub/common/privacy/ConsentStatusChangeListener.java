// Stand-in for the MoPub SDK's callback for a change of the consent state.
package com.mopub.common.privacy;

import android.support.annotation.NonNull;

public interface ConsentStatusChangeListener {
    void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus,
                              @NonNull ConsentStatus newConsentStatus,
                              boolean canCollectPersonalInformation);
}
