/*
 * Runs BoggleSolver off the main thread on one board string and a combined word list. When it
 * finishes and was not cancelled, it reports Symbols.BoardSolverComplete to the callback.
 * setWordList and setBoard must be called before execute. getResults works only after completion,
 * because the solver is created in the background step.
 */
package com.rensario.wordhero.common.async;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.rensario.wordhero.common.solver.BoggleSolver;
import com.velvolia.core.AsyncTaskInfra.AsyncTaskCompleteListener;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;
import java.util.List;

public class Task_RunBoggleSolver extends AsyncTask<Void, Void, Void>{
	private AsyncTaskCompleteListener<Symbols> callback;	
	private BoggleSolver solver;
	private String board;
	private ArrayList<String> all_words;
	
	public Task_RunBoggleSolver(AsyncTaskCompleteListener<Symbols> callback) {
		this.callback = callback;
	}
	
	/**
	 * Good words come first, then rare words. Duplicates are kept.
	 */
	public void setWordList(List<String> goodwords, List<String> rarewords) {
		all_words = new ArrayList<String>();
		all_words.addAll(goodwords);
		all_words.addAll(rarewords);
	}
	
	public void setBoard(String board) {
		this.board = board;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		solver = new BoggleSolver(board, all_words);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// If the task was cancelled, the callback is not told anything.
		if (!isCancelled()) {
			if (callback != null) {
				callback.onTaskComplete(Symbols.BoardSolverComplete);
			}
		}
	}
	
	public SparseArray<ArrayList<String>> getResults() {
		return solver.getResults();
	}
	
}
