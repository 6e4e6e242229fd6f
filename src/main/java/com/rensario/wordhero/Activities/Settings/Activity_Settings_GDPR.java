/*
 * Shows whether GDPR applies to the user and what their personalised-ads consent is, with buttons
 * to grant or revoke consent through MoPub's PersonalInfoManager. updateGDPRTextApplies builds the
 * status text and shows or hides the button container. It runs once in onCreate and again from a
 * listener whenever MoPub reports a consent state change. So a button press refreshes the text
 * only through that listener, once the consent actually changes.
 */
package com.rensario.wordhero.Activities.Settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.common.ClientMetadata;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.rensario.wordhero.R;

public class Activity_Settings_GDPR extends Activity_Settings_BaseClass
{
	private static final String LOG_TAG = Activity_Settings_GDPR.class.getSimpleName();

	@Override
	protected String getLOGTAG()
	{
		return LOG_TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The layout must be set before updateGDPRTextApplies, which looks up views in it.
		setContentView(R.layout.activity_settings_gdpr);

		updateGDPRTextApplies();

		PersonalInfoManager pim = MoPub.getPersonalInformationManager();
		pim.subscribeConsentStatusChangeListener(new MyConsentStatusChangeListener());

		final Button buttonRevoke = (Button) findViewById(R.id.revoke_consent_button);
		buttonRevoke.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				PersonalInfoManager pim = MoPub.getPersonalInformationManager();

				if (pim != null)
				{
					pim.revokeConsent();
				}
			}
		});

		final Button buttonGrant = (Button) findViewById(R.id.grant_consent_button);
		buttonGrant.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PersonalInfoManager pim = MoPub.getPersonalInformationManager();
				if (pim != null)
				{
					pim.grantConsent();
				}
			}
		});
	}

	class MyConsentStatusChangeListener implements ConsentStatusChangeListener
	{
		@Override
		public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation)
		{
			updateGDPRTextApplies();
		}
	}

	private void updateGDPRTextApplies()
	{
		PersonalInfoManager pim = MoPub.getPersonalInformationManager();

		String statusText = "";
		final TextView view = (TextView) findViewById(R.id.gdpr_status);
		final LinearLayout gdpr = (LinearLayout) findViewById(R.id.button_container);

		ClientMetadata clientMetadata = ClientMetadata.getInstance(getApplicationContext());

		// Do Not Track takes precedence: the message is set, the buttons are shown, and the method
		// returns before the GDPR check, skipping the final setText.
		if (clientMetadata.getMoPubIdentifier().getAdvertisingInfo().isDoNotTrack())
		{
			view.setText("Cannot grant consent because Do Not Track is on.");
			gdpr.setVisibility(View.VISIBLE); // Show buttons
			return;
		}
		else
		{
			// Example: when GDPR applies and the status is EXPLICIT_NO, the text reads "Detected
			// that GDPR applies to you: YES", then a blank line, then "Personalized Ads status:
			// Explicitly denied by Player".
			if (pim.gdprApplies())
			{
				statusText = new StringBuilder().append("Detected that GDPR applies to you: ").append("YES\n\n").toString();
				statusText += "Personalized Ads status: ";

				ConsentStatus consentStatus = pim.getPersonalInfoConsentStatus();
				// A status not listed in these cases adds nothing after the label.
				switch (consentStatus)
				{
				case DNT:
					statusText += "Do not track";
					break;
				case EXPLICIT_NO:
					statusText += "Explicitly denied by Player";
					break;
				case EXPLICIT_YES:
					statusText += "Ad personalization allowed";
					break;
				case POTENTIAL_WHITELIST:
					statusText += "Whitelisted (Allowed)";
					break;
				case UNKNOWN:
					statusText += "UNKNOWN";
					break;
				}
				gdpr.setVisibility(View.VISIBLE);
			}
			else
			{
				statusText += new StringBuilder().append("Detected that GDPR applies to you: ").append("NO\n\n").toString();
				// The consent buttons are hidden when GDPR does not apply.
				gdpr.setVisibility(View.GONE);
			}
		}

		view.setText(statusText);
	}
}
