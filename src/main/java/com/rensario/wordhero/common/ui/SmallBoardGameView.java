/*
 * Lays out sixteen letter tiles as a square 4x4 grid and handles touch selection on them.
 * setLetters and setBonuses fill the tiles from a 16-character row-major string and a 16-entry
 * list. setDrawWord searches the board for every adjacent-tile path spelling a word, and
 * dispatchDraw draws the chosen path as a line over the tiles; repeated calls for the same word
 * step through the other paths. Touches toggle tiles between selected and unselected, and the host
 * view passed to setCallback is told whenever a gesture ends so it can read getSelectedTiles.
 */
package com.rensario.wordhero.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.api.Digraphs;
import com.rensario.wordhero.common.api.Word;
import com.velvolia.core.AsyncTaskInfra.AsyncTaskCompleteListener;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;
import java.util.List;

public class SmallBoardGameView extends ViewGroup implements View.OnTouchListener {
    private final String LOG_TAG=SmallBoardGameView.class.getName();

    // Tile management
    private String letters;
    /**
     * Board side length in pixels, taken from the width in onMeasure and used as the height too.
     */
    private int boardWidth=0;
    private int boardLeft;
    private int boardTop;
    /**
     * The word path is drawn only while this is true.
     */
    private boolean drawWord;

    // Tiles and solution path drawing
    public SingleGameTileView[][] gameTiles=new SingleGameTileView[4][4];
    /**
     * (row, column) points of the path to draw in order, or null when nothing matched.
     */
    private ArrayList<Point> wordlineDrawingPath;
    private String solution_LastTargetWord;
    /**
     * Index in the search results of the path currently shown, used to cycle on repeated
     * setDrawWord calls.
     */
    public int solution_LastIndexDrawn;

    // Feedback to host view
    ArrayList<SingleGameTileView> selectedTilesForFilter;
    /**
     * Host view to notify; it must implement AsyncTaskCompleteListener for the cast in
     * onSelectionComplete.
     */
    private View callback;

    /**
     * Tiles are created before the touch listener is set, so gameTiles is full when touches
     * arrive.
     */
    public SmallBoardGameView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.drawWord=false;
        buildTiles();

        wordlineDrawingPath=null;
        solution_LastTargetWord="";
        solution_LastIndexDrawn=-1;

        selectedTilesForFilter = new ArrayList<SingleGameTileView>();

        setOnTouchListener(this);

    }

    public void setCallback(View view) {
        callback = view;
    }

    public void hideDrawWord() {
        drawWord =false;
    }

    public void showDrawWord() {
        drawWord =true;
    }

    /**
     * Turns a row-major index 0 to 15 into (row, column); index 6 gives row 1, column 2.
     */
    private Point indexToPoint(int index) {
        int row=(int) Math.floor(index/4f);
        int offset=row*4;
        int col=index-offset;
        return new Point(row,col);
    }

    /**
     * Needs setLetters to have run first. It starts a depth-first search from every tile whose
     * letter can start the word, collecting each complete path in solve.
     */
    public void setDrawWord(String targetWord) {
        ArrayList<Word> solve = new ArrayList<Word>();
        for (int i=0; i < 16; i++) {
            Point startPoint=indexToPoint(i);
            int row=startPoint.x;
            int col=startPoint.y;
            String l=getLetter(row, col);
            Word w=new Word(targetWord);
            if (w.canAddLetter(l, row, col)) {
                // A fresh Word copy per starting tile keeps one start's letters and used tiles out
                // of the next.
                Word startWord=new Word(w.getTarget(), w.getWordLetters(), w.getUsedTiles());
                startWord.addLetter(l, row, col);
                recurseWords(startWord, startPoint, solve);
            }
        }

        // For a word with three paths, the first call shows path 0 and sets the index to 0, the
        // next calls show 1 and 2, and the fourth wraps back to 0.
        if(solve.size()>1 && solution_LastTargetWord.contentEquals(targetWord)){
            // Same word again: cycle to the next path that spells it.
            int showNext=solution_LastIndexDrawn+1;
            if(showNext>=solve.size()) {
                showNext=0;
            }

            this.wordlineDrawingPath=solve.get(showNext).getUsedTiles();

            solution_LastIndexDrawn=showNext;
            return;

        }else if(solve.size()>0){
            solution_LastTargetWord=targetWord;
            solution_LastIndexDrawn=-1;
            this.wordlineDrawingPath=solve.get(0).getUsedTiles();
        }else{
            this.wordlineDrawingPath=null;
        }

        // With a single path the index stays -1, so a repeated call takes the else-if branch again
        // and shows the same path.
        if(solve.size()>1){
            solution_LastIndexDrawn=0;
        }

    }

    /**
     * x is the row and y the column; the letter is converted by Digraphs and lowercased before it
     * is compared with the target.
     */
    private String getLetter(int x, int y) {
        String result = letters.substring(x*4+y, x*4+y+1);
        result=(new Digraphs(result).getResult()).toLowerCase();
        return result;
    }

    /**
     * Tries all eight neighbours of lastTile and the tile itself; Word.canAddLetter decides which
     * letters and tiles may extend the path.
     */
    private void recurseWords(Word incomingWord, Point lastTile, ArrayList<Word> results){
        for (int row = lastTile.x - 1; row <= lastTile.x + 1; row++) {
            for (int col = lastTile.y - 1; col <= lastTile.y + 1; col++) {
                // Skips neighbours off the 4x4 board, for example row -1 around a top-row tile.
                if (row >= 0 && row < 4 && col >= 0 && col < 4) {
                    String l=getLetter(row, col);
                    if (incomingWord.canAddLetter(l, row, col)) {
                        // Each branch works on its own copy, so a dead end leaves incomingWord
                        // unchanged for the remaining neighbours.
                        Word nextWord=new Word(incomingWord.getTarget(), incomingWord.getWordLetters(), incomingWord.getUsedTiles());
                        nextWord.addLetter(l, row, col);

                        // A solved word ends that branch and is recorded; otherwise the search
                        // continues from the tile just added.
                        if(nextWord.isSolved()){
                            results.add(nextWord);
                        }else {
                            recurseWords(nextWord, new Point(row, col), results);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates sixteen tiles with a 4-density-unit corner radius, adding them as children in
     * row-major order.
     */
    protected void buildTiles() {
        Context context = getContext();
        float GUI_Scale = context.getResources().getDisplayMetrics().density;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                Point tileCoordinates = new Point(row,col);
                SingleGameTileView tile=new SingleGameTileView(context, tileCoordinates, 4*GUI_Scale);
                this.addView(tile);
                gameTiles[row][col]=tile;
            }
        }
    }

    /**
     * bonuses must hold at least 16 values in row-major order; each one sets that tile's border
     * ring colour.
     */
    public void setBonuses(List<Integer> bonuses) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int bonus = bonuses.get(i*4+j);
                gameTiles[i][j].setBonusRing(bonus);
            }
        }

    }

    /**
     * boardLetters must be at least 16 characters, one per tile in row-major order; each tile
     * applies Digraphs itself.
     */
    public void setLetters(String boardLetters) {
        letters = boardLetters;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                String letter=letters.substring(i * 4 + j, i * 4 + j + 1);
                gameTiles[i][j].setLetter(letter);
                gameTiles[i][j].requestLayout();
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the offered width is used, and the board is measured as a square of that size
        // whatever height is offered.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.boardWidth = parentWidth;

        int w = this.boardWidth;
        int h = w;

        w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        super.onMeasure(w, h);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Lay out the 4x4 tiles as equal squares.
        int flex = boardWidth/4;
        // Each tile is boardWidth / 4 pixels square; for a 403-pixel board that is 100, leaving 3
        // pixels unused on the right and bottom.
        for (int y = 0; y <= 3; y++) {
            for (int x = 0; x <= 3; x++) {
                int l = flex * x;
                int r = l + flex;
                int t = flex * y;
                int b = t + flex;
                gameTiles[y][x].layout(l, t, r, b);
            }
        }

        // Stored from the board's position in its parent.
        this.boardLeft = left;
        this.boardTop = top;
    }

    /**
     * Runs after the tiles draw, so the path line and dots appear on top of them.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Colours, pen size and path position are read from preferences on every draw.
        if(drawWord && wordlineDrawingPath !=null && wordlineDrawingPath.size()>0) {

            Resources resources=getResources();

            PrefsCacheManager prefs = PrefsCacheManager.getInstance();
            int colorPath = prefs.getInt("color_path_line", resources.getColor(R.color.wordhero_orange));

            int colorPathStartVal = prefs.getInt("color_path_start", resources.getColor(R.color.wordhero_bonusballone));

            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(colorPath);
            float GUI_Scale = getResources().getDisplayMetrics().density;
            float penSize = GUI_Scale * Integer.parseInt(prefs.getString("path_pensize", "4"));
            mPaint.setStrokeWidth(penSize);
            mPaint.setStyle(Paint.Style.STROKE);

            OvalShape startPointShape = new OvalShape();
            ShapeDrawable startPoint = new ShapeDrawable(startPointShape);

            Paint startPointPaint=startPoint.getPaint();
            startPointPaint.setColor(colorPathStartVal);
            startPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Draws a segment per step; a path of a single tile draws nothing.
            Point point1 = getCenterOfTileFromRowCol(this.wordlineDrawingPath.get(0));
            for (int i = 1; i < wordlineDrawingPath.size(); i++) {
                Point point2 = getCenterOfTileFromRowCol(this.wordlineDrawingPath.get(i));
                canvas.drawLine(point1.x, point1.y, point2.x, point2.y, mPaint);
                // The first tile's dot uses the start colour, then the paint switches so every
                // later dot matches the line.
                if(i==1) {
                    canvas.drawCircle(point1.x, point1.y, penSize, startPointPaint);
                    startPointPaint.setColor(colorPath); // path color, the rest will be same color as the rest of the path.
                }
                canvas.drawCircle(point2.x, point2.y, penSize, startPointPaint);
                point1 = point2;
            }
        }
    }

    /**
     * Returns a point inside the tile at (row, column) in board coordinates, placed by the
     * word_path_position preference.
     */
    private Point getCenterOfTileFromRowCol(Point point) {
        PrefsCacheManager prefs=PrefsCacheManager.getInstance();
        int wordPathPosition=Integer.parseInt(prefs.getString("word_path_position","9"));
        float fractX, fractY;
        fractX = 0.5f;fractY = 0.5f;
        int x,y;
        int c = boardWidth / 4;
        // Settings 1 to 9 pick a 3x3 grid of anchors read left to right, top to bottom, from
        // quarter to three-quarter offsets; any other value uses the centre.
        switch (wordPathPosition) {
            case 1:
                fractX = 0.25f;fractY = 0.25f;
                break;
            case 2:
                fractX = 0.50f;fractY = 0.25f;
                break;
            case 3:
                fractX = 0.75f;fractY = 0.25f;
                break;
            case 4:
                fractX = 0.25f;fractY = 0.50f;
                break;
            case 5:
                fractX = 0.50f;fractY = 0.50f;
                break;
            case 6:
                fractX = 0.75f;fractY = 0.50f;
                break;
            case 7:
                fractX = 0.25f;fractY = 0.75f;
                break;
            case 8:
                fractX = 0.5f;fractY = 0.75f;
                break;
            case 9:
                fractX = 0.75f;fractY = 0.75f;
                break;
            default:
                break;

        }

        // point.y is the column and point.x the row. With 100px tiles, row 1, column 2 and setting
        // 9, the result is (275, 175), in the board's own coordinates as the tiles are laid out.
        x = c * point.y + (int) (fractX * c);
        y = c * point.x + (int) (fractY * c);

        return new Point(x, y);
    }


    /**
     * Touch coordinates are in the board's frame and mapped to a grid cell by dividing by a
     * quarter of the board's width and height.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        final int action = ev.getAction();

        // Flooring before the integer division keeps a touch at -0.5 pixels negative, so the check
        // below still catches it.
        int xi = (int) Math.floor(ev.getX());
        int yi = (int) Math.floor(ev.getY());

        int wi = view.getWidth() / 4;
        int hi = view.getHeight() / 4;

        int x = xi / wi;
        int y = yi / hi;

        // A touch outside the board ends the selection and the event is not consumed.
        if (x > 3 || y > 3 || xi < 0 || yi < 0) {
            onSelectionComplete();
            return false;
        }

        // gameTiles is indexed [row][column], so the vertical cell y comes first.
        SingleGameTileView tile=gameTiles[y][x];

        switch (action) {
            // A new gesture toggles the touched tile and starts a fresh trail with it.
            case MotionEvent.ACTION_DOWN:
                toggleTileState(tile);
                selectedTilesForFilter.clear(); // start a new drag trail
                selectedTilesForFilter.add(tile);

                break;
            case MotionEvent.ACTION_MOVE:
                // Staying on the last tile of the trail does nothing; entering any other tile
                // moves it to the end of the trail and toggles it, so going back over a selected
                // tile unselects it.
                if (selectedTilesForFilter.lastIndexOf(tile) != selectedTilesForFilter.size() - 1) {
                    selectedTilesForFilter.remove(tile);
                    selectedTilesForFilter.add(tile);
                    toggleTileState(tile);
                    return false;
                }
                break;
            // Lifting the finger clears the trail but keeps the tile states, then notifies the
            // host.
            case MotionEvent.ACTION_UP:
                selectedTilesForFilter.clear();
                onSelectionComplete();

                break;
        }
        return true;

    }

    // State 2 marks a selected tile, 0 an unselected one.
    private void toggleTileState(SingleGameTileView tile) {
        // Any state other than 2 becomes selected, including failure, used and success.
        if (tile.getState()==2) {
            tile.setState(0);
        } else {
            tile.setState(2);
        }

    }

    /**
     * Without a callback set, the end of a selection goes unreported.
     */
    private void onSelectionComplete() {
        if (callback != null) {
            ((AsyncTaskCompleteListener) callback).onTaskComplete(Symbols.MiniBoardSelectionChanged);
        }
    }

    /**
     * Lists every tile in state 2 as (row, column) points in row-major order, not in the order
     * they were touched.
     */
    public ArrayList<Point> getSelectedTiles() {
        ArrayList<Point> selected = new ArrayList<Point>();
        for (int i=0; i <4; i++) {
            for (int j=0; j<4; j++) {
                if (gameTiles[i][j].getState()== 2) {
                    selected.add(new Point(i, j));
                }
            }
        }

        return selected;
    }

}
