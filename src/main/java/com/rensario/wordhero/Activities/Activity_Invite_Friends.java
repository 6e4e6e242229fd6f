/*
 * Shows the invite-friends layout when created and inherits all other behaviour from
 * Activity_Local_BaseClass, giving its canonical class name through getLOGTAG.
 */
package com.rensario.wordhero.Activities;

import android.os.Bundle;

import com.rensario.wordhero.R;

public class Activity_Invite_Friends extends Activity_Local_BaseClass {

    private static final String LOG_TAG = Activity_Invite_Friends.class.getCanonicalName();
    private static final int REQUEST_INVITE = 31415;

    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
    }

}
