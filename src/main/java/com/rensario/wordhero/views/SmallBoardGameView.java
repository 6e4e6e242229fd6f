package com.rensario.wordhero.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rensario.wordhero.R;
import com.rensario.wordhero.game.LetterTile;
import com.rensario.wordhero.game.WordTrail;

import java.util.ArrayList;

public class SmallBoardGameView extends ViewGroup {

	/**
	 * Indexed [row][col] and filled once in the constructor; a full 4x4 is always assumed.
	 */
	public BoardTile[][] tiles;
	private int boardSize = 0;
	private int layoutLeft;
	private int layoutTop;
	private String letters;
	private ArrayList path;
	private String lastWord;
	/**
	 * -1 means no cycling is in progress; it only moves forward while the same word keeps being
	 * set.
	 */
	public int pathIndex;
	private boolean pathVisible = false;

	// ------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	public SmallBoardGameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// ALWAYS a 4x4
		tiles = new BoardTile[4][4];

		createTiles();
		
		// Always null out
		path = null;
		lastWord = "";
		
		pathIndex = -1;
		
	}

	// ------------------------------------------------------------------------
	/**
	 * Turn off the path visibility
	 */
	public void hidePath() {
		pathVisible = false;
	}

	// ------------------------------------------------------------------------
	/**
	 * Turn on path visibility!
	 */
	public void showPath() {
		pathVisible = true;
	}

	// ------------------------------------------------------------------------
	private Point indexToCell(int index) {
		// Row-major: index 6 gives row 1, column 2. The Point holds the row in x and the column in
		// y, as do tiles and path.
		int row = (int) Math.floor((float) index / (float) 4);
		int col = index - (row * 4);
		return new Point(row, col);
	}

	// ------------------------------------------------------------------------
	/**
	 * Update the "draw word" property of this GameBoard
	 */
	public void setDrawWord(final String word) {
		ArrayList<WordTrail> validWords;
		validWords = new ArrayList<WordTrail>();

		// This is the high level loop to go through every cell in the grid and
		// create a potential wordtrail for each
		// We're also building up a list of words, for validation
		for (int x = 0; x < 16; x++) {

			// Get a new index point based off of this
			Point nextPoint = indexToCell(x);

			int row = nextPoint.x;
			int col = nextPoint.y;

			// Get the letter (or letters) at this point
			String collectedString = letterAt(row, col);

			// Start a trail
			WordTrail wt = new WordTrail(word);

			// Is this a starting point?
			if (wt.canAppend(collectedString, row, col)) {
				// Create a copy of this wordtrail, using the accessor method
				WordTrail startWt = new WordTrail(wt.getWord(), wt.getMatched(),
						wt.getPath());
				startWt.append(collectedString, row, col);

				collectWords(startWt, nextPoint, validWords);

			}

		}

		// If our list of valid words has more than one entry AND the current
		// word is identical to the word we last described
		// use the path iterator
		if (validWords.size() > 1 && lastWord.contentEquals(word)) {
			// Wraps around: with 3 trails and pathIndex 2, the next call shows trail 0.
			int newIndex = pathIndex + 1;
			if (newIndex >= validWords.size())
				newIndex = 0;
			path = validWords.get(newIndex).getPath();
			pathIndex = newIndex;
		} else {
			// Reset the path index
			if (validWords.size() > 0) {
				lastWord = word;
				pathIndex = -1;
				path = validWords.get(0).getPath();
			} else {
				path = null;
			}
		
			// With several trails the first one is shown and pathIndex becomes 0, so the next
			// identical call moves on to trail 1.
			if (validWords.size() > 1){
				pathIndex = 0;
			}
		}

	}

	/**
	 * letters must already be set with at least 16 characters, or substring fails. x is the row
	 * and y the column.
	 */
	private String letterAt(int x, int y) {
		String letter;
		int index = (x * 4 + y);
		letter = letters.substring(index, index + 1);

		LetterTile lt = new LetterTile(letter);

		return lt.getLetter().toLowerCase();
	}

	// ------------------------------------------------------------------------
	private void collectWords(WordTrail wordTrail, Point point, ArrayList words) {

		// This will find a LETTER and the INDEX of that letter. AT THIS POINT.
		for (int x = point.x - 1; x <= point.x + 1; x++) {
			for (int y = point.y - 1; y <= point.y + 1; y++) {

				// If our x range is a problem, keep on keeping on
				if ((x < 0) || (x >= 4))
					continue;

				// If the same thing as if our y range is a problem
				if ((y < 0) || (y >= 4))
					continue;

				String letter = letterAt(x, y);

				if (wordTrail.canAppend(letter, x, y)) {
					// Create a copy of this wordtrail, using the accessor
					// method
					WordTrail newWt = new WordTrail(wordTrail.getWord(),
							wordTrail.getMatched(), wordTrail.getPath());

					// Add the new found letter
					newWt.append(letter, x, y);

					// Check whether the word is complete
					if (newWt.isComplete()) {
						words.add(newWt);
						return;
					} else {
						// Start the recursive traversal back out
						collectWords(newWt,
								new Point(x, y), words);
					}

				}

			}
		}

	}

	/**
	 * Dynamically create tiles. There are 4 **SQUARED**, obviously.
	 */

	protected void createTiles() {
		Context c = getContext();

		// Loop back and create new tiles! Yay.
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				BoardTile tile = new BoardTile(c, new Point(row, col), 6);
				
				addView(tile);
				tiles[row][col] = tile;
			}
		}
	}

	/**
	 * Set the letters shown on the tiles.
	 */
	public void setLetters(final String letters) {

		// Save the letters in a private global, so letterAt can use them
		this.letters = letters;

		// Loop through and configure the tiles appropriately
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				String letter = "";

				letter = this.letters
						.substring(x * 4 + y, x * 4 + y + 1);

				// Set the tile's letter
				tiles[x][y].setLetter(letter);
				tiles[x][y].requestLayout();
			}
		}

	}

	// ------------------------------------------------------------------------
	/**
	 * Measure the board as a square of half the available width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Put our own local properties together..
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		// Assign boardsize with only width
		boardSize = width / 2;

		// Forward width as a preference, but we don't really need all of it
		final int widthSpec = MeasureSpec
				.makeMeasureSpec((2 * width) / 4, MeasureSpec.EXACTLY);
		final int heightSpec = MeasureSpec.makeMeasureSpec((2 * width) / 4,
				MeasureSpec.EXACTLY);

		super.onMeasure(widthSpec, heightSpec);
	}

	// ------------------------------------------------------------------------
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int smallestSide = boardSize;
		int defaultSize = smallestSide / 4;
		int childLeft;
		int childRight;
		int childTop;
		int childBottom;

		// Here x is the column and y the row, hence tiles[y][x]. Tile size is boardSize / 4, and
		// any remainder pixels stay empty.
		for (int x = 0; x <= 3; x++) {
			for (int y = 0; y <= 3; y++) {
				childLeft = x * defaultSize;
				childTop = y * defaultSize;

				childRight = childLeft + defaultSize;
				childBottom = childTop + defaultSize;

				tiles[y][x]
						.layout(childLeft, childTop, childRight, childBottom);

			}
		}

		// Save the layout left and top
		layoutLeft = l;
		layoutTop = t;
	}

	// ------------------------------------------------------------------------
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The children are drawn first so that the path lines and balls paint over the tiles.
		super.dispatchDraw(canvas);

		/** Everything else must be drawn first to draw over it! */

		// Draw the path of the word that we've decided is appropriate to plot
		// for our user
		if (pathVisible) {
			if (path != null && path.size() > 0) {
				// Grab a few resources!
				Resources res = getResources();
				int orange = res.getColor(R.color.wordhero_orange);
				int ballcolor = res.getColor(R.color.wordhero_bonusballone);

				// Create a paint object and a drawable object with which to
				// draw our lines with
				Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
				pt.setColor(orange);
				pt.setStrokeWidth(4f);
				pt.setStyle(Paint.Style.STROKE);

				// Look, an oval!
				OvalShape newOvalShape = new OvalShape();
				ShapeDrawable sd = new ShapeDrawable(newOvalShape);

				// Grab the default paint
				Paint dt = sd.getPaint();
				dt.setColor(ballcolor);
				dt.setStyle(Paint.Style.FILL_AND_STROKE);

				// Create a beginning point; the first ball gets its own color
				Point startPoint = pointToPixel((Point) path.get(0));
				Point endPoint;

				// Draw it a bunch of times!
				for (int index = 1; index < path.size(); ++index) {
					endPoint = pointToPixel((Point) path.get(index));

					canvas.drawLine(startPoint.x, startPoint.y, endPoint.x,
							endPoint.y, pt);
					// Only the first ball uses the bonus colour; the paint is then switched to
					// orange. A new drawable is made on each draw, so every frame starts with the
					// bonus colour again.
					if (index == 1) {
						canvas.drawCircle(startPoint.x, startPoint.y, 4f, dt);
						dt.setColor(orange);
					}
					canvas.drawCircle(endPoint.x, endPoint.y, 4f, dt);
					startPoint = endPoint;
				}
			}
		}

	}

	// ------------------------------------------------------------------------
	private Point pointToPixel(final Point p) {
		int pixLeft = 0;
		int pixTop = 0;

		int smallestSide = boardSize;
		int size = smallestSide / 4;

		// Maps a cell to a point three quarters into its tile, in the board's own coordinates as
		// the tiles are laid out: size 60, cell (1,2) gives left = 120 + 45 and top = 60 + 45.
		pixLeft = (p.y * size) + ((3 * size) / 4);
		pixTop = (p.x * size) + ((3 * size) / 4);

		// Create and return a new point
		return new Point(pixLeft, pixTop);

	}

}
