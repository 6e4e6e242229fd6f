/*
 * Adapts the core app-rating screen to this app. It supplies the market link, the theme colours
 * and the class of the app-advert screen. Its own layout and four hard-coded English texts are set
 * in setContentViewAndThemeIt. The background colour comes from the cached preference
 * "color_generic_background", with the wordhero_blue colour resource as the fallback. setActionbar
 * is overridden with an empty body, so this screen does no action bar setup of its own.
 */
package com.rensario.wordhero.Activities;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.Activities.Activity_AppRater;
import com.velvolia.core.Singletons.PrefsCacheManager;

public class Activity_Local_AppRater extends Activity_AppRater {

    @Override
    protected int getGenericBackgroundColor() {
        // The wordhero_blue colour is used only when the preference cache has no value under this
        // key.
        return PrefsCacheManager.getInstance().getInt("color_generic_background", getResources().getColor(R.color.wordhero_blue));
    }

    @Override
    protected String getMarketLink() {
        return getString(R.string.AndroidMarketLink);
    }

    @Override
    protected Class<?> getLocalAdvertForAppsClass() {
        // Tells the base class which activity class to use for the advert-for-apps screen,
        // pointing it at the themed subclass.
        return Activity_Local_Advert_For_My_Apps.class;
    }

    @Override
    protected void setActionbar(boolean isActivityNotShowing) {
        //Nothing to do here.  Just stub off the inherited setActionbar.
    }

    @Override
    protected void setContentViewAndThemeIt() {
        setContentView(R.layout.activity_apprater);

        // The background view and the four text views must exist in activity_apprater; a missing
        // id would make findViewById return null and the calls below fail.
        View background = findViewById(R.id.Outer);
        background.setBackgroundColor(getGenericBackgroundColor());

        TextView title = (TextView) findViewById(R.id.title);
        // The texts are set in code, so they replace whatever the layout defines for these views.
        title.setText("Help WordHero");
        TextView message1 = (TextView) findViewById(R.id.message1);
        message1.setText("Help share the fun and bring more people to WordHero!  You can help by doing two things:");
        TextView message2 = (TextView) findViewById(R.id.message2);
        message2.setText("1) Give WordHero your endorsement by clicking on the G+1 icon in the App Store");
        TextView message3 = (TextView) findViewById(R.id.message3);
        message3.setText("2) Click the 'Rate it!' button below and rate WordHero");
    }

    @Override
    protected int getActionBarStrokeColor() {
        return ThemeManager.getInstance().getCurrentTheme().getActionBarStroke();
    }

    @Override
    protected LayerDrawable getBackgroundForActionBar() {
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        // Builds the same 2 dp underline drawable from the theme's action bar fill and stroke as
        // the other local activities.
        return DrawableFactory.createUnderlineDrawable((int)DrawableFactory.dpToPixels(this, 2), theme.getActionBarFill(), theme.getActionBarStroke());
    }

    @Override
    protected String getActionbarFontName() {
        return "fonts/Futura-Medium.ttf";
    }

    @Override
    protected int getUpIconDrawableResource() {
        return R.drawable.ic_up;
    }
}
