package com.rensario.wordhero.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.wordhero.common.interfaces.CheatDetection;
import com.rensario.wordhero.common.interfaces.GameBoardSelectionListener;
import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.ArrayList;

/**
 * This view is one of the main parts of Gameboard.
 * It displays the normal gameboard and responds to user input.
 *
 * Usage
 * - Selection
 *   - When a user drags a finger over a letter card a check is done to see if it is usable.
 *   - Usable means the letter is adjacent to the last selected letter and not in the
 *     path selected already.
 *   - Unusable cards do not change, usables change and are added to the current path
 *   - See onTouch listener below (BoardGameViewListener.onTouch(...) ) for more code details
 *
 * -Selection Listeners
 * Listeners implement GameBoardSelectionListener and then get assigned to this control via
 * setSelectionListener()
 */
public class BoardGameView extends ViewGroup
    {
        
        private GameBoardSelectionListener listener;
	    public View.OnTouchListener touchListener;
	    
	    private String         letters;
	    public SingleGameTileView[][] gameTiles = null;
	    public int             screenWidth  = 0;
	    public int             screenHeight = 0;
	    private boolean        TilesFinishedBuilding = false;
	    private final String   LOG_TAG = BoardGameView.class.getName();


		public BoardGameView(Context context, AttributeSet attrs) {
	    	super(context, attrs);
	    	
	    	// allocate space for the gaming tiles
	    	gameTiles = new SingleGameTileView[4][4];

	    	//
	    	// set up listeners etc
	    	touchListener = new BoardGameViewListener();
	    	buildTiles();
	    	
	    }
	
        /**
         * This returns the live list used by the touch listener. It is null before the first
         * press, replaced on each press and emptied when a selection ends.
         */
        public ArrayList<SingleGameTileView> getCurrentPath()
            {
                return ( (BoardGameViewListener)touchListener).path;
            }
	    
	    protected void buildTiles() 
	    	{
	    		setOnTouchListener( touchListener ); // apply while tiles build
	    		Context context     = this.getContext();

	    		// used to scale the tile text size to dp
                float density = getResources().getDisplayMetrics().density;

                // This converts 12 dp to pixels, so a density of 2.0 gives 24 px.
                float textSize = 12.0f * density;
                
	    		// builds Tiles and puts them on Screen.
	    		for (int y = 0; y < 4; ++y) 
	    		    {
	    			for (int x = 0; x < 4; ++x) 
	    				{
	    				// builds a single Tile
                        Point coord = new Point(y, x);
	    				SingleGameTileView tempView = new SingleGameTileView(context, coord, textSize);
	    								
	    				// shows the letter score on the Tile.
                        tempView.setDisplayLetterScore();

	    				addView(tempView);
	    				
	    				// This Array is used elsewhere for an easy way back to individual views
	    				gameTiles[y][x] = tempView;          
	    				}
	    			}
	    		// this is used in invalidate();
	    		TilesFinishedBuilding = true;
	    		return;
	    		}
	    
	    @Override
	    public void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
	    	}
	    
	    /**
	     * Used to assign the letters to the board, leverages the ordering within the string as 
	     * the position, four letters per row.
	     *  
	     * @param letters
	     */
	    public void setLetters(String letters)
	    {
	        this.letters = letters;
	        for (int y = 0; y < 4; ++y) {
	            for ( int x = 0; x < 4; ++x )
	                {
	                // The letters are read in row-major order, so row 2, column 1 reads character
	                // 9. The string needs at least 16 characters.
	                int offset = (y * 4) + x;
	                String letter = this.letters.substring( offset, offset + 1 );
	                gameTiles[y][x].setLetter( letter );
	                }
	            }
	        }
	    
	    /**
	     * Determine the dimensions of the view and it's main child
	     */
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	    	{		
	    	int parentHeight	= MeasureSpec.getSize(heightMeasureSpec);
	    	int parentWidth		= MeasureSpec.getSize(widthMeasureSpec);
	    	
	    	PrefsCacheManager myPrefs = PrefsCacheManager.getInstance();
	    	// Edit mode uses 100 percent instead of reading the preference cache. The stored value
	    	// must parse as a float.
	    	Float scale_percentage = (isInEditMode()) ? 100f : Float.parseFloat( myPrefs.getString("screen_scale_percentage", "100")) ;

	    	int using_percentage = (parentHeight < parentWidth)? parentHeight : parentWidth;
	    	// The board is a square on the shorter parent side, scaled by the percentage. A 1080 x
	    	// 1920 parent at 90 percent gives 972 pixels.
	    	screenWidth = (int) ((double)using_percentage * scale_percentage / 100D);
	    	
	    	super.onMeasure(MeasureSpec.makeMeasureSpec( screenWidth, MeasureSpec.EXACTLY),
	    					MeasureSpec.makeMeasureSpec( screenWidth, MeasureSpec.EXACTLY));
	    	return;
            }
	    
	    @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) 
	    	{
	    	// Setting the dimensions of the displayed entries of gaming field
	    	if (gameTiles != null)
		    	{
		    	// Each tile is screenWidth / 4 pixels and the remainder stays blank. 975 pixels
		    	// gives 243-pixel tiles with 3 unused pixels on the right and bottom.
		    	int screenEntrySize = screenWidth / 4;
		    	for (int y = 0; y < 4; y++) 
		    		{
		    		for (int x = 0; x < 4; x++) 
			    		{
		    			
		    			SingleGameTileView view = gameTiles[y][x];
		    			
		    			int tmpLeft		= (x * screenEntrySize);
		    			int tmpTop		= (y * screenEntrySize);
		    			int tmpRight	= tmpLeft + screenEntrySize;
		    			int tmpBottom	= tmpTop + screenEntrySize;
		    			
				    	view.layout(tmpLeft, tmpTop, tmpRight, tmpBottom);
			    		}
		    		} 
		    	}
	    	}
	    
	    /** 
	     * Forcing entire Array of Boggle Tiles to redraw 
	     */
	    @Override
	    public void invalidate()
	    	{
	    		// This guard keeps invalidate calls made before buildTiles has filled gameTiles
	    		// from reaching null entries.
	    		if (TilesFinishedBuilding) for (int y = 0; y < 4; ++y) {
	    			for ( int x = 0; x < 4; ++x ) {
	    				gameTiles[y][x].invalidate();	
	    			    }
	    		    }
	    		super.invalidate();
	    	}

	    
	    /**
	     * This listener handles all of the touch events on the board
	     * 
	     */
	    class BoardGameViewListener implements View.OnTouchListener 
	    	{
	    	
	    	/**
	    	 * Holds the currently selected word, in terms of tiles
	    	 */
	    	public ArrayList<SingleGameTileView>	path;
	    	
	    	@Override
			public boolean onTouch(View touchedView, MotionEvent event) 
	    		{
                // Prevents touch events if we are not enabled
	    		if ( !isEnabled() ) return false;
	    		
	    		// cheat detection code
	    		if ( ( event.getDeviceId() == 0 ) && ( getContext().getApplicationContext() instanceof CheatDetection ) )
	    			((CheatDetection)getContext().getApplicationContext()).setCheater();

                // get the card position selected
                int scaledSize = screenWidth / 4;
                // Tiles are found by integer division: a screenWidth of 400 gives 100-pixel tiles,
                // and x = 250 lands in column 2. Division truncates toward zero, so a touch less
                // than one tile outside the left or top edge still maps to index 0.
                int selectedX  = (int)Math.floor( event.getX() ) / scaledSize;
                int selectedY  = (int)Math.floor( event.getY() ) / scaledSize;
                // Leaving the board ends the selection. The path is null if no ACTION_DOWN has
                // arrived yet, and the listener then receives null.
                if ((selectedY > 3) || (selectedX > 3) || (selectedX < 0) || (selectedY < 0))
                    {
                    // At this point we have left the board entirely. We will end selection.
                    onSelectionComplete(path);
                    // The list is cleared after the listener returns, so a listener that keeps the
                    // path must copy it.
                    if (path!=null) path.clear();
                    return false;
                    }

                SingleGameTileView view = gameTiles[selectedY][selectedX];
                
                // Assign the action base on what was sent to us
	    		switch (event.getAction()) 
		    		{
		    	    // If we got a press, we need to start a new path	
		    		case android.view.MotionEvent.ACTION_DOWN: 
			    		{
			    		// Each press starts a fresh list, so getCurrentPath returns a different
			    		// object after every new touch.
			    		path = new ArrayList<SingleGameTileView>(1);
			    		
			    		// we also need to store the current card in the path
			    		path.add(view);
			    		
			    		// report that the current selection process has started.
			    		onSelectionStart();
			    		
			    		// Set the state of the view that was pushed to selected
			    		view.setState( 2 );
			    		
			    		break;
			    		}
			    	// If we got an up release the selection is complete
			    	case android.view.MotionEvent.ACTION_UP: 
				    	{
				    	onSelectionComplete(path);
				    	path.clear();
				    	return false;
				    	}
					default:  {
					    // Apply the actions we see DOWN or MOVE, others are ignored
					    if ( ( event.getAction() == MotionEvent.ACTION_DOWN ) || 
					         ( event.getAction() == MotionEvent.ACTION_MOVE ) )
					    {
					    // At this point we have touched the view. We will anticipate more
					    // actions and pay attention. 
					    boolean hit = view.isInHitRegion( Math.round( event.getX() ), Math.round( event.getY() ) );
					    boolean acceptable_card = false;
					    
					    // only cards adjacent to the last card in the path are acceptable
					    if (path.size() > 0 )
						    {
						    SingleGameTileView last_card = path.get(path.size() - 1);
						    
						    int prev_x = last_card.getCoordinates().x;
						    int prev_y = last_card.getCoordinates().y;
						    // Rect.contains excludes the right and bottom edges, so this is the
						    // 3x3 block around the last card, the card itself included. A last
						    // card at (1,1) accepts 0 to 2 on both axes.
						    Rect adjacentArea = new Rect( prev_x-1, prev_y-1, prev_x+2, prev_y+2 );
						    
						    int current_x = view.getCoordinates().x;
						    int current_y = view.getCoordinates().y;

						    if ( adjacentArea.contains(current_x, current_y) )
						        acceptable_card = true;
						    }
					    
					    
					    // If we hit an adjacent card, update the path
					    if ( hit && acceptable_card)
					        {
					        if (path.contains(view))
					            {
					            // If this is the second last card, we need to roll back
					            int cardIndexInPath = path.indexOf(view);
					            // Sliding back onto the card before the last one undoes the last
					            // step. Touching any other card already in the path does nothing,
					            // so a tile is never used twice.
					            if ( cardIndexInPath == ( path.size() - 2 ) )
					                {
					                int lastIndexOfPath = path.size()-1;
					                SingleGameTileView removedCard = path.get(lastIndexOfPath);
					                // back to the normal state
					                removedCard.setState(0);
					                path.remove(removedCard);
					                onSelectionUpdated(path);
					                }
					            }
					        else
						        {
                                // note we do not allow the user to touch any given card twice in a
                                // word
					            path.add(view);
                                view.setState(2);
                                onSelectionUpdated(path);
						        }
						    
					        }
					    }
						break;
					    }
		    		} // End switch
	    		
	    		return true;
	    		} // onTouch() End
	    	} // End inner class
	    

        // ********************************************************
        // Methods that handle Listener linkages
        // ********************************************************	    
        /*
         * Selection events should be broadcast to anyone listening on this class.
         * To implement a listener, then just add a class that implements "GameBoardSelectionListener"
         */
        
        protected void onSelectionComplete(ArrayList<SingleGameTileView> path) 
            {
            if (listener == null) return;
            listener.onSelectionComplete(path);
            }
        
        protected void onSelectionStart() 
            {
            if (listener == null) return;
            listener.onSelectionStart();
            }
        
        protected void onSelectionUpdated(ArrayList<SingleGameTileView> path) 
            {
            if (listener == null) return;
            listener.onSelectionUpdated(path);
            }
        
        public void setSelectionListener( GameBoardSelectionListener l )
            {
            listener = l;
            }
            
        // ********************************************************
        // Listener linkages End
        // ********************************************************

	}
