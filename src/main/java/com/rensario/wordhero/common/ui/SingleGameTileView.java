/*
 * Draws one letter tile of the 4x4 board: a rounded border shape, an inner rounded shape whose
 * colour follows the tile's selection state, the letter, an optional point value and up to two
 * bonus balls. Colours, typeface, hit-box size and ball size come from the preference cache, with
 * built-in defaults in the layout editor. onLayout sizes the text, hit region and shapes from the
 * laid-out width, and onDraw paints them in that order. As an animation listener it holds back
 * letter changes while an animation runs and applies the queued letter when the animation ends.
 */
package com.rensario.wordhero.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.api.Digraphs;
import com.rensario.wordhero.common.api.Scoreword;
import com.velvolia.core.Singletons.PrefsCacheManager;

public class SingleGameTileView extends View implements Animation.AnimationListener {

    // Constants
    private float GUI_Scale= getResources().getDisplayMetrics().density;
    private int gapBetweenTiles=2;

    // Views for this View
    private ShapeDrawable background_tile_shape;
    private Paint background_tile_painter;

    private ShapeDrawable tile_shape;
    private Paint tile_painter;
    private int TileColor;

    // Letter & Score drawn on tile
    private String letter, score_letter_points;
    private float textX, textY;
    private float textSize;
    private TextPaint textPaint;
    private boolean displayLetterScore;
    private float score_textX, score_textY;
    private float score_textSize;
    private TextPaint score_textPaint;

    /**
     * bonus1 draws the first ball and bonus2 the second; setBonus2 turns both on.
     */
    private boolean bonus1, bonus2;
    private ShapeDrawable bonusShape;
    private Paint bonusPainter;
    private ShapeDrawable bonusShape2;
    private Paint bonusPainter2;

    // Context
    private Context context;
    private int height;
    private int width;

    // Position in GameBoard 4x4 array
    protected Point coordinates;
    /**
     * Corner radius of the border shape, also used to place the point text and bonus balls away
     * from the rounded corners.
     */
    private float tileRadius;

    // Hit Box
    private Rect hitRegion;
    /**
     * Percentage of the tile width that counts as a touch target, centred in the tile.
     */
    private int hitBoxPercent;
    private int bonusballPercent;

    // State
    protected int state;
    private Paint unselectedPaint;
    private Paint selectedPaint;
    private Paint failurePaint;
    private Paint usedPaint;
    private Paint successPaint;

    // Animating
    private Boolean animating;
    /**
     * Letter waiting to be shown once the current animation finishes.
     */
    private String nextLetter;

    /**
     * coordinates is the tile's (row, column) on the board, and radius is the border corner radius
     * in pixels.
     */
    public SingleGameTileView(Context c, Point coordinates, float radius) {

        super(c);

        context = c;

        // Preferences
        PrefsCacheManager prefs=PrefsCacheManager.getInstance();

        // In the layout editor the preference cache is skipped and defaults are used; the stored
        // preference must hold an integer string for parseInt.
        String strHitBox = isInEditMode()?"60":prefs.getString("hitBoxPref", "60");
        hitBoxPercent=Integer.parseInt(strHitBox);

        String strBonusBall= isInEditMode()?"3":prefs.getString("bonusballPerf","3");
        bonusballPercent =Integer.parseInt(strBonusBall);

        // Other settings
        displayLetterScore = false;

        // Background tile shape
        tileRadius= radius;

        // Eight values set the x and y radius of all four corners; the null inset arguments make a
        // solid rounded rectangle.
        float[] outerRadius = new float[]{tileRadius, tileRadius, tileRadius, tileRadius, tileRadius, tileRadius, tileRadius, tileRadius};

        RoundRectShape outerRect = new RoundRectShape(outerRadius, null,null);

        background_tile_shape = new ShapeDrawable(outerRect);
        background_tile_painter = background_tile_shape.getPaint();
        background_tile_painter.setStyle(Paint.Style.FILL);

        // Tile shape
        float thisRadius=tileRadius-(2*GUI_Scale);
        // The inner shape's corners are 2 density units tighter than the border's, so they follow
        // its curve inside the inset.
        float[] innerRadius = new float[]{thisRadius, thisRadius, thisRadius, thisRadius, thisRadius, thisRadius, thisRadius, thisRadius};
        RoundRectShape rrect=new RoundRectShape(innerRadius, null,null);
        tile_shape=new ShapeDrawable(rrect);
        tile_painter = tile_shape.getPaint();
        tile_painter.setColor(TileColor);
        tile_painter.setStyle(Paint.Style.FILL);

        // Starts empty so getLetter and setTextXY work before the first setLetter call.
        letter="";
        score_letter_points ="";

        // state
        unselectedPaint=new Paint();
        unselectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        selectedPaint=new Paint();
        selectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        failurePaint=new Paint();
        failurePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        usedPaint=new Paint();
        usedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        successPaint=new Paint();
        successPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Text
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        String fontFile = "";
        // An empty typeface path means the built-in sans-serif font is used.
        if (!isInEditMode())
            fontFile = prefs.getString("typeface", "");
        if(fontFile.length()>0) {
            Typeface tf;
            // If the font file cannot be loaded, sans-serif is used instead of failing
            // construction.
            try {
                tf = Typeface.createFromFile(fontFile);
            } catch (Exception e) {
                tf = Typeface.SANS_SERIF;
            }
            textPaint.setTypeface(tf);
        }else{
            textPaint.setTypeface(Typeface.SANS_SERIF);
        }

        // The point value uses the same typeface as the letter, loaded separately, with its own
        // grey default colour.
        score_textPaint = new TextPaint();
        score_textPaint.setColor(0xFFBBBBBB);
        score_textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if(fontFile.length()>0) {
            Typeface tf;
            try {
                tf = Typeface.createFromFile(fontFile);
            } catch (Exception e) {
                tf = Typeface.SANS_SERIF;
            }
            score_textPaint.setTypeface(tf);
        }else{
            score_textPaint.setTypeface(Typeface.SANS_SERIF);
        }

        // Bonusball 1
        OvalShape bonusOval=new OvalShape();
        bonusShape = new ShapeDrawable(bonusOval);
        bonusPainter = bonusShape.getPaint();
        bonusPainter.setStrokeWidth(tileRadius/4);
        Resources resources= getResources();
        bonusPainter.setColor(resources.getColor(R.color.wordhero_bonusballone_muted));
        bonusPainter.setStyle(Paint.Style.FILL_AND_STROKE);

        // Bonusball 2
        OvalShape bonusOval2=new OvalShape();
        bonusShape2 = new ShapeDrawable(bonusOval2);
        bonusPainter2=bonusShape2.getPaint();
        bonusPainter2.setStrokeWidth(tileRadius/4);
        bonusPainter2.setColor(resources.getColor(R.color.wordhero_bonusballtwo_muted));
        bonusPainter2.setStyle(Paint.Style.FILL_AND_STROKE);

        this.coordinates = coordinates;

        animating=false;
        nextLetter="";

        // Runs last because it sets colours on every paint created above, overriding the resource
        // colours given to the bonus balls.
        setColorsByPreferences();

    }

    /**
     * Reads every tile colour from preferences, falling back to the defaults below, and pushes
     * them into the paints; the state paints are only copied into the tile shape on the next
     * setState.
     */
    public void setColorsByPreferences() {

        // Default colors
        int colorTileBorder = 0xFF0057BC;
        int colorTile = 0xFF003282;
        int colorTileSelected = 0xFF001A42;
        int colorTileInvalid = 0xFFF01827;
        int colorTileUsed = 0xFFFFE000;
        int colorTileAccepted = 0xFF27B600;
        int colorTileLetter = 0xFFFFFFFF;
        int colorTilePoints = 0xFFBBBBBB;
        int colorTilePoints25 = 0xFF118811;
        int colorTilePoints100 = 0xFF888811;

        // Outside edit mode each stored colour replaces its default, key by key.
        if (!isInEditMode()) {
            PrefsCacheManager prefs=PrefsCacheManager.getInstance();
            colorTile = prefs.getInt("color_tile", colorTile);
            colorTileBorder = prefs.getInt("color_tile_border", colorTileBorder);
            colorTileSelected = prefs.getInt("color_tile_selected", colorTileSelected);
            colorTileInvalid = prefs.getInt("color_tile_invalid", colorTileInvalid);
            colorTileUsed = prefs.getInt("color_tile_used", colorTileUsed);
            colorTileAccepted = prefs.getInt("color_tile_accepted", colorTileAccepted);
            colorTileLetter = prefs.getInt("color_tile_letter", colorTileLetter);
            colorTilePoints = prefs.getInt("color_tile_points", colorTilePoints);
            colorTilePoints25 = prefs.getInt("color_tile_25pts", colorTilePoints25);
            colorTilePoints100 = prefs.getInt("color_tile_100pts", colorTilePoints100);
        }

        background_tile_painter.setColor(colorTileBorder);
        unselectedPaint.setColor(colorTile);
        selectedPaint.setColor(colorTileSelected);
        failurePaint.setColor(colorTileInvalid);
        usedPaint.setColor(colorTileUsed);
        successPaint.setColor(colorTileAccepted);
        textPaint.setColor(colorTileLetter);
        score_textPaint.setColor(colorTilePoints);
        // The two bonus balls take the 25-point and 100-point colours.
        bonusPainter.setColor(colorTilePoints25);
        bonusPainter2.setColor(colorTilePoints100);

    }

    /**
     * Draws back to front: border, state-coloured inner tile, letter, point value, then bonus
     * balls on top.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        background_tile_shape.draw(canvas);
        tile_shape.draw(canvas);
        canvas.drawText(getLetter(), textX, textY, textPaint);
        // The point value only appears after setDisplayLetterScore has been called.
        if (displayLetterScore) {
            canvas.drawText(score_letter_points, score_textX, score_textY, score_textPaint);
        }

        // Bonus color
        if(bonus1 && !animating){
            bonusShape.draw(canvas);
        }
        if(bonus2 && !animating){
            bonusShape2.draw(canvas);
        }

    }

    /**
     * Colours the border ring from preferences for bonus 1 or 2; any other value leaves the
     * current border colour in place.
     */
    public void setBonusRing(int inputBonus){
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        int wordhero_bonusone = prefs.getInt("wordhero_bonusballone_muted", 0xFF118811);
        int wordhero_bonustwo = prefs.getInt("wordhero_bonusballtwo_muted", 0xFF888811);
        if(inputBonus==1) background_tile_painter.setColor(wordhero_bonusone);
        if(inputBonus==2) background_tile_painter.setColor(wordhero_bonustwo);
        invalidate();
    }

    /**
     * Hides both bonus balls; the change shows on the next draw.
     */
    public void setBonus0(){
        bonus1=false;
        bonus2=false;
    }

    /**
     * Shows only the first bonus ball.
     */
    public void setBonus1(){
        bonus1=true;
        bonus2=false;
    }

    /**
     * Shows both bonus balls.
     */
    public void setBonus2(){
        bonus1=true;
        bonus2=true;
    }

    /**
     * There is no matching call to hide the point value again.
     */
    public void setDisplayLetterScore(){displayLetterScore = true;}

    /**
     * Coordinates here are in the parent's frame, but the shapes are bounded in the tile's own
     * frame starting at 0,0.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;
        this.width = width;
        this.height = height;

        int x = 0;
        int y = 0;

        // Letter height is half the tile width and the point text one sixth, so a 100-pixel tile
        // gets 50 and 16.
        textSize = Math.round(width / 2);
        textPaint.setTextSize(textSize);

        score_textSize = Math.round(width / 6);
        score_textPaint.setTextSize(score_textSize);

        // With width 100 and hitBoxPercent 60, boxDiff is (100 - 60) / 2 = 20, giving a 60-pixel
        // square inset 20 pixels on each side, in parent coordinates.
        int boxDiff = (width - (hitBoxPercent * width) / 100) / 2;
        hitRegion = new Rect(left+boxDiff, top+boxDiff, right-boxDiff, bottom-boxDiff);

        // Re-applying the current state refreshes the inner paint from the state paints after
        // layout.
        setState(this.state);

        setTextXY();

        // The border is inset once and the inner tile twice, leaving a visible border band; both
        // use width for the bottom edge too, so the shapes are square.
        int inset = (int) (1.8f * GUI_Scale);
        int inset2 = (int) (1.8f * GUI_Scale);
        background_tile_shape.setBounds(x+inset, y+inset, width - inset, width - inset);
        tile_shape.setBounds(inset+inset2 + x, inset+inset2 + y, width - inset - inset2, width - inset - inset2);

        // sets bonusball size and position near the bottom right corner

        int bonusballWidth = bonusballPercent * width / 100;

        int tinyAdjust = 0;

        // Each ball is 2 * bonusballWidth wide, starting radius + ballWidth in from the right and
        // bottom edges; for width and height 100, radius 8 and 3 percent this gives 89, 89, 95,
        // 95.
        int bonusSet_L = width - (int) tileRadius - bonusballWidth;
        int bonusSet_R = bonusSet_L + (bonusballWidth * 2) + tinyAdjust;
        int bonusSet_T = height - (int) tileRadius - bonusballWidth;
        int bonusSet_B = bonusSet_T + (bonusballWidth * 2);

        bonusShape.setBounds(bonusSet_L, bonusSet_T, bonusSet_R, bonusSet_B);

        // Shift the second bonusball to the left
        bonusSet_L = width - (int) tileRadius - bonusballWidth - 3*bonusballWidth - 2;
        // The second ball sits 3 ball widths plus 2 pixels further left, for the example above 78
        // to 84, on the same row.
        bonusSet_R = bonusSet_L + (bonusballWidth * 2) + tinyAdjust;

        bonusShape2.setBounds(bonusSet_L, bonusSet_T, bonusSet_R, bonusSet_B);

        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * The raw board letter is converted by Digraphs first, and the point value is computed from
     * the converted letter.
     */
    public void setLetter(String inputLetter) {

        String tileLetter = new Digraphs(inputLetter).getResult();

        // During an animation the new letter is only queued, so the current letter stays on screen
        // until onAnimationEnd.
        if(!animating) {
            letter = tileLetter;
            score_letter_points=Integer.valueOf(new Scoreword(letter, false).getScore()).toString();

            setTextXY();

        }else{
            nextLetter = tileLetter;
        }



    }

    /**
     * Centres the letter's measured bounds in the tile and puts the point value near the
     * bottom-left corner; it needs width and height from onLayout, so before layout they are 0.
     */
    private void setTextXY() {
        int height = this.height;
        int width = this.width;

        Rect letter_bounds = new Rect();
        textPaint.getTextBounds(letter, 0, letter.length(), letter_bounds);

        Rect letter_dest = new Rect();
        // drawText takes the baseline, so the bottom of the centred box becomes textY and the left
        // edge textX, each shifted by one pixel.
        Gravity.apply(Gravity.CENTER, letter_bounds.width(), letter_bounds.height(), new Rect(0, 0, height, width), letter_dest);
        textX = letter_dest.left - 1;
        textY = letter_dest.bottom - 1;

        Rect letter_points_bounds = new Rect();
        score_textPaint.getTextBounds(score_letter_points, 0, score_letter_points.length(), letter_points_bounds);
        // The point text starts one corner radius in from the left and its baseline one radius
        // above the bottom.
        score_textX= (int) tileRadius;
        score_textY=height-(int) tileRadius;
    }

    /**
     * Case is chosen on every call, so onDraw picks up a change to the lowercase preference on the
     * next draw.
     */
    public String getLetter() {

        PrefsCacheManager prefs=PrefsCacheManager.getInstance();
        boolean showLowercase = isInEditMode()? false : prefs.getBoolean("lowercase",false);

        String letter_string=showLowercase?letter.toLowerCase():letter.toUpperCase();

        return letter_string;

    }

    /**
     * x and y must be in the parent's coordinates, matching how hitRegion was built in onLayout;
     * it is null until the first layout.
     */
    public Boolean isInHitRegion(int x, int y) {
        return hitRegion.contains(x, y);
    }

    public Point getCoordinates() {
        return coordinates;
    }

    /**
     * States are -1 failure, 1 used, 2 selected, 3 success and 0 unselected; any other value is
     * stored as 0, so setState(5) leaves getState() returning 0.
     */
    public void setState(int state) {

        this.state = state;
        Paint paint=null;

        switch (state) {
            case -1:
                paint=failurePaint;
                break;
            case 1:
                paint=usedPaint;
                break;
            case 2:
                paint=selectedPaint;
                break;
            case 3:
                paint=successPaint;
                break;
            case 0:default:
                paint=unselectedPaint;

                this.state = 0;
                break;
        }

        // Copies the chosen paint's settings into the inner shape's own paint, so later changes to
        // the state paint show only after the next setState.
        tile_painter.set(paint);
        invalidate();
    }

    public int getState() {
        return state;
    }

    /**
     * Besides redrawing the whole tile, each call also requests a new layout.
     */
    @Override
    public void invalidate() { //Kicks off a re-draw
        int width = getWidth();
        int height = getHeight();
        invalidate(new Rect(0,0, width, height));

        requestLayout();

    }

    /**
     * Applies the letter queued by setLetter or setNextLetter and recomputes its point value and
     * text position.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.getAnimation() != null) {
            this.clearAnimation();
        }

		// setLetter will manage a bit more once animating is set to false.
        animating=false;

        // If nothing was queued, nextLetter is still the empty string from the constructor and the
        // tile becomes blank.
        letter=nextLetter;
        score_letter_points=Integer.valueOf(new Scoreword(letter, false).getScore()).toString();
        setTextXY();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // shouldn't be getting this
    }

    /**
     * From here until onAnimationEnd, setLetter queues letters and bonus balls are not drawn.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        animating=true;

    }

    /**
     * Stores the letter as given, without the Digraphs conversion that setLetter applies.
     */
    public void setNextLetter(String nextLetter) {
        this.nextLetter=nextLetter;

    }
}
