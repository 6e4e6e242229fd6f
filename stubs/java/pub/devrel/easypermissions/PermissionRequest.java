// Stand-in for EasyPermissions' permission request: the activity, request code, permissions and rationale dialog texts.
package pub.devrel.easypermissions;

import android.app.Activity;

public final class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] perms;
    final String rationale;
    final int positiveButtonText;
    final int negativeButtonText;
    final int theme;

    private PermissionRequest(Builder b) {
        activity = b.activity;
        requestCode = b.requestCode;
        perms = b.perms.clone();
        rationale = b.rationale;
        positiveButtonText = b.positiveButtonText;
        negativeButtonText = b.negativeButtonText;
        theme = b.theme;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] perms;
        private String rationale;
        private int positiveButtonText = android.R.string.ok;
        private int negativeButtonText = android.R.string.cancel;
        private int theme = 0;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /** The explanation shown before asking again, from a string resource. */
        public Builder setRationale(int resId) {
            rationale = activity.getString(resId);
            return this;
        }

        /** The explanation as text (used by the EffortlessPermissions stand-in). */
        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            positiveButtonText = resId;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            negativeButtonText = resId;
            return this;
        }

        /** Dialog theme for the rationale; 0 is the activity's default. */
        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
