/*
 * Implements the default theme mostly as fixed ARGB colors in 0xAARRGGBB form. Three values come
 * from the PrefsCacheManager singleton instead, each with a fallback: the subscriber name color,
 * the background tint and the background overlay name. Both background methods take the same path:
 * resolve the tint and the overlay name, turn the name into a drawable resource id, then pass both
 * to DrawableFactory.createTileableBackground.
 */
package com.rensario.wordhero.common.theme;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.Singletons.PrefsCacheManager;

public class DefaultTheme extends ColorThemeBaseClass {

	public DefaultTheme() {
	}

	@Override
	public int getLeaderboard_Text_DialogBox() {
		return 0xffffffff;
	}

	@Override
	public int getLeaderboard_RowBackground_CurrentUser() {
		return 0xff066101;
	}

	@Override
	public int getLeaderboard_RowBackground_Friend() {
		// Alpha 0x88 makes this row background about half transparent.
		return 0x8800648a;
	}

	@Override
	public int getLeaderboard_Text_Position() {
		return 0xffffffff;
	}

	@Override
	public int getLeaderboard_Text_Name() {
		return 0xffffffff;
	}

	@Override
	public int getLeaderboard_Text_Score() {
		return 0xffffffff;
	}
	
	@Override
	public int getLeaderboard_Text_SubscriberName() {
		// A stored color_leaderboard_subscriber value wins; otherwise 0xfff6e200 is used.
		return PrefsCacheManager.getInstance().getInt("color_leaderboard_subscriber", 0xfff6e200);
	}

	@Override
	public int getLeaderboard_Text_tagline() {
		return 0xffbbbbbb;
	}

	@Override
	public int getLeaderboard_Text_infobar() {
		return 0xffbbbbbb;
	}

	@Override
	public int getLeaderboard_Text_CountryCode() {
		return 0xffbbbbbb;
	}

	@Override
	public String getName() {
		return "Default";
	}

	@Override
	public BitmapDrawable getTileableBitmapFromColorAndMask_Normal(Context ctx) {
		int tint_color = PrefsCacheManager.getInstance().getInt("color_generic_background", ctx.getResources().getColor(R.color.wordhero_blue)); 
		String overlay = PrefsCacheManager.getInstance().getString("background_overlay", "background_tileable_leather");
		// Resolves the overlay name as a drawable in this app's package, for example
		// drawable/background_tileable_leather by default; Android returns 0 when no such resource
		// exists.
		int drawable_id = ctx.getResources().getIdentifier("drawable/" + overlay, null, ctx.getPackageName());
		BitmapDrawable bmp_drawable = DrawableFactory.createTileableBackground(ctx, drawable_id, tint_color);
		return bmp_drawable;
	}

	@Override
	public BitmapDrawable getTileableBitmapFromColorAndMask_Lighter(Context ctx) {
		// This is the only difference from the Normal variant: the same stored or default tint is
		// passed through DrawableFactory.getLighterColor before use.
		int tint_color = DrawableFactory.getLighterColor(PrefsCacheManager.getInstance().getInt("color_generic_background", ctx.getResources().getColor(R.color.wordhero_blue)));
		String overlay = PrefsCacheManager.getInstance().getString("background_overlay", "background_tileable_leather");
		int drawable_id = ctx.getResources().getIdentifier("drawable/" + overlay, null, ctx.getPackageName());
		BitmapDrawable bmp_drawable = DrawableFactory.createTileableBackground(ctx, drawable_id, tint_color);
		return bmp_drawable;
	}

	@Override
	public int getStatusBarColor() {
		return 0xff000000;
	}

	@Override
	public int getSwipeyTabsBackground() {
		// Alpha 0x44 (68 of 255, about 27%) gives a translucent black behind the tabs.
		return 0x44000000;
	}

	@Override
	public int getSwipeyTabsSelectedUnderline() {
		return 0xffffffff;
	}

	@Override
	public int getSwipeyTabsCurrentText() {
		return 0xffffffff;
	}

	@Override
	public int getSwipeyTabsNonCurrentText() {
		return 0xffcccccc;
	}
	
	@Override
	public int getActionbarHomeArrowColor(){
		return 0xffdddddd;
	}
	
	@Override
	public int getActionBarFill(){
		return 0xff001c3b;
	}
	
	@Override
	public int getActionBarStroke(){
		return 0xff0084dd;
	}

	@Override
	public int getIDforSaves() {
		return 0;
	}

	@Override
	public int getDialogBackgroundFill() {
		return 0xff001030;
	}

	@Override
	public int getDialogBackgroundRing() {
		// As an ARGB value, 0 has zero alpha, so the ring color is fully transparent.
		return 0;
	}
	
	@Override
	public int getDialogBackgroundRingStroke(){
		return 0xffdddddd;
	}
}
