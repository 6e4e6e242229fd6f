/*
 * Callbacks for a drag across game tiles: a start signal, then updated and final lists of the
 * selected tiles.
 */
package com.rensario.wordhero.common.interfaces;

import com.rensario.wordhero.common.ui.SingleGameTileView;

import java.util.ArrayList;

public interface GameBoardSelectionListener {
	public void onSelectionStart();
	public void onSelectionUpdated(ArrayList<SingleGameTileView> selectedTiles);
	public void onSelectionComplete(ArrayList<SingleGameTileView> selectedTiles);
}
