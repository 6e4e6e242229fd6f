/*
 * Signs up a new player. onCreate wires the sign-up button and the two legal links. The sign-up
 * listener checks the form and sends name, email and market through a Task_CreateUser. The task
 * reports back through onTaskComplete, which runs doPostCreateUser on the UI thread. On success
 * the key and profile fields go into PrefsCacheManager, the player is appended to the stored
 * player_profiles lists and the GDPR screen opens; on an empty key the user is offered the name
 * with a random digit added. The dialog field is shared by both link listeners and onPause, and
 * task_create_user holds the one request in flight.
 */
package com.rensario.wordhero.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.google.gdata.util.common.base.PercentEscaper;
import com.rensario.wordhero.AsyncServerComm.Task_CreateUser;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Views.ScaledTextView;

import java.util.ArrayList;
import java.util.Random;

public class Activity_NewUser extends Activity_Local_BaseClass implements TaskCompleteListener<Symbols>,
    CreateErrorDialogListener<String>
{
    private final String LOG_TAG = Activity_NewUser.class.getName();

    /**
     * Holds the only create-user request. A new sign-up cancels the old one, and doPostCreateUser
     * reads this task's server result, so it must still be set when the task completes.
     */
    private Task_CreateUser task_create_user;

    @Override
    protected String getLOGTAG()
    {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        FlurryAgent.logEvent( this.getLOGTAG() );

        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        // Signup link
        Button signup = (Button)findViewById(R.id.signup);
        signup.setOnClickListener(NewUserLogin);

        // Terms of Service and Privacy Policy links
        ScaledTextView tos = (ScaledTextView) findViewById(R.id.tos);
        ScaledTextView pp = (ScaledTextView)findViewById(R.id.pp);
        tos.setOnClickListener(TOS_click);
        pp.setOnClickListener(PP_click);
    }

    /**
     * The legal-text dialog now showing, if any. Both link listeners replace it and onPause
     * dismisses it, so at most one is open.
     */
    private AlertDialog dialog;
    View.OnClickListener TOS_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The earlier dialog is dismissed first, so switching between the two links never
            // stacks two dialogs.
            if ( dialog != null )
            {
                dialog.dismiss();
                dialog = null;
            }
            dialog = getWebDialog( "Terms of Service", "file:///android_asset/help_Legal_TOS.html" );
            dialog.show();
        }
    };

    View.OnClickListener PP_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if ( dialog != null )
            {
                dialog.dismiss();
                dialog = null;
            }
            dialog = getWebDialog( "Privacy Policy", "file:///android_asset/help_Legal_Privacy.html" );
            dialog.show();
        }
    };

    /**
     * Reverses disableClicking: the sign-up button becomes clickable again and gets its label
     * back. Called when an error dialog is closed and after a name-taken result.
     */
    private void enableClicking()
    {
        Button btnSend = (Button)this.findViewById(R.id.signup);
        btnSend.setClickable(true);
        btnSend.setText("Create Login");
    }

    /**
     * Blocks repeat taps while a request is out, and the label tells the user the server is being
     * contacted.
     */
    private void disableClicking()
    {
        Button btnSend = (Button)this.findViewById(R.id.signup);
        btnSend.setClickable(false);
        btnSend.setText("Contacting server...");
    }

    @Override
    public void onPause()
    {
        // Dismissing here leaves no legal dialog attached to a window that is going away. The
        // field is cleared either way, so the next link tap builds a fresh dialog.
        if ( dialog != null )
        {
            dialog.dismiss();
        }
        dialog = null;
        super.onPause();
    }

    /**
     * Builds, but does not show, a dialog whose body is a WebView loading a packaged asset page.
     * The caller shows it and keeps it in the dialog field.
     */
    @SuppressLint("NewApi")
    private AlertDialog getWebDialog(String title, String htmlURL)
    {
        WebView wv = new WebView(this);
        wv.setBackgroundColor(Color.TRANSPARENT);

        // The SDK level is parsed from the string constant. setLayerType exists only from
        // Honeycomb (API 11) up, which is why the call is guarded and the lint check suppressed.
        Integer osVersion = new Integer(Build.VERSION.SDK);
        if (osVersion >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Honeycomb and above
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wv.loadUrl(htmlURL);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // Not cancelable, so the back key leaves it open; only the OK button, which cancels it,
        // closes it.
        dialog
        .setTitle(title)
        .setView(wv)
        .setCancelable(false)
        .setPositiveButton(this.getResources().getString(R.string.changelog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return dialog.create();

    }

    /**
     * Before anything is sent, the terms box must be ticked and the raw name must be 1 to 16
     * characters.
     */
    View.OnClickListener NewUserLogin = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            SoundManager.action_click();

            // check that the user agreed to TOS
            CheckBox ch = (CheckBox)findViewById(R.id.chAgree);
            if ( !ch.isChecked() )
            {
                displayErrorDialog("You need to agree to our Terms of Service and Privacy Policy");
                return;
            }

            String mName = ((EditText) findViewById(R.id.username)).getText().toString();

            // The length limit is checked on the name as typed, and escaping can lengthen it: "Ann
            // Lee" (7 characters) is sent as "Ann%20Lee" (9).
            if (mName.equals(""))
            {
                // Error nothing entered!
                displayErrorDialog("Come on, at least try typing SOMETHING !");
            }
            else if (mName.length() > 16)
            {
                // Name too long
                displayErrorDialog("Name too long");
            }
            else
            {
                disableClicking();

                // Cancelling any earlier task before the new one is created means only the latest
                // response reaches doPostCreateUser through task_create_user.
                if (task_create_user != null)
                {
                    task_create_user.cancel(true);
                    task_create_user = null;
                }

                // Letters, digits and "-_.*" pass through unchanged. Every other character is
                // percent-encoded, including space, since the plus form is turned off.
                PercentEscaper escaper = new PercentEscaper("-_.*", false);

                mName = escaper.escape(mName);
                String email = ((EditText) findViewById(R.id.email)).getText().toString();

                task_create_user = new Task_CreateUser(Activity_NewUser.this, Activity_NewUser.this);
                task_create_user.addParamToPayload("n", mName);
                task_create_user.addParamToPayload("e", email);
                // The market string resource goes along as payload field "f", next to name "n" and
                // email "e".
                String market = getString(R.string.market);
                task_create_user.addParamToPayload("f", market);
                task_create_user.execute();

            }
        }
    };

    /**
     * Runs on the UI thread after CreateUser completes. A non-empty "k" in the server JSON means
     * the account was made; "c", "r", "tl" and "rn" then supply the country code, league name,
     * tagline and league number.
     */
    private void doPostCreateUser()
    {
        String serverResult = task_create_user.task.serverResult;
        String key = JSONUtils.parseJSONforString(serverResult, "k");

        if (key.length() > 0)
        {
            // The name is read again from the field; the account keeps it escaped, in the form sent
            // to the server, which the rest of the app compares with; the profile keeps the text.
            String name = ((EditText) findViewById(R.id.username)).getText().toString();
            String countryCode = JSONUtils.parseJSONforString(serverResult, "c");
            String leagueName = JSONUtils.parseJSONforString(serverResult, "r");
            String tagline = JSONUtils.parseJSONforString(serverResult, "tl");
            int leagueNumber = JSONUtils.parseJSONforInt(serverResult, "rn");

            PrefsCacheManager prefs = PrefsCacheManager.getInstance();
            PrefsCacheManager.Editor editor = prefs.edit();
            editor.putString( this.getString(R.string.SERVER_DATA_user_countrycode), countryCode );
            editor.putString( this.getString(R.string.SERVER_DATA_user_key), key );
            editor.putString( this.getString(R.string.SERVER_DATA_user_name), new PercentEscaper("-_.*", false).escape(name) );
            editor.putString( this.getString(R.string.SERVER_DATA_user_league_name), leagueName );
            editor.putInt( this.getString(R.string.SERVER_DATA_user_league_number), leagueNumber );
            editor.putString( this.getString(R.string.SERVER_DATA_user_tagline), tagline );
            editor.commit();

        	// player_profiles stores one JSON object of five parallel arrays: entry i of names,
        	// keys, taglines, leagues and ratings belongs to the same player, so each list gets
        	// exactly one item here. When nothing is stored yet, five empty lists start it.
        	String playerProfileJSON = prefs.getString("player_profiles", "");
        	ArrayList<String> players = null;
        	ArrayList<String> keys = null;
        	ArrayList<String> taglines = null;
        	ArrayList<String> leagues = null;
        	ArrayList<Integer> ratings = null;
        	if (!playerProfileJSON.contentEquals(""))
        	{
        		players = JSONUtils.parseJSONforWords(playerProfileJSON, "names");
        		keys = JSONUtils.parseJSONforWords(playerProfileJSON, "keys");
        		taglines = JSONUtils.parseJSONforWords(playerProfileJSON, "taglines");
        		leagues = JSONUtils.parseJSONforWords(playerProfileJSON, "leagues");
        		ratings = JSONUtils.parseJSONforInts(playerProfileJSON, "ratings");
        	}
        	else
        	{
        		players = new ArrayList<String>();
        		keys = new ArrayList<String>();
        		taglines = new ArrayList<String>();
        		leagues = new ArrayList<String>();
        		ratings = new ArrayList<Integer>();
        	}
        	players.add(name);
        	keys.add(key);
        	// The profile's tagline starts empty. The server tagline is kept only in the
        	// SERVER_DATA_user_tagline pref written above.
        	taglines.add("");
        	leagues.add(leagueName);
        	// The ratings list holds the average score, as the splash keeps it; a new account has none.
        	ratings.add(0);

        	savePlayerProfiles(players, keys, taglines, leagues, ratings);

            // Switch to GDPR compliance page
            finish();
    		// The activity finishes before the GDPR screen starts, so back from there does not
    		// return to sign-up. That screen gets the runTutorial extra set to true.
    		Intent i = new Intent(this, Activity_GDPR.class);
    		i.putExtra("runTutorial", true);
    		startActivity(i);
        }
        else
        {
            // Name is taken: tell the user and append a random digit to the entered name

            AlertDialog.Builder dialogb = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NewUserAlertDialog));
            dialogb.setMessage("Player name already exists (we promise!).\n\nAdding a random number to the end.\n\nTo recover a Player account, use the EXACT same Name AND Email.");
            dialogb.setNeutralButton("Ok" ,new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    EditText et = (EditText) findViewById(R.id.username);
                    // nextInt(10) gives one digit from 0 to 9, so "Bob" becomes, for example,
                    // "Bob7"; a second clash makes it "Bob73". Nothing is resent here; the user
                    // taps the button again.
                    String newName = et.getText().toString() + new Random().nextInt(10);
                    et.setText(newName);
                }
            });

            dialogb.show();

            // Re-enabled at once, without waiting for the dialog, so the amended name can be sent.
            enableClicking();
        }
    }

    /**
     * Also serves as the CreateErrorDialogListener method, so errors from outside the form arrive
     * here too. Nothing is shown once the activity is finishing. Closing the dialog with OK
     * re-enables the sign-up button.
     */
    @Override
    public void displayErrorDialog(String message)
    {
        if (this.isFinishing() == false)
        {
            CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.custom_dialog);
            builder.setTitle("Error");
            builder.setMessage(message);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    enableClicking();
                }
            });
            builder.create().show();
        }

    }

    /**
     * Only CreateUser is acted on. The work is posted to the UI thread because doPostCreateUser
     * reads and writes views, and it is skipped if the activity is finishing by the time it runs.
     */
    @Override
    public void onTaskComplete(Symbols result)
    {
        switch (result)
        {
            case CreateUser:
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (Activity_NewUser.this.isFinishing() == false)
                                doPostCreateUser();
                        }
                    });
                    break;
                }
            default:
                break;
        }
    }
}
