/*
 * Shows the leaderboards in a swipeable pager. One PagerAdapter_Leaderboards feeds both the
 * ViewPager and the SwipeyTabs strip, and the tab strip follows swipes by listening to the pager.
 * The adapter reports page changes through onPagerAdapterPageChanged. That call stores the page
 * and rebuilds the options menu, so page 0 gets the filter menu and every other page the plain
 * one. Filter items send a mode from 0 to 3 to the adapter. The share item saves a screenshot,
 * asking for external-storage write permission through EasyPermissions first when it is not yet
 * granted.
 */
package com.rensario.wordhero.Activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.rensario.wordhero.Activities.Listeners.PagerAdapterPageChanged;
import com.rensario.wordhero.Adapters.PagerAdapter_Leaderboards;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabs;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Advertising.Advert_BaseClass;
import com.velvolia.core.Utils.Screenshot;
import com.velvolia.core.Utils.Symbols;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class Activity_Leaderboards extends Activity_Local_BaseClass_With_ABS
        implements TaskCompleteListener<Symbols>, PagerAdapterPageChanged,
        EasyPermissions.PermissionCallbacks {

    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }

    private final String LOG_TAG = Activity_Leaderboards.class.getName();
    /**
     * Permission the share action must hold before takeScreenShot may write its file.
     */
    private static String PERMISSION_REQUIRED = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code handed to EasyPermissions; the grant and deny callbacks receive it but do not
     * check it.
     */
    private static int REQUEST_STORAGE_IDENTIFIER = 31;
    private Advert_BaseClass mAdView;
    private SwipeyTabs mTabs;
    private PagerAdapter_Leaderboards adapter;
    public int focusedPage;
    /**
     * Page whose menu is showing. It starts at 2 to agree with the default page chosen in
     * setCurrentPageHack, and only the value 0 inflates the filter menu.
     */
    private int current_menu_page = 2;

    public Activity_Leaderboards() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_leaderboards);

        ImageView image_background = (ImageView) findViewById(R.id.leaderboard_background);
        image_background.setBackgroundDrawable(ThemeManager.getInstance().getCurrentTheme().getTileableBitmapFromColorAndMask_Normal(this));

        //Pager setup
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // ViewPager keeps up to six pages on each side of the current one alive, so swiping
        // between leaderboards does not destroy and rebuild their views.
        pager.setOffscreenPageLimit(6);
        mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);
        adapter = new PagerAdapter_Leaderboards(this, this);
        // The tabs and the pager share the same adapter instance, so both show the same page count
        // and titles.
        mTabs.setAdapter(adapter);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(mTabs);
        adapter.setViewPager(pager);


        //Setup the ad view
        // Look up the AdView as a resource.
        mAdView = (Advert_BaseClass) this.findViewById(R.id.ad);

        //Select the default page once the pager has been posted.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A zero delay still runs on a later pass of the main loop, after onCreate returns
                // and the pager has its adapter.
                setCurrentPageHack();
            }
        }, 0);
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.onDestroy();
        }

        // Detaches the listener and adapter from the pager and the tabs, so those views no longer
        // reference the adapter once the activity is gone.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            pager.setAdapter(null);
        }

        if (mTabs != null) {
            mTabs.setAdapter(null);
        }

        adapter = null;
        mTabs = null;


        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu first, because supportInvalidateOptionsMenu calls this again on every
        // page change and items would otherwise pile up.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (current_menu_page == 0) {
            inflater.inflate(R.menu.menu_leaderboards_with_filter, menu);
        } else {
            inflater.inflate(R.menu.menu_leaderboards, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The click sound plays for every item, including home and items not handled below.
        SoundManager.action_click();

        switch (item.getItemId()) {
            case R.id.menu_btn_all:
                // Mode numbers passed on: all 0, friends 1, tags 2, country 3.
                updateLeaderboard(0);
                return true;
            case R.id.menu_btn_friends:
                updateLeaderboard(1);
                // Leaves the switch, so the base handler runs; in
                // Activity_Local_BaseClass_With_ABS that only returns true for this id.
                break;
            case R.id.menu_btn_tags:
                updateLeaderboard(2);
                return true;
            case R.id.menu_btn_country:
                updateLeaderboard(3);
                return true;
            case R.id.actionbar_share:
                // With permission granted, the screenshot is taken at once. Otherwise a rationale
                // dialog is shown, and onPermissionsGranted takes the screenshot if the user
                // accepts.
                if (EasyPermissions.hasPermissions(this, PERMISSION_REQUIRED)) {
                    takeScreenShot();
                } else {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(
                            new PermissionRequest.Builder(this, REQUEST_STORAGE_IDENTIFIER, PERMISSION_REQUIRED)
                                    .setRationale(R.string.permission_request_rational_screenshot)
                                    .setPositiveButtonText(R.string.permission_request_rational_ok_button)
                                    .setNegativeButtonText(R.string.permission_request_rational_cancel_button)
                                    .setTheme(R.style.PermissionRequestDialog)
                                    .build());
                }

                return true;
        }

        // Unmatched items, including the home arrow, go to the base class, which finishes the
        // screen on home.
        return super.onOptionsItemSelected(item);
    }

    private void setCurrentPageHack() {
        // Reached only through the delayed post in onCreate, after mTabs and the pager are set up.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Page 2 is the default. It must agree with the initial value of current_menu_page.
        // A rebuilt pager already shows it and sends no selection event, so it is selected here.
        if (pager.getCurrentItem() == 2) {
            mTabs.onPageSelected(2);
        } else {
            pager.setCurrentItem(2);
        }
    }


    @Override
    public void onTaskComplete(Symbols message) {
    }

    @Override
    public void onPagerAdapterPageChanged(int new_menu_page) {
        // Stores the page and then invalidates the menu, so onCreateOptionsMenu runs again and
        // picks a menu by the new value. For example, swiping to page 0 shows the filter menu.
        current_menu_page = new_menu_page;
        supportInvalidateOptionsMenu();
    }

    private void updateLeaderboard(int featureMode) {
        // adapter is null after onDestroy, so a late menu click is ignored.
        if (adapter != null) {
            adapter.notifyTaggedLeaderboardToFilter(featureMode);
        }

    }

    private void takeScreenShot() {
        // Captures only the view tree under R.id.Outer, not the whole window.
        View rootObject = findViewById(R.id.Outer);
        Screenshot.saveDatedScreenshot(this, rootObject);
    }

    /**
     * @param requestCode  The request code passed in
     *                     {@link pub.devrel.easypermissions.EasyPermissions#requestPermissions(PermissionRequest)}
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * @param requestCode The request code associated with the requested
     *                    permission
     * @param list        The requested permission list.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // The storage request is the only request this activity makes, so a grant always leads to
        // the screenshot.
        takeScreenShot();
    }

    /**
     * @param requestCode The request code associated with the requested
     *                    permission
     * @param list        The requested permission list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {

    }
}
