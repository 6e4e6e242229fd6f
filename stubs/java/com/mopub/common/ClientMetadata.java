// Stand-in for the MoPub SDK's device metadata: only the Do Not Track flag, which is off.
package com.mopub.common;

import android.content.Context;

/**
 * Reached by the app only as
 * ClientMetadata.getInstance(ctx).getMoPubIdentifier().getAdvertisingInfo().isDoNotTrack().
 */
public class ClientMetadata {
    private static ClientMetadata instance;

    private final MoPubIdentifier moPubIdentifier = new MoPubIdentifier();

    private ClientMetadata() {
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata();
        }
        return instance;
    }

    public MoPubIdentifier getMoPubIdentifier() {
        return moPubIdentifier;
    }

    public static class MoPubIdentifier {
        private final AdvertisingInfo advertisingInfo = new AdvertisingInfo();

        public AdvertisingInfo getAdvertisingInfo() {
            return advertisingInfo;
        }
    }

    public static class AdvertisingInfo {
        /** There is no advertising id here, and no Do Not Track setting: always false. */
        public boolean isDoNotTrack() {
            return false;
        }
    }
}
