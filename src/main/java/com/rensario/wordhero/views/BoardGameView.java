/*
 * Lays out a 4 by 4 grid of BoardTile children in a square view and fills the tiles from a
 * 16-letter string. createTiles attaches a TileTouchListener built with this view. The protected
 * hooks onWordSelected, clearSelection and onWordAccepted forward to the BoardSelectionListener,
 * if one has been set.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BoardGameView extends ViewGroup {

    private String letters;
    public int boardSize = 0;
    public int cellSize = 0;
    /**
     * Indexed [row][column]; each tile is also added as a child view, so this array and the child
     * list hold the same 16 tiles.
     */
    public BoardTile[][] tiles = new BoardTile[4][4];
    private OnTouchListener touchListener;
    private BoardSelectionListener selectionListener;

    public BoardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchListener = new TileTouchListener(this);

        // Setup the board
        createTiles();
    }

    protected void createTiles() {
        setOnTouchListener(touchListener);
        Context context = getContext();
        for (int y = 0; y < 4; ++y) {
            for (int x = 0; x < 4; ++x) {
                // The Point is built as (y, x), so its x field holds the row and its y field the
                // column.
                Point point = new Point(y, x);
                BoardTile cell = new BoardTile(context, point, 12);
                cell.reset();
                addView(cell);
                tiles[y][x] = cell;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setLetters(String letters) {
        this.letters = letters;
        for (int y = 0; y < 4; ++y) {
            for (int x = 0; x < 4; ++x) {
                // The letter for row y, column x is at index 4*y+x; for example, row 2, column 1
                // reads index 9. letters needs at least 16 characters, or substring throws.
                String tileLetter = this.letters.substring((4 * y)
                        + x, (4 * y) + x + 1);
                tiles[y][x].setLetter(tileLetter);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The board is a square the size of the smaller side; for example, 480 by 800 gives 480.
        boardSize = (w > h) ? h : w;
        super.onMeasure(MeasureSpec.makeMeasureSpec(boardSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(boardSize, MeasureSpec.EXACTLY));
        
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This local hides the field, which is not updated here. Integer division can leave spare
        // pixels: a 483-pixel board gives 120-pixel cells and 3 unused pixels.
        int cellSize = boardSize / 4;
        for (int y = 0; y < 4; ++y) {
            for (int x = 0; x < 4; ++x) {
                int left2 = x * cellSize;
                int top2 = y * cellSize;
                int right2 = x * cellSize + cellSize;
                int bottom2 = y * cellSize + cellSize;
                tiles[y][x].layout(left2, top2, right2, bottom2);
            }
        }
    }

    /**
     * Each of these hooks does nothing when no listener is set.
     */
    protected void onWordSelected(ArrayList points) {
        if (selectionListener != null) {
            selectionListener.onWordSelected(points);
        }
    }

    protected void clearSelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionCleared();
        }
    }

    protected void onWordAccepted(ArrayList points) {
        if (selectionListener != null) {
            selectionListener.onWordAccepted(points);
        }
    }

    public void setSelectionListener(BoardSelectionListener listener) {
        selectionListener = listener;
    }
}
