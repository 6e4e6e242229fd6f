// Stand-in for the MoPub SDK's callback telling whether the consent dialog could be loaded.
package com.mopub.common.privacy;

import android.support.annotation.NonNull;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(@NonNull MoPubErrorCode errorCode);
}
