// Stand-in for the MoPub SDK's error codes, handed to listeners when something fails to load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** Something could not be loaded (e.g. the consent dialog). */
    INTERNAL_ERROR
}
