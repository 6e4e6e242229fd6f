/*
 * Shows the statistics screen on a tiled theme background with an advert view, and lets the user
 * share it as a screenshot. Choosing share checks for storage write permission through
 * EasyPermissions: if it is held, the screenshot is saved at once; otherwise a permission request
 * is shown. The system's answer comes back through onRequestPermissionsResult, which hands it to
 * EasyPermissions, and that calls onPermissionsGranted to save the screenshot. A denial leaves the
 * screen as it is.
 */
package com.rensario.wordhero.Activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Advertising.Advert_BaseClass;
import com.velvolia.core.Utils.Screenshot;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class Activity_Statistics extends Activity_Local_BaseClass_With_ABS implements EasyPermissions.PermissionCallbacks {

    private final static String LOG_TAG = Activity_Statistics.class.getName();

    @Override
    protected String getLOGTAG()
    {
        return LOG_TAG;
    }

    private static String PERMISSION_REQUIRED =  Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code sent with the storage permission request; EasyPermissions passes it back to the
     * callbacks.
     */
    private static int REQUEST_STORAGE_IDENTIFIER = 31;

    /**
     * Set in onCreate from the layout; onDestroy releases it only when the lookup returned a view.
     */
    private Advert_BaseClass mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_statistics);

        final ColorThemeBaseClass CurrentTheme = ThemeManager.getInstance().getCurrentTheme();
        // The background is a bitmap built from the current theme's colour and mask.
        findViewById(R.id.background_image).setBackgroundDrawable(CurrentTheme.getTileableBitmapFromColorAndMask_Normal(this));


        // Look up the AdView as a resource.
        mAdView = (Advert_BaseClass)findViewById(R.id.ad);

    }

    @Override
    public void onDestroy()
    {
        if (mAdView !=null)
            mAdView.onDestroy();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first means a rebuilt menu gets one copy of the inflated items, not two.
        menu.clear();

        getMenuInflater().inflate(R.menu.menu_leaderboards, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                SoundManager.action_click();
                finish();
                return true;

            case R.id.actionbar_share:

                // With the permission already held, no dialog is shown and the screenshot is saved
                // straight away.
                if (EasyPermissions.hasPermissions(this, PERMISSION_REQUIRED)) {

                    takeScreenShot();

                }else {

                    // Do not have permissions, request them now

                    EasyPermissions.requestPermissions( new PermissionRequest.Builder(this, REQUEST_STORAGE_IDENTIFIER, PERMISSION_REQUIRED)
                            .setRationale(R.string.permission_request_rational_screenshot)
                            .setPositiveButtonText(R.string.permission_request_rational_ok_button)
                            .setNegativeButtonText(R.string.permission_request_rational_cancel_button)
                            .setTheme(R.style.PermissionRequestDialog)
                            .build() );
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void takeScreenShot() {

        // create the screen shot
        View view = findViewById(R.id.main_background);
        // Captures the main_background view, not the whole window.
        Screenshot.saveDatedScreenshot(this, view);
    }

    // Handle the result of permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Without the hand-off below, EasyPermissions never learns the result and neither callback
        // runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Pass the result on to EasyPermissions, which calls the PermissionCallbacks methods
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // This screen makes only the storage request, so any grant here means the screenshot can
        // now be saved.
        takeScreenShot();
    }


    /**
     * On a denial nothing happens; pressing share again asks for the permission again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
    }


}
