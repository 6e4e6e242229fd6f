/*
 * Settings menu made of five single-row tables, each opening one preference screen: gameplay,
 * display, game colours, reminder notifications and sound. populateLists fills tableView1 to
 * tableView5 of help_five_rows in order, giving each table its own listener class. Each listener
 * builds an explicit intent for its target activity. All five listeners ignore the row index they
 * receive, since each table holds one row.
 */
package com.rensario.wordhero.Activities.Settings;

import android.content.Intent;
import android.os.Bundle;

import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;

public class Activity_Settings_GameSettings extends Activity_Settings_BaseClass
{
    private static final String LOG_TAG = Activity_Settings_GameSettings.class.getName();

    /**
     * This field is reused for all five tables; after populateLists it refers to tableView5.
     */
    private UITableView mTableView;

    @Override
    protected String getLOGTAG()
    {
        return LOG_TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // help_five_rows must contain tableView1 to tableView5, and also main_background, which
        // the base onResume looks up.
        setContentView(R.layout.help_five_rows);
        populateLists();
    }

    void populateLists()
    {
        // Each table gets one item, then its listener, then commit.
        mTableView = (UITableView) findViewById(R.id.tableView1);
        mTableView.addBasicItem(R.drawable.icon_settings_gameplay, "Gameplay Settings", "Change the look/feel of game");
        setClickListener1(mTableView);
        mTableView.commit();

        mTableView = (UITableView) findViewById(R.id.tableView2);
        mTableView.addBasicItem(R.drawable.icon_settings_display, "Display Options", "Reduce display clutter");
        setClickListener2(mTableView);
        mTableView.commit();

        mTableView = (UITableView) findViewById(R.id.tableView3);
        mTableView.addBasicItem(R.drawable.icon_settings_colors, "Game Colors", "Change game colors");
        setClickListener3(mTableView);
        mTableView.commit();

        mTableView = (UITableView) findViewById(R.id.tableView4);
        mTableView.addBasicItem(R.drawable.icon_settings_notification, "Reminder notification", "Reminds you to play!");
        setClickListener4(mTableView);
        mTableView.commit();

        mTableView = (UITableView) findViewById(R.id.tableView5);
        mTableView.addBasicItem(R.drawable.icon_settings_sound, "Sound and Vibration", "Play in SECRET!!!");
        setClickListener5(mTableView);
        mTableView.commit();
    }

    void setClickListener1(UITableView view)
    {
        view.setClickListener(new ClickListener1());
    }

    void setClickListener2(UITableView view)
    {
        view.setClickListener(new ClickListener2());
    }

    void setClickListener3(UITableView view)
    {
        view.setClickListener(new ClickListener3());
    }

    void setClickListener4(UITableView view)
    {
        view.setClickListener(new ClickListener4());
    }

    void setClickListener5(UITableView view)
    {
        view.setClickListener(new ClickListener5());
    }

    private class ClickListener1 implements UITableView.ClickListener
    {
        @Override
        public void onClick(int index)
        {
            // This bypasses newActivity, so the gameplay screen gets the click sound but keeps the
            // default transition.
            SoundManager.action_click();

            Intent intent = new Intent(Activity_Settings_GameSettings.this, Activity_Preferences_GamePlay.class);
            startActivity(intent);
        }
    }

    private class ClickListener2 implements UITableView.ClickListener
    {
        @Override
        public void onClick(int index)
        {
            Intent intent = new Intent(Activity_Settings_GameSettings.this, Activity_Preferences_Display.class);
            // newActivity adds the click sound and the slide-in transition.
            newActivity(intent);
        }
    }

    private class ClickListener3 implements UITableView.ClickListener
    {
        @Override
        public void onClick(int index)
        {
            Intent intent = new Intent(Activity_Settings_GameSettings.this, Activity_Preferences_GameColor.class);
            newActivity(intent);
        }
    }

    private class ClickListener4 implements UITableView.ClickListener
    {
        @Override
        public void onClick(int index)
        {
            Intent intent = new Intent(Activity_Settings_GameSettings.this, Activity_Preferences_Notification.class);
            newActivity(intent);
        }
    }

    private class ClickListener5 implements UITableView.ClickListener
    {
        @Override
        public void onClick(int index)
        {
            Intent intent = new Intent(Activity_Settings_GameSettings.this, Activity_Preferences_Sound.class);
            newActivity(intent);
        }
    }

}
