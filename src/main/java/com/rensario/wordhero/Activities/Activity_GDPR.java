package com.rensario.wordhero.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.rensario.wordhero.R;

public class Activity_GDPR extends Activity_Local_BaseClass{

    @Override
    protected String getLOGTAG() {
        return this.getClass().getSimpleName();
    }

    /**
     * Persistent counter for the consent screen. Zero means no trouble yet; any value above 1
     * skips the screen on the next start. It is raised by one on each assumed close or forced
     * bypass, set to 10 on a load failure, and set to 3 on success.
     */
    private static String PREFS_KEY = "brokenGDPR";
    private int clicks = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name_for_SharedPrefs), MODE_PRIVATE);
        int breakage = sp.getInt(PREFS_KEY, 0);

        // The screen is skipped after two increments, for example two assumed closes, or once 3 or
        // 10 has been written.
        if(breakage > 1) {
            // Assume that this library is broken, so never even start it.
            exitToMainMenu();
            return;
        }

        // First scene is to consent or not.
        final Button consentDialogButton = (Button) findViewById(R.id.show_consent_dialog_button);
        consentDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The field starts at 0, so the first two clicks open the dialog and the third
                // bypasses it. It is an instance field, so it resets whenever the activity is
                // created again.
                if(clicks > 1) {
                    // Too many attempts: bypass the consent screen.
                    SharedPreferences sp = getSharedPreferences(getString(R.string.app_name_for_SharedPrefs), MODE_PRIVATE);
                    int breakage = sp.getInt(PREFS_KEY, 0);

                    // A stored 0 becomes 1 after the bypass below, which is still not above 1, so
                    // the screen returns on the next start. Any higher value becomes at least 2,
                    // which makes the skip permanent.
                    if(breakage == 0) {
                        Toast.makeText(getApplicationContext(), "GDPR library broken? Bypassing.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Bypassing GDPR on start permanently", Toast.LENGTH_LONG).show();
                    }

                    exitToMainMenuWithPrejudice();
                } else {
                    clicks++;
                    showConsentDialog();
                }
            }
        });

        /** Skip the consent screen when there is no personal information manager
         * or GDPR does not apply.
         */
        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        // The method returns a Boolean that may be null, so it is checked for null before being
        // unboxed by the negation.
        if(mPersonalInfoManager == null || mPersonalInfoManager.gdprApplies() == null || !mPersonalInfoManager.gdprApplies() ) {
            exitToMainMenu();
        }

    }

    /**
     * Counts another failed attempt towards the bypass flag and leaves for the main menu.
     *  */
    private void exitToMainMenuWithPrejudice(){
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name_for_SharedPrefs), MODE_PRIVATE);
        int breakage = sp.getInt(PREFS_KEY, 0);
        breakage++;
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(PREFS_KEY, breakage);
        // commit writes synchronously, so the new count is stored before the activity is left.
        ed.commit();

        exitToMainMenu();
    }

    private void exitToMainMenu() {
        Intent intent = new Intent(this, Activity_MainMenu.class);
        startActivity(intent);
        finish();
    }

    private void showConsentDialog() {
        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();

        if (mPersonalInfoManager != null) {
            final ConsentDialogListener mLoadDialogListener = new ConsentDialogListener() {
                @Override public void onConsentDialogLoaded() {
                    if (mPersonalInfoManager != null) {
                        mPersonalInfoManager.subscribeConsentStatusChangeListener(new MyConsentStatusChangeListener());
                        // A false return means the loaded dialog could not be shown.
                        if (!mPersonalInfoManager.showConsentDialog()) {
                            // Consent dialog not ready to be shown
                            showGDPRConsentFailed();
                        } else {
                            // GDPR consent dialog shown, but we can't tell if user clicked accept or the X button(which both leads to same path).
                            assumeUserClickedCloseButton();
                        }
                    }
                }

                // A failed load is treated like a dialog that cannot be shown, which marks the
                // screen as skipped from then on.
                @Override public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode errorCode) {
                    showGDPRConsentFailed();
                }
            };
            mPersonalInfoManager.loadConsentDialog(mLoadDialogListener);
        }
    }

    private void hideStartView() {
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        sv.setVisibility(View.GONE);
    }

    private void hideClickedCloseView() {
        RelativeLayout cl = (RelativeLayout) findViewById(R.id.clicked_close);
        cl.setVisibility(View.GONE);
    }

    /**
     * The consent dialog does not tell whether the user accepted or closed it, so assume it was
     * closed and let the user retry or continue. Each call counts towards the bypass flag.
     */
    private void assumeUserClickedCloseButton() {
        // This runs as soon as the dialog is shown. The retry view waits behind the dialog, and a
        // later status change replaces it with the success view.
        hideStartView();
        RelativeLayout cl = (RelativeLayout) findViewById(R.id.clicked_close);
        cl.setVisibility(View.VISIBLE);

        final Button rtBtn = (Button) findViewById(R.id.retry_button);
        rtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConsentDialog();
            }
        });

        final Button cntBtn = (Button) findViewById(R.id.continue_btn);
        cntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToMainMenu();
            }
        });


        // Increase flag to assume that the library is broken.
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name_for_SharedPrefs), MODE_PRIVATE);
        // Two assumed closes, or one plus a forced bypass, push the count past 1.
        int breakage = sp.getInt(PREFS_KEY, 0);
        breakage++;
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(PREFS_KEY, breakage);
        ed.commit();
    }

    private void showGDPRConsentFailed() {
        hideStartView();
        hideClickedCloseView();

        LinearLayout ll = (LinearLayout) findViewById(R.id.error_view);
        ll.setVisibility(View.VISIBLE);

        final Button cntBtn = (Button) findViewById(R.id.continue_button);
        cntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToMainMenu();
            }
        });

        // Assume catastrophic failure with library
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name_for_SharedPrefs), MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // 10 is far above the threshold, so any later increment still keeps the screen skipped.
        ed.putInt(PREFS_KEY, 10);
        ed.commit();
    }


    private void showGDPRSucceeded(boolean consent) {
        hideStartView();
        hideClickedCloseView();

        LinearLayout ll = (LinearLayout) findViewById(R.id.success_view);
        ll.setVisibility(View.VISIBLE);

        TextView tv = (TextView) findViewById(R.id.accepted_personalising);
        if(consent) {
            tv.setText(R.string.gdpr_accept_personalizing);
        } else {
            tv.setText(R.string.gdpr_not_accept_personalizing);
        }

        // This is the best case scenario. Flag this so consent is always bypassed on restart.
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name_for_SharedPrefs), MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // 3 is above 1, so the screen is skipped on every later start, whether or not consent was
        // given.
        ed.putInt(PREFS_KEY, 3);
        ed.apply();

        final Button cntBtn = (Button) findViewById(R.id.continue2_button);
        cntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToMainMenu();
            }
        });

    }

    /**
     * Shows the result screen once the consent status changes.
     */
    class MyConsentStatusChangeListener implements ConsentStatusChangeListener {

        @Override
        public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus,
                                         @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {
            // Only an explicit yes counts as consent to personalised ads.
            if(newConsentStatus == ConsentStatus.EXPLICIT_YES) {
                showGDPRSucceeded(true);
            } else {
                // Any status other than an explicit yes counts as no personalised ads.
                showGDPRSucceeded(false);
            }
        }
    }

}
