/*
 * A touch listener that handles nothing: returning false leaves every touch unconsumed for the
 * view's own handling.
 */
package com.rensario.wordhero.game.GameBoard;

import android.view.MotionEvent;
import android.view.View;

public class BoardGameViewListener implements View.OnTouchListener {

	@Override
    public boolean onTouch(View v, MotionEvent event) {
    	return false;
    }
}
