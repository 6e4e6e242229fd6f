/*
 * Applies the current ThemeManager theme to the core "advert for my apps" screen. Each hook
 * returns a theme colour or a DrawableFactory drawable, so the screen's background, action bar
 * fill, 2 dp underline stroke, font and up icon follow whichever theme is active when they are
 * read.
 */
package com.rensario.wordhero.Activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.Activities.Activity_Advert_For_My_Apps;

public class Activity_Local_Advert_For_My_Apps extends Activity_Advert_For_My_Apps {

    @Override
    protected int getBackgroundColor() {
        return ThemeManager.getInstance().getCurrentTheme().getActionBarFill();
    }

    @Override
    protected Drawable getContainerBackground() {
        return DrawableFactory.createCustomDialogBackground(this);
    }

    @Override
    protected int getActionBarStrokeColor() {
        return ThemeManager.getInstance().getCurrentTheme().getActionBarStroke();
    }

    @Override
    protected LayerDrawable getBackgroundForActionBar() {
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        // The 2 dp underline height is converted to pixels and cast to an int, which drops any
        // fraction; the fill and the stroke both come from the same theme read.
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
