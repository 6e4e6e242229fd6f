package com.rensario.wordhero.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.adapterItemComparators.WordItemComparator;
import com.rensario.wordhero.common.adapterItems.WordItem;
import com.rensario.wordhero.common.adapters.PagerAdapter_Results_All_Words;
import com.rensario.wordhero.common.api.Digraphs;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.async.Task_RunBoggleSolver;
import com.velvolia.core.AsyncTaskInfra.AsyncTaskCompleteListener;
import com.velvolia.core.Utils.Symbols;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Shows the results of a completed round.
 * 
 * It requires an activity as its context.
 *
 */
public class GameResultsView extends LinearLayout implements AsyncTaskCompleteListener<Symbols>{
    
    private LinearLayout	mMainContainer;
    private LayoutInflater	mInflater;
    private Context			mContext;
    private final String    LOG_TAG = GameResultsView.class.getName();
    


    private int notFoundColor;
    private int foundColor;
    private int backgroundFoundColor;

    /* Used for  minor paint  changes on the selected words */
    private String lastWordHighlighted = "";
    
    // Vars for inputing via code calls
 	public List<String>               gamedata_userFoundWords;
 	public List<String>               gamedata_commonWords;
 	public List<String>               gamedata_obscureWords;
 	public List<String>               gamedata_themeWords;
 	public ArrayList<WordItem>        gamedata_commonWords_wi;
 	public ArrayList<WordItem>        gamedata_obscureWords_wi;
 	public ArrayList<WordItem>        gamedata_themeWords_wi;
  	public String                     gamedata_board;
  	public String                     gamedata_gameTheme;
  	public Integer                    gamedata_userScore;
  	public float                      gamedata_playedTime;
  	private List<Integer>             gamedata_bonuses;
  	private int                       gamedata_bonus;
    
    
    /** Calculates the score for a word. */
    private Scoreword                wordScorer;
    
 	/** Solver, calculates results for the loaded board */
    private Task_RunBoggleSolver     solver;
    /** is the parsed results on a per tile based system */
    private SparseArray<ArrayList<String>>  solver_results;

    public GameResultsView(Context context, AttributeSet attrs) 
        {
        super(context, attrs);
        this.mContext = context;

        // assign the inflator and other resources
        init( context );
        
        }
    
    private void init(Context context) 
        {
        // inflate default layout and add to view
        mInflater       = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMainContainer    = (LinearLayout) mInflater.inflate(R.layout.game_results_view, null);
        LayoutParams p  = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        addView(mMainContainer, p);	

        // create the scorer
        wordScorer = new Scoreword( "", false );

        // Define some colors for use inside the class
		notFoundColor = context.getResources().getColor( R.color.wordhero_silver );
		foundColor	  = context.getResources().getColor( R.color.wordhero_white );
		backgroundFoundColor = context.getResources().getColor( R.color.wordhero_lightblue );
        }
 
    
    
    /**
     * Use this when the activity has the data already (no ids sent by extra bundle)
     * 
     * @param board
     * @param commonWords
     * @param obscureWords
     * @param themeWords
     * @param gameTheme
     * @param userFoundWords
     * @param userScore
     * @param playedTime
     * @param bonus
     * @param bonuses
     */
    public void setupVars( 	String board,
    						    	    final List<String> commonWords,
    						    	    final List<String> obscureWords,
    						    	    final List<String> themeWords,
    						    	    String gameTheme,
    						    	    final List<String> userFoundWords,
    						    	    final Integer userScore,
    						    	    final float playedTime,
    						    	    final int bonus,
    						    	    final List<Integer> bonuses )
        {
        this.gamedata_commonWords 	 = commonWords;
        this.gamedata_obscureWords	 = obscureWords;
        this.gamedata_themeWords	 = themeWords;
        this.gamedata_userFoundWords = userFoundWords;
        this.gamedata_board          = board;
        this.gamedata_gameTheme		 = gameTheme;
        this.gamedata_userScore		 = userScore;
        this.gamedata_playedTime	 = playedTime;
        this.gamedata_bonus			 = bonus;
        this.gamedata_bonuses		 = bonuses;
        }
    
 

    /** Thus begins section to link stuff to the class constructs after UI Init. **/
    
    /**
     * Run once, after setupVars()
     */
    public void secondaryInit( Context context )
    	{
		// link up the miniboard and populate it.
		SmallBoardGameView miniboard = (SmallBoardGameView) mMainContainer.findViewById(R.id.miniboard);
	    // These calls read the fields set by setupVars, so setupVars must run first.
	    miniboard.setLetters( gamedata_board );
	    miniboard.setBonuses( gamedata_bonuses );
	    miniboard.setCallback( this );
	    
	    updateGameResultsArea();
    	
	    // Initiate our Adapter and feed it the data
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        PagerAdapter_Results_All_Words adapter = new PagerAdapter_Results_All_Words( context );
        
        // The WordItem lists must exist before the adapter receives them and before any filter
        // pass hides items in them.
        createWordItemArrays();
        adapter.setAllWords( gamedata_commonWords_wi, gamedata_obscureWords_wi, gamedata_themeWords_wi );
        adapter.calculateCountsForPageTitles();
        adapter.setCallback( this );
        
        // connection in the adapter.
        pager.setAdapter( adapter );
        // Up to three pages on each side of the current one stay alive instead of being destroyed.
        pager.setOffscreenPageLimit( 3 );
        
        // set up the link from the screen.
        TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.indicator);
        tabs.setViewPager( pager );

        // start the solver for this board
    	solver = new Task_RunBoggleSolver( this );
    	solver.setBoard( gamedata_board );
    	solver.setWordList( gamedata_commonWords, gamedata_obscureWords );
    	solver.execute();
    	}
    
    
    /**
     * will copy and pour List<String> 's to ArrayList<WordItem> while calculating fields
     */
    private void createWordItemArrays()
    	{
    	gamedata_commonWords_wi  = new ArrayList<WordItem>();
    	gamedata_obscureWords_wi = new ArrayList<WordItem>();
    	gamedata_themeWords_wi   = new ArrayList<WordItem>();
    	boolean boosted;

    	for (String s : gamedata_commonWords )
    		{
    		// A common or obscure word that is also in the theme list is scored as boosted. Theme
    		// words are always boosted.
    		boosted = gamedata_themeWords.contains( s );
            gamedata_commonWords_wi.add( CreateWordItem( s, boosted ) );
    		}
    	
    	for (String s : gamedata_obscureWords )
    		{
    		boosted = gamedata_themeWords.contains( s );
            gamedata_obscureWords_wi.add( CreateWordItem( s, boosted ) );
    		}

    	for (String s : gamedata_themeWords )
    		{
            gamedata_themeWords_wi.add( CreateWordItem( s, true ) );
    		}
    	
        Collections.sort( gamedata_commonWords_wi, new WordItemComparator() );
        Collections.sort( gamedata_obscureWords_wi, new WordItemComparator() );
        Collections.sort( gamedata_themeWords_wi, new WordItemComparator() );
    	
    	return;
    	}

    private WordItem CreateWordItem( String word, boolean boosted )
    	{
    	WordItem w;
    	boolean userFound = false;
        int textColor = notFoundColor;
        // Words the user did not find keep background colour 0 and the silver text colour.
        int itemBackgroundColor = 0;
		wordScorer.setWord( word, boosted );
        
		// was this already in the users list
		userFound = ( gamedata_userFoundWords.contains( word ) ) ? true : false;
        if (userFound) 
            {
            textColor = foundColor;
            itemBackgroundColor = backgroundFoundColor;
            }
		
		w = new WordItem( word, wordScorer.getScore(), textColor, itemBackgroundColor );
		w.setWasFound( userFound );
		
		return w;
    	}
    
    /**
     * Fills the summary area with the scores and word statistics
     */
    private void updateGameResultsArea()
    	{
	    // USER DATA
        // Points, Max Points, Words, of, Words bonus
		GameResultsSummaryView sview = (GameResultsSummaryView) mMainContainer.findViewById(R.id.infobar);
        // This unboxes userScore, so it must not be null.
        sview.setUserScore( gamedata_userScore );
        
        // maximum score over all available words
        Integer max_score_possible = 0;
        Scoreword scorer = new Scoreword( "", false );
        
    	// The maximum sums only the common and obscure lists. Theme membership only boosts the
    	// score of a word found in those lists.
    	for (String s : gamedata_commonWords )
    		{
    		boolean boosted = gamedata_themeWords.contains( s );
    		scorer.setWord( s, boosted );
    		max_score_possible += scorer.getScore();
    		}
    	
    	for (String s : gamedata_obscureWords )
    		{
    		boolean boosted = gamedata_themeWords.contains( s );
    		scorer.setWord( s, boosted );
    		max_score_possible += scorer.getScore();
    		}
    	
        sview.setMaxScore( max_score_possible );
        sview.setNumWords( gamedata_userFoundWords.size() );
        // The word total also covers only common and obscure words.
        sview.setMaxWords( gamedata_commonWords.size() + gamedata_obscureWords.size() );

        sview.calcWordpercentage();
		
        
        // show or hide the bonus fields on the view.
		switch (gamedata_bonus)
			{
			case 0:  // no bonus at all
				sview.setBonusOne( false );
				sview.setBonusTwo( false );
				break;
			case 1:
				sview.setBonusOne( true );
				sview.setBonusTwo( false );
				break;
			default: 																// also case 2
				sview.setBonusOne( true );
				sview.setBonusTwo( true );
				break;
			}
		
		
		    // The last score parts
        // Board type, Points per word,  Ave word length,   Seconds/word 
        sview.setBoardType( gamedata_gameTheme );
        float length = 0;
        float points = 0;
        for (String s : gamedata_userFoundWords )
        	{
    		boolean boosted = gamedata_themeWords.contains( s );
    		scorer.setWord( s, boosted );
    		length 	+= s.length();
        	points += scorer.getScore();
        	}
        
        // avoid div by zero
        if (gamedata_userFoundWords.size() > 0 ) 
        	{
        	points = points / gamedata_userFoundWords.size();
        	length = length / gamedata_userFoundWords.size();
        	}

        sview.setAveragePointsPerWord( points );
        sview.setAverageWordLength( length );
        
        // For example, 120 seconds with 8 words gives 15.0 seconds per word, and 0 words shows 0.
        float seconds_per_word = ( gamedata_userFoundWords.size() > 0 ) ? 
        							gamedata_playedTime / gamedata_userFoundWords.size()
        							:
        						0f;	
        
        sview.setAverageSecondsPerWord( seconds_per_word );
        
    	return;
    	}
    
    // ** Lexiconic Processing 

    /**
     * Removes the selection on this word group
     * @param list
     */
    private void clearSelection(ArrayList<WordItem> list) 
	    {
	    for ( WordItem w : list )
	    	w.setHidden( false );
    	return;
    	}

	/**
    * CORE of results page. This is done each time a miniboard selection changes.
	*   
	*   Hides every word of the word lists that cannot use all of the board tiles
	*   selected on the miniboard, and shows the rest.
	*/
	private void filter_results_lists()
		{
        // A selection made before the solver finishes is dropped here. BoardSolverComplete reruns
        // this filter once the results arrive.
        if (solver_results == null) 
            {
            Log.i( LOG_TAG, "solver not done yet!" );
            return;
            }
        

        SmallBoardGameView miniboard = (SmallBoardGameView) mMainContainer.findViewById(R.id.miniboard);
        ArrayList<Point> input_path = miniboard.getSelectedTiles();
        ArrayList<String> letter_universe;
		
    	// An empty selection unhides every word in all three lists.
    	if ( input_path.size() == 0 )
    		{
    		clearSelection( gamedata_commonWords_wi );
    		clearSelection( gamedata_obscureWords_wi );
    		clearSelection( gamedata_themeWords_wi );

            } 
    	else 
    		{
	    	// Step 0 Set up
    		// Local scratch space to hold working sets
    		HashSet<String> commonWords  = new HashSet<String>();
    		HashSet<String> obscureWords = new HashSet<String>();
    		HashSet<String> themeWords   = new HashSet<String>();
    		commonWords.addAll( gamedata_commonWords );
    		obscureWords.addAll( gamedata_obscureWords );
    		themeWords.addAll( gamedata_themeWords );
        
            
    		// Step 1 -- Filter set by position in the board
    		// keeps only the words the solver found through every selected tile
    			for ( Point p : input_path )
					{
					// this is the core trick of the class, better be correct! 
					Integer index = (p.x * 4) + p.y;

					// the list of filter words checked
		            ArrayList<String> validWords = solver_results.get( index );
		            // a tile on no word's path has no entry: no word passes
		            if (validWords == null) validWords = new ArrayList<String>();
		            
		            // updates the sets 
		            commonWords.retainAll( validWords );
		            obscureWords.retainAll( validWords );
		            themeWords.retainAll( validWords );
					}

            // applies the intersection to ui
            updateWordVisibility( gamedata_commonWords_wi, commonWords );
            updateWordVisibility( gamedata_obscureWords_wi, obscureWords );
            updateWordVisibility( gamedata_themeWords_wi, themeWords );

            // 2nd pass to enforce duplicate letters in the selection
            letter_universe = new ArrayList<String>();
            for ( Point p : input_path )
                {
                int i = (p.x * 4) + p.y;
                // the tile's letters as the word lists spell them (lower case, two-letter tiles expanded)
                letter_universe.add( new Digraphs( gamedata_board.substring( i, i + 1 ) ).getResult().toLowerCase() );
                }
			secondStageFilterForDuplicateLettersInSelection( gamedata_commonWords_wi, letter_universe );
			secondStageFilterForDuplicateLettersInSelection( gamedata_obscureWords_wi, letter_universe );
			secondStageFilterForDuplicateLettersInSelection( gamedata_themeWords_wi, letter_universe );

		    }
		    
    	// mContext must be an Activity or the cast fails. The adapter refresh is posted to the UI
    	// thread and skipped once the activity is finishing.
    	Activity myActivity = (Activity)(mContext);
    	if (myActivity!=null)
			{
			myActivity.runOnUiThread(new Runnable() 
				{
				public void run() 
					{
					// update all the adapters for common or obscure
					if (!((Activity)mContext).isFinishing())
						{
                        ViewPager vp = (ViewPager)findViewById(R.id.pager);
                        PagerAdapter_Results_All_Words myAdapter = (PagerAdapter_Results_All_Words)vp.getAdapter();
						myAdapter.notifyAdaptersUpdated();
						}
					}
				});	
			}
		    
		}


	private void updateWordVisibility(ArrayList<WordItem> list, HashSet<String> validWords)
	    {
        for ( WordItem item : list )
            {
            if (validWords.contains( item.getWord() ))
                item.setHidden( false );
            else
                item.setHidden( true );
            }
	    }



	    //
	    // Hides the shown words that do not contain every selected letter, counting repeated letters.
	    //
		private void secondStageFilterForDuplicateLettersInSelection(ArrayList<WordItem> list, ArrayList<String> letter_universe) 
			{
		    for ( WordItem w : list )
				{
		    	// Only words still shown after the tile intersection are checked, and hidden words
		    	// stay hidden.
		    	if (w.isHidden()) continue;
		    	// every letter found is used up so a repeated letter must appear again
		    	String word = w.getWord();
		    	boolean valid = true;
				for ( String s : letter_universe )
					{
					// Each matched letter is replaced by "?" so it cannot satisfy the next
					// selected copy. For example, selected letters E, E keep "TREE" but hide
					// "TEN".
					if (word.contains( s ))
						word = word.replaceFirst( s, "?" );
					else
						valid = false;
					}
				if (!valid)
                    w.setHidden( true );
				}
			return;
			}

		
		private void HighlightWord()
	    	{
            
            ViewPager vp = (ViewPager)findViewById(R.id.pager);
			PagerAdapter_Results_All_Words pa = (PagerAdapter_Results_All_Words)vp.getAdapter();
			String word = pa.WordForPathDrawing;
            SmallBoardGameView miniboard = (SmallBoardGameView) mMainContainer.findViewById(R.id.miniboard);
	    	
	    	// if the word == last word, perform a toggle of the effect if active.
	    	if ( lastWordHighlighted.contentEquals(word) )
	    		{
	    		// if the solution has been drawn, then lets remove the word selection.
	    		if (miniboard.solution_LastIndexDrawn == -1)
		    		{
		    		miniboard.hideDrawWord();
		    		lastWordHighlighted = "";
		    		}
	    		else
	    			{
	    			// if it is not drawn, then a second tap is just a redraw of the same word solution.
	    			miniboard.setDrawWord( word );
		    		miniboard.showDrawWord();
		    		}
	    		}
	    	else
		    	{
		    	lastWordHighlighted = word;
		    	miniboard.setDrawWord( word );
		    	miniboard.showDrawWord();
		    	}

	    	miniboard.invalidate();
	    	return;
	    	}


        /**
         * This is the simple call back from listeners associated with this class.
         * The flavors of listeners vary but the relevant tags should be handled here
         * immediately for the master copies of the word lists.
         */
        @Override
        public void onTaskComplete( Symbols sym ) 
            {
            switch ( sym )
                {
                case MiniBoardSelectionChanged:
                    filter_results_lists();
                    break;
                case BoardSolverComplete:
                    // The results are stored before filtering so that any selection made while the
                    // solver ran is applied now.
                    solver_results = solver.getResults();
                    filter_results_lists();
                    break;
                case ResultsListWordSelectedForPathDrawing:
                        // Path drawing needs solver results, so word taps made before the solver
                        // finishes are ignored.
                        if (solver_results==null) 
                            {
                            break;
                            }
                        HighlightWord(); 
                    break;
                default: 
                    break;
                }
            }
        
    }
