/*
 * Base for single-layout tutorial screens. onCreate has the subclass set its layout through
 * doLayout, then binds tutorial_next_button to doNextTask, which starts the subclass's next intent
 * with a slide transition and finishes the current screen. doSkipTask ends the chain and routes to
 * new-user creation when no user key is stored.
 */
package com.rensario.wordhero.Activities.Tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensario.wordhero.Activities.Activity_Local_BaseClass;
import com.rensario.wordhero.Activities.Activity_NewUser;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.velvolia.core.Singletons.PrefsCacheManager;

public abstract class Activity_Tutorial_BaseClass extends Activity_Local_BaseClass{

	//YOU MUST PROVIDE A LAYOUT RESOURCE THAT MATCHES YOUR ACTIVITY
	protected abstract void doLayout();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doLayout must run first because addButtonCallbacks looks up tutorial_next_button in that
        // layout; without it findViewById returns null and setOnClickListener throws.
        doLayout();
        addButtonCallbacks();
    }
    
    @Override
	public void onDestroy() {
    	// Clearing the listener detaches the anonymous class, and its reference to this activity,
    	// from the button.
    	removeButtonCallbacks();
		super.onDestroy();
	}

	protected abstract Intent getNextTaskIntent();

    protected void doNextTask() {
    	Intent nextTaskIntent = getNextTaskIntent();
		startActivity(nextTaskIntent);
		overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
		finish();
    }

    protected void doSkipTask() {
		if(PrefsCacheManager.getInstance().getString(getString(R.string.SERVER_DATA_user_key), "").length()==0) {
			Intent createIntent = new Intent(this, Activity_NewUser.class);
			startActivity(createIntent);
			finish();
		} else {
			finish();
		}
	}

    protected void addButtonCallbacks() {
		Button nextButton = (Button)findViewById(R.id.tutorial_next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	SoundManager.action_click();
		    	doNextTask();
		    }
		});
    }
    

    protected void removeButtonCallbacks() {
		Button nextButton = (Button)findViewById(R.id.tutorial_next_button);
		nextButton.setOnClickListener(null);
    }
}
