/*
 * Tracks one attempt to spell a target word on a tile grid. Each added letter extends the spelled
 * sequence and records its tile position. canAddLetter refuses a tile already in the path, or a
 * letter that does not continue the target at the current length. isSolved becomes true once the
 * sequence equals the target exactly.
 */
package com.rensario.wordhero.common.api;

import android.graphics.Point;

import java.util.ArrayList;

public class Word {
	private String target = null;
	private String letterSequence = null;
	private ArrayList<Point> used_tiles = null;
	
	public Word(String word_target) {
		letterSequence = "";
		this.target = word_target;
		used_tiles = new ArrayList<Point>();
	}
	
	/**
	 * Each point is copied, so later changes to the caller's list or its points do not alter this
	 * path.
	 */
	public Word(String word_target, String sequence, ArrayList<Point> setuptiles){
		this.target = word_target;
		used_tiles = new ArrayList<Point>();
		for (Point t: setuptiles) {
			Point newPoint = new Point(t.x, t.y);
			used_tiles.add(newPoint);
		}
		letterSequence = sequence;
	}

	/**
	 * After destroy, every other method would dereference null fields, so none may be called.
	 */
	public void destroy() {
		target = null;
		letterSequence = null;
		used_tiles = null;
	}
	
	public void addLetter(String letter, int x, int y) {
		letterSequence = letterSequence + letter;
		Point nextPoint = new Point(x,y);
		used_tiles.add(nextPoint);
	}
	
	/**
	 * Unlike the other overload, this stores the given Point itself rather than a copy.
	 */
	public void addLetter(String letter, Point tilePos) {
		letterSequence = letterSequence + letter;
		used_tiles.add(tilePos);
	}
	
	public boolean canAddLetter(String nextLetter, int x, int y) {
		for (Point p: used_tiles) {
			if (p.equals(x,y)) return false;
		}
		int wordLength = letterSequence.length();
		// nextLetter may hold more than one character, and the check is case-sensitive. For target
		// "STAR" with "ST" spelled, the rest is "AR", so "A" is accepted and "R" is refused.
		if (target.substring(wordLength).startsWith(nextLetter)) return true;
		return false;
	}
	
	public boolean isSolved() {
		if (target.contentEquals(letterSequence)) return true;
		return false;
	}
	
	public int length() {
		return letterSequence.length();
	}
	
	public String getTarget() {
		return target;
	}
	
	public String getWordLetters() {
		return letterSequence;
	}
	
	/**
	 * This returns the live list, so changes made by the caller change this word's path.
	 */
	public ArrayList<Point> getUsedTiles() {
		return used_tiles;
	}
}
