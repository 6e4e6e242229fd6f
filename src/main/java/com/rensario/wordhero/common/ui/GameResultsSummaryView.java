/*
 * Inflates a results-summary layout into this view and fills its text fields through one setter
 * per statistic. Each setter looks up its own field by id and writes formatted text into it.
 * setNumWords and setMaxWords also store their counts, so calcWordpercentage can add a percentage
 * afterwards. calcWordpercentage must therefore run after both count setters.
 */
package com.rensario.wordhero.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.wordhero.common.R;

public class GameResultsSummaryView extends LinearLayout {

    private LayoutInflater mInflater;
    private RelativeLayout   mMainContainer;
    /**
     * Stored by setNumWords and setMaxWords; only calcWordpercentage reads them back.
     */
    private int num_words = 0;
    private int max_words = 0;

       
    public GameResultsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init( context );
    }
    

    private void init(Context context) 
        {
        // inflate default layout and add to view
        mInflater       = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the layout root's own size params, so the params built
        // below make it fill this view.
        mMainContainer    = (RelativeLayout) mInflater.inflate(R.layout.fragment_game_results_summary, null);
        LayoutParams p  = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        addView(mMainContainer, p);    
    	}
    
    public void setUserScore( int p )
    	{
    	// Every setter searches this view's children, so they only find their fields after init
    	// has added the inflated layout.
    	TextView t = (TextView)findViewById(R.id.score_points);
    	t.setText( ((Integer)p).toString() );
    	}
    
    public void setMaxScore( int p )
    	{
    	TextView t = (TextView)findViewById(R.id.max_points);
    	t.setText( "/" + ((Integer)p).toString() );
    	}
    
    public void setNumWords( int p )
    	{
    	num_words = p;
    	TextView t = (TextView)findViewById(R.id.num_users_words);
    	t.setText( ((Integer)p).toString() );
    	}
    
    public void setMaxWords( int p )
    	{
    	max_words = p;
    	TextView t = (TextView)findViewById(R.id.max_words);
    	t.setText( "/" + ((Integer)p).toString() );
    	}
    
    public void setBoardType( String p )
	    {
    	TextView t = (TextView)findViewById(R.id.board_type);
	    // An empty theme name is shown as "Normal"; a null name would throw on length().
	    t.setText(  p.length()==0 ? "Normal" : p );
	    }
    
    public void setAveragePointsPerWord( float p )
    	{
    	TextView t = (TextView)findViewById(R.id.avg_points_per_word);
    	// One decimal place, rounded, in the default locale: 2.46 shows as "2.5".
    	t.setText( String.format("%.1f", p ) );
    	}
    
    public void setAverageWordLength( float p )
	    {
		TextView t = (TextView)findViewById(R.id.avg_word_len);
		t.setText( String.format("%.1f", p ) );
		}
    
    public void setAverageSecondsPerWord( float p )
	    {
		TextView t = (TextView)findViewById(R.id.seconds_per_word);
		t.setText( String.format("%.1f", p ) );
		}
    
    public void setBonusOne( boolean on )
	    {
		TextView t = (TextView)findViewById(R.id.words_bonus_1);
		// INVISIBLE keeps the label's space, so the surrounding layout does not shift.
		if ( on )
			t.setVisibility( VISIBLE );
		else
			t.setVisibility( INVISIBLE );
		}
    
    public void setBonusTwo( boolean on )
	    {
		TextView t = (TextView)findViewById(R.id.words_bonus_2);
		if ( on )
			t.setVisibility( VISIBLE );
		else
			t.setVisibility( INVISIBLE );
		}
    
    public void calcWordpercentage()
	    {
		// skip the percentage when there are no words at all
		if ( max_words > 0 )
			{
			// Replaces the text setMaxWords wrote, and the integer math truncates: 7 of 20 words
			// gives 700 / 20 = 35, shown as "/20 (35%)".
			TextView t = (TextView)findViewById(R.id.max_words);
			t.setText( "/" + ((Integer)this.max_words).toString() 
					 + " (" + ((Integer)(100 * this.num_words / this.max_words)).toString() + "%)");
			}
		}
    
    }
