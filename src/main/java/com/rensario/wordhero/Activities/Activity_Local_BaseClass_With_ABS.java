/*
 * Base for screens with a back arrow in the action bar. onCreate runs the parent setup and then
 * calls setActionbar(true), so every subclass gets the logo bar. Unlike the parent, the up arrow
 * here is tinted with the theme's home-arrow colour and set as the home-as-up indicator instead of
 * the bar icon. onOptionsItemSelected closes the screen on the home item and reports every item as
 * handled.
 */
package com.rensario.wordhero.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;

public abstract class Activity_Local_BaseClass_With_ABS extends Activity_Local_BaseClass {

    public Activity_Local_BaseClass_With_ABS() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the window and the support action bar already exist when
        // the bar is themed.
        setActionbar(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow plays the generic click and finishes without the custom transition that
        // onBackPressed uses.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; close this screen
            SoundManagerBaseClass.play_GenericClick();
            finish();
        }

        // Returns true for any item, so a subclass that falls through to this method has the item
        // counted as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        SoundManager.action_click();
        finish();
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }

    @Override
    protected int getActionBarStrokeColor() {
        return ThemeManager.getInstance().getCurrentTheme().getActionBarStroke();
    }

    @Override
    protected LayerDrawable getBackgroundForActionBar() {
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        return DrawableFactory.createUnderlineDrawable((int)DrawableFactory.dpToPixels(this, 2), theme.getActionBarFill(), theme.getActionBarStroke());
    }

    @Override
    protected void setActionbar(boolean has_hometoarrow) {
        ActionBar tempActionBar = getSupportActionBar();
        if (tempActionBar == null) {
            return;
        }

        ColorThemeBaseClass tempTheme = ThemeManager.getInstance().getCurrentTheme();
        if(has_hometoarrow)
        {
            // This uses the theme's home-arrow colour, where the parent class tints with the
            // action bar stroke colour.
            int themeColour = tempTheme.getActionbarHomeArrowColor();
            tempActionBar.setDisplayShowHomeEnabled(true);

            //Tint the up arrow with the theme colour
            Drawable upArrow = getResources().getDrawable(getUpIconDrawableResource());
            upArrow.mutate().setColorFilter(themeColour, PorterDuff.Mode.SRC_IN);
            // Replaces the up-arrow drawable itself. It is shown only when the subclass enables
            // home-as-up, as Activity_Leaderboards does in its onCreate.
            tempActionBar.setHomeAsUpIndicator(upArrow);
        }
        tempActionBar.setDisplayShowTitleEnabled(false);
        tempActionBar.setDisplayShowCustomEnabled(true);

        // inflate the custom actionbar view which shows the logo
        LayoutInflater lInflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = lInflater.inflate(R.layout.actionbar_custom_view, null);
        ImageView imageview = (ImageView) v.findViewById(R.id.imageTitle);
        imageview.setImageResource(R.drawable.logo);

        tempActionBar.setCustomView(v);

        getSupportActionBar().setBackgroundDrawable(getBackgroundForActionBar());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(tempTheme.getStatusBarColor());
        }
    }

    @Override
    protected String getActionbarFontName() {
        return "";
    }

    @Override
    protected int getUpIconDrawableResource() {
        // Base image for the arrow; setActionbar recolours it with the theme's home-arrow colour.
        return R.drawable.abc_ic_ab_back_holo_light;
    }
}
