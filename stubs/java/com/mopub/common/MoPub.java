// Stand-in for the MoPub SDK's entry point: hands out the one in-memory consent manager.
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    private MoPub() {
    }

    /**
     * Never null, so the app's consent screens (Activity_GDPR, Activity_Settings_GDPR) can be used.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
