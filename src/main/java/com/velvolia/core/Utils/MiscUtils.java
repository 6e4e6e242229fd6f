package com.velvolia.core.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Random;

public class MiscUtils {
    /***
     * Convert a color integer in the format 0xRRGGBB to an array containing the
     * three rgb values as a scaled floating point value in the range [0,1].
     * @param color The color in format 0xRRGGBB
     * @return An array containing the 3 rgb channels in the range [0.0f, 1.0f]
     */
    public static float[] colorToRGB ( int color ) {
        return new float[] {
                ( 0xFF & ( color >> 16 ) ) / 255.0f,
                ( 0xFF & ( color >> 8 ) ) / 255.0f,
                ( 0xFF & ( color >> 0 ) ) / 255.0f
        };
    }
    /**
     * Convert a value in Density Pixels to Pixels
     * @param dp Density Pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent Pixels equivalent to dp depending on device density
     */
    public static float convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Convert a value in Pixels to Density Pixels
     * @param px Pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent Density Pixels equivalent to px depending on device density
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Convert a value in Pixels to Scale Independent Pixels
     * @param px Pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent Scale Independent Pixels equivalent to the given Pixels
     */
    public static float pixelsToSp(Float px, Context context){

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float sp = px/metrics.scaledDensity;
        return sp;
    }

    /**
     * Convert a value in Scale Independent Pixels to Pixels
     * @param sp Scale Independent Pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent Pixels equivalent to sp
     */
    public static float spToPixels(Float sp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = sp * metrics.scaledDensity;
        return px;
    }

    public static <T extends Enum<?>> T randomEnum(Class<T> clazz) {
        int x = new Random().nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[x];
    }

    /***
     * Check if the provided package is installed or not.
     * @param packageName The package name of the package candidate.
     * @return If app is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean numIsInRange(int lower, int upper, int num) {
        return (num >= lower && num <= upper);
    }

}
