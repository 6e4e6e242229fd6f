// Stand-in for the MoPub SDK's consent states (personalised ads under GDPR).
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    DNT,
    POTENTIAL_WHITELIST,
    UNKNOWN
}
