/*
 * Builds drawables in code: underlined fills, rounded frames with an offset drop shadow, a
 * pressed/normal dialog button selector, and tiled bitmaps blended from a mask resource. Sizes
 * given in dp become pixels through dpToPixels. Each shape is a LayerDrawable whose later layers
 * draw over earlier ones, with per-layer insets setting where each one shows. Both
 * createShadowButton overloads, and createInputArea, place a createShadowStack of translucent
 * black rounded rects under their outline. Dialog colours come from ThemeManager's current theme
 * and are copied into paints when each method runs, so a drawable built earlier keeps the colours
 * it was given.
 */
package com.rensario.wordhero.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;

public class DrawableFactory 
{
    private static final String LOG_TAG = DrawableFactory.class.getCanonicalName();
    
    /**
     * Layer 0, the underline colour, fills the full bounds. Layer 1, the fill, is inset only at
     * the bottom by thickness (in pixels, not dp), so only that strip of underline stays visible.
     * On a 40px-tall view with thickness 3, the fill covers the top 37 rows and the underline the
     * bottom 3.
     */
    public static LayerDrawable createUnderlineDrawable(int thickness, int fillColor, int underlineColor)
    {
        RectShape underlineShape = new RectShape();
        ShapeDrawable underlineDrawable = new ShapeDrawable(underlineShape);
        underlineDrawable.getPaint().setColor(underlineColor);
        underlineDrawable.getPaint().setStyle(Style.FILL);

        RectShape fillShape = new RectShape();
        ShapeDrawable fillDrawable = new ShapeDrawable(fillShape);
        fillDrawable.getPaint().setColor(fillColor);
        fillDrawable.getPaint().setStyle(Style.FILL);

        Drawable[] layers = new Drawable[2];
        layers[0] = underlineDrawable;
        layers[1] = fillDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers) ;
                
        layerDrawable.setLayerInset(1, 0, 0, 0, thickness);
        
        return layerDrawable;        
        
    }
    
    /**
     * Dialog frame with 4dp corners and a 2dp outline in the theme's stroke colour, filled with
     * the theme's tiled bitmap drawable. createCustomDialogBackground builds the same frame but
     * takes its fill from getDialogBackgroundFill.
     */
    public static LayerDrawable createSpinnerDialogBackground(Context context)
    {
        ColorThemeBaseClass currentTheme = ThemeManager.getInstance().getCurrentTheme();
    
        LayerDrawable drawBackground = createShadowButton(context, 4, 2, currentTheme.getDialogBackgroundRingStroke(), currentTheme.getTileableBitmapFromColorAndMask_Normal(context));
        return drawBackground;
    }
    
    public static LayerDrawable createCustomDialogBackground(Context context)
    {
        ColorThemeBaseClass currentTheme = ThemeManager.getInstance().getCurrentTheme();
    
        LayerDrawable drawBackground = createShadowButton(context, 4, 2, currentTheme.getDialogBackgroundRingStroke(), currentTheme.getDialogBackgroundFill());
        return drawBackground;
        }
    
    /**
     * Builds two drawables with identical geometry: an outer rounded rect in the theme's stroke
     * colour, and an inner one inset 2dp on each side. They differ only in the inner colour, which
     * is the ring colour normally and the fill colour when pressed.
     */
    public static StateListDrawable createCustomDialogButtonBackground(Context context)
    {
        ColorThemeBaseClass currentTheme = ThemeManager.getInstance().getCurrentTheme();
        Drawable drawable;
        {
            
            float cornerRadius = dpToPixels(context, 12);
            float[] cornerRadiusArray = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            int strokeInset = (int)dpToPixels(context, 2);
            
            RoundRectShape roundRectShapeStroke = new RoundRectShape(cornerRadiusArray, null, null);
            ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRectShapeStroke);
            shapeDrawableStroke.getPaint().setColor(currentTheme.getDialogBackgroundRingStroke());
            
            // The inner radius is the outer 12dp less the 2dp inset, so the visible outline keeps
            // an even width around the corners.
            float cornerRadius2 = dpToPixels(context, 10);
            float[] cornerRadiusArray2 = new float[] {cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2};
            RoundRectShape roundRectShapeRing = new RoundRectShape(cornerRadiusArray2, null, null);
            ShapeDrawable shapeDrawableRing = new ShapeDrawable(roundRectShapeRing);
            shapeDrawableRing.getPaint().setColor(currentTheme.getDialogBackgroundRing());
            
            Drawable[] layers = new Drawable[2];
            layers[0] = shapeDrawableStroke;
            layers[1] = shapeDrawableRing;
            LayerDrawable layerDrawable = new LayerDrawable(layers) ;
            
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            // Example at 320dpi: the outer rect has 24px corners, and the inner one sits 4px in
            // with 20px corners.
            layerDrawable.setLayerInset(1, strokeInset, strokeInset, strokeInset, strokeInset);
                       
            drawable = layerDrawable;
        }

        Drawable drawablePressed;
        {
            float cornerRadius = dpToPixels(context,12);
            float[] cornerRadiusArray = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            
            int strokeInset = (int)dpToPixels(context, 2);
            
            RoundRectShape roundRectShapeStroke = new RoundRectShape(cornerRadiusArray, null, null);
            ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRectShapeStroke);
            shapeDrawableStroke.getPaint().setColor(currentTheme.getDialogBackgroundRingStroke());
            
            float cornerRadius2 =  dpToPixels(context, 10);
            float[] cornerRadiusArray2 = new float[] {cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2, cornerRadius2};
            RoundRectShape roundRectShapeRing = new RoundRectShape(cornerRadiusArray2, null, null);
            ShapeDrawable shapeDrawableRing = new ShapeDrawable(roundRectShapeRing);
            shapeDrawableRing.getPaint().setColor(currentTheme.getDialogBackgroundFill());
            
            Drawable[] layers = new Drawable[2];
            layers[0] = shapeDrawableStroke;
            layers[1] = shapeDrawableRing;
            LayerDrawable layerDrawable = new LayerDrawable(layers) ;
            
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, strokeInset, strokeInset, strokeInset, strokeInset);
                       
            drawablePressed = layerDrawable;
        }
        
        { 
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose states match, so pressed must be added
            // before enabled. In the other order, a pressed and enabled button would never show
            // the pressed look.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

            // TODO Check if we actually need another state ?
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
            return stateListDrawable;
        
        }
    }    

    // Create a bordered shadow-button drawable
    public static LayerDrawable createShadowButton(Context context, int radiusDP, int strokeDP, int strokeColor, Drawable fillDrawable)
    {
        // Define the cornerRadius and apply the corner rounding to our path
        float borderRadius = dpToPixels(context, radiusDP);
        float[] radiusArray = new float[] {borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius};
        float insetDistanceDP = dpToPixels(context, strokeDP);
        float shadowOffset = dpToPixels(context, 4);
    
        RoundRectShape roundRectShapeStroke = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawableStroke.getPaint().setAntiAlias(true);
        shapeDrawableStroke.getPaint().setStyle(Style.FILL);
        shapeDrawableStroke.getPaint().setColor(strokeColor);
                            
        // Drawn bottom to top: the shadow, then the solid outline shape, then the caller's fill
        // inside it.
        Drawable[] layers = new Drawable[3];
        layers[0] = createShadowStack(context, 4, radiusDP, (int)shadowOffset, (int)shadowOffset);
        layers[1] = shapeDrawableStroke;

        // We want to fill the button by  the rect of the rounded path and not the stroked path    
        layers[2] = fillDrawable;
        
        LayerDrawable layerDrawable = new LayerDrawable(layers) ;
        // On a 100x50 view at 320dpi (shadowOffset 8px, stroke 4px), the outline covers
        // (8,8)-(92,42) and the fill covers (12,12)-(88,38). The shadow stack's own layers are
        // inset another 8px at left and top, so it runs from (16,16) out to the view's right and
        // bottom edges. Past the outline, the shadow therefore shows only to the right and below.
        layerDrawable.setLayerInset(0, (int)shadowOffset, (int)shadowOffset, 0, 0);
        layerDrawable.setLayerInset(1, (int)shadowOffset, (int)shadowOffset, (int)shadowOffset, (int)shadowOffset);
        // The pixel sum is truncated once, so a 6px offset plus a 3px stroke (at 240dpi) insets
        // the fill by 9px.
        layerDrawable.setLayerInset(2, (int)(shadowOffset+insetDistanceDP), (int)(shadowOffset+insetDistanceDP), (int)(shadowOffset+insetDistanceDP), (int)(shadowOffset+insetDistanceDP));
        
        return layerDrawable;
    }

    // Create a bordered shadow-button drawable
    public static LayerDrawable createShadowButton(Context context, int radiusDP, int strokeDP, int strokeColor, int fillColor)
    {
        // Define the cornerRadius and apply the corner rounding to our path
        float borderRadius = dpToPixels(context, radiusDP);
        float[] radiusArray = new float[] {borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius};
        float insetDistanceDP = dpToPixels(context, strokeDP);
        float shadowOffset = dpToPixels(context, 4);
    
        RoundRectShape roundRectShapeStroke = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawableStroke.getPaint().setAntiAlias(true);
        shapeDrawableStroke.getPaint().setStyle(Style.FILL);
        shapeDrawableStroke.getPaint().setColor(strokeColor);
            
        // We want to fill the button by  the rect of the rounded path and not the stroked path
        // Create the non-bitmap version of the drawable
        RoundRectShape roundRectShapeFill = new RoundRectShape(radiusArray,  null ,  null);
        // Unlike the Drawable overload, the fill is its own rounded rect using the same corner
        // radius as the outline. The geometry and layer insets are otherwise identical.
        ShapeDrawable shapeDrawableFill = new ShapeDrawable(roundRectShapeFill);
        shapeDrawableFill.getPaint().setAntiAlias(true);
        shapeDrawableFill.getPaint().setStyle(Style.FILL);   
        shapeDrawableFill.getPaint().setColor(fillColor); 
        
        Drawable[] layers = new Drawable[3];
        layers[0] = createShadowStack(context, 4, radiusDP, (int)shadowOffset, (int)shadowOffset);
        layers[1] = shapeDrawableStroke;
        layers[2] = shapeDrawableFill;
        
        LayerDrawable layerDrawable = new LayerDrawable(layers) ;
        layerDrawable.setLayerInset(0, (int)shadowOffset, (int)shadowOffset, 0, 0);
        layerDrawable.setLayerInset(1, (int)shadowOffset, (int)shadowOffset, (int)shadowOffset, (int)shadowOffset);
        layerDrawable.setLayerInset(2, (int)(shadowOffset+insetDistanceDP), (int)(shadowOffset+insetDistanceDP), (int)(shadowOffset+insetDistanceDP), (int)(shadowOffset+insetDistanceDP));
         
        return layerDrawable;
    }    
    
    // Define the cornerRadius of 8dpi
    public static LayerDrawable createInputArea(Context context)
    {
        ThemeManager.getInstance().getCurrentTheme(); // TODO: Use Theme  manager
    
        // Corners are 8dp. The shadow stack also uses 8, here both as a dp radius and as an 8px
        // right/bottom spread with no left/top offset, so its four layers are inset 0, 2, 4 and
        // 6px on the right and bottom.
        float cornerRadius = dpToPixels(context, 8);  
        float[] cornerRadiusArray = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        
        RoundRectShape roundRectShapeStroke = new RoundRectShape(cornerRadiusArray, null, null);
        ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawableStroke.getPaint().setColor(0xFFEEEEEE);
        
        float shadowOffset = 8;

        Drawable[] layers = new Drawable[2];
        layers[0] = createShadowStack(context, 4, (int)shadowOffset, 0, (int)shadowOffset);
        layers[1] = shapeDrawableStroke;

        LayerDrawable layerDrawable = new LayerDrawable(layers) ;
        // (int)cornerRadius/2 casts before dividing, so at 240dpi 12.0px becomes 6px. The shadow
        // drops 6px from the top. The face is also pulled in 6px at right and bottom but not at
        // left, leaving the shadow visible on those two sides.
        layerDrawable.setLayerInset(0, 0, (int)cornerRadius/2, 0, 0);
        layerDrawable.setLayerInset(1, 0, (int)cornerRadius/2, (int)cornerRadius/2, (int)cornerRadius/2);
        
        return layerDrawable;
    }

    /**
     * Create a shadow layer drawable. This returns a resizable LayerDrawable; every layer is inset on the left and top
     * by the offset, and the layers are spread on the right and bottom according to the spread parameter
     * @param context
     * @param layers the number of layers 
     * @param radiusDP the radius of the rounded corners for all layers
     * @param offset the left and top inset of every layer
     * @param spread the total right and bottom inset shared out over the layers
     * @return
     */
    public static LayerDrawable createShadowStack(Context context, int layers, int radiusDP, int offset, int spread)   
    {

        Drawable[] layerList = new Drawable[layers];
        
        // Layers are filled black, with alpha stepping by 0x10 per layer. The loop runs from the
        // last index down, so with 4 layers index 3 gets alpha 0x10 and index 0 gets 0x40.
        int startColor = 0x10000000;
        
        for (int i=layers; i > 0; i--)
        {
            layerList[i-1] = createShadowStackLayer(context, radiusDP, startColor);
            startColor += 0x10000000;
        }
     
        LayerDrawable layerDrawable = new LayerDrawable(layerList); 

        // The per-layer step of the spread is truncated: spread 10 over 4 layers gives 2, so the
        // layers reach right/bottom insets of 6, 4, 2 and 0, and the remaining 2px go unused.
        int divisions = (int)((float)spread / (float)layers);
        
        int currentOffset = 0;
        
        for (int i=layers; i > 0; i--)
        {
            // The darkest layer, drawn first, is the smallest, and each lighter layer drawn over
            // it reaches further. The stacked translucency is therefore densest inside and fades
            // toward the right and bottom edges.
            layerDrawable.setLayerInset(i-1, offset, offset, currentOffset, currentOffset);
            
            currentOffset += divisions;
        }

        return layerDrawable;
    }

    /**
     * One shadow layer: a rounded rect with radiusDP corners (converted to pixels), painted in
     * fillColor with the paint's default fill style.
     */
    private static ShapeDrawable createShadowStackLayer(Context context, int radiusDP, int fillColor)
    {
        float cornerRadius = dpToPixels(context, radiusDP);  
        float[] cornerRadiusArray = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        
        RoundRectShape roundRectShapeStroke = new RoundRectShape(cornerRadiusArray, null, null);
        ShapeDrawable shapeDrawableStroke = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawableStroke.getPaint().setColor(fillColor);
        
        return shapeDrawableStroke;
    }
    
    /**
     * densityDpi over the 160dpi baseline gives the scale: 320dpi gives 2, so 12dp becomes 24px.
     * The result is not rounded, and callers that need ints truncate it with a cast.
     */
    public static float dpToPixels(Context context, float sizeInDP) 
    {
        float scaledDensity = context.getResources().getDisplayMetrics().densityDpi  / 160f;
        float sizeInPixels = sizeInDP * scaledDensity;
        return sizeInPixels;
    }
    

    public static int getScreenWidthInPixels(Context context)
    {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.x;
    }    

    // Brighten the colour by raising its HSV value by half, capped at full brightness
    public static int getLighterColor(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: a value of 0.5 becomes 0.75, while 0.8 would become 1.2 and is capped at 1.0.
        // Black stays black, and hue and saturation are unchanged.
        hsv[2] *= 1.5f;
        if (hsv[2] > 1.0)
        {
            hsv[2] = 1.0f;
        }
        // HSVToColor with only the hsv array returns a fully opaque colour, so any alpha in the
        // input is dropped.
        return Color.HSVToColor(hsv);   
    }    
    
    public static BitmapDrawable createTileableBackground(Context context, int resIdForMask, int fillColor)
    {
        Resources resources = context.getResources();   
        // decodeResource returns null when the resource cannot be decoded as a bitmap, and that
        // selects the plain-colour branch below.
        Bitmap bitmapNormal = BitmapFactory.decodeResource(resources, resIdForMask);
        if (bitmapNormal != null)
        {
            // This is the base of the blend: a mask-sized ARGB_8888 bitmap filled with fillColor,
            // so both bitmaps have matching dimensions for applyLinearBurnMode.
            Bitmap canvasBitmapNormal = Bitmap.createBitmap(bitmapNormal.getWidth(),  bitmapNormal.getHeight(), Bitmap.Config.ARGB_8888) ;
            canvasBitmapNormal.eraseColor(fillColor);
            
            // applyLinearBurnMode recycles both inputs, so the variable must be rebound to the
            // returned bitmap before anything else reads it.
            bitmapNormal = new PorterDuffExtras().applyLinearBurnMode(canvasBitmapNormal, bitmapNormal);
        }
        else
        {
            // Without a mask, a small solid tile of fillColor gives the same repeated look.
            bitmapNormal = Bitmap.createBitmap(8, 8, Config.ARGB_8888);
            bitmapNormal.eraseColor(fillColor);
        }
        
        BitmapDrawable drawable = new BitmapDrawable(bitmapNormal);
        // Repeats in both directions so the tile covers any size the drawable is given.
        drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        drawable.setGravity(Gravity.TOP|Gravity.CLIP_VERTICAL);
        
        return drawable;
    }
    
}
