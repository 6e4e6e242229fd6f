/*
 * Scores a word by summing fixed values for a to z, skipping '*' and any character that is not a
 * letter. Words of four or more characters are then scaled up by length. Theme words get a flat 10
 * on top. One instance can rescore new words through setWord.
 */
package com.rensario.wordhero.common.api;

public class Scoreword {
	private int[] letterScores = new int[26];
	private String word;
	private Boolean isThemeWord;
	
	public Scoreword(String letters, Boolean isThemeWord) {
		letterScores[0] = 1;
		letterScores[1] = 3;
		letterScores[2] = 2;
		letterScores[3] = 2;
		letterScores[4] = 1;
		letterScores[5] = 4;
		letterScores[6] = 2;
		letterScores[7] = 2;
		letterScores[8] = 2;
		letterScores[9] = 9;
		letterScores[10] = 6;
		letterScores[11] = 2;
		letterScores[12] = 2;
		letterScores[13] = 2;
		letterScores[14] = 2;
		letterScores[15] = 2;
		letterScores[16] = 9;
		letterScores[17] = 2;
		letterScores[18] = 2;
		letterScores[19] = 1;
		letterScores[20] = 2;
		letterScores[21] = 5;
		letterScores[22] = 6;
		letterScores[23] = 9;
		letterScores[24] = 3;
		letterScores[25] = 9;
		
		this.word = letters;
		this.isThemeWord = isThemeWord;
	}
	
	public void setWord(String letters, Boolean isThemeWord) {
		this.word = letters;
		this.isThemeWord = isThemeWord;
	}

	public int getScore() {
		double score = 0;
		for (int i = 0; i < word.length(); i++) {
			String current_letter = word.substring(i, i + 1);
			char char_letter = current_letter.charAt(0);
			
			if (char_letter == '*') continue;
			
			// letters a-z map to numeric values 10-35
			int index = Character.getNumericValue(char_letter) - 10;
			// Digits give values 0 to 9 and other symbols give -1, so both produce a negative
			// index and add nothing. Upper and lower case letters share the same values.
			if (index >= 0) {
				score += letterScores[index];
			}
		}
		
		// The length counts '*' characters too, even though they add no points.
		if (word.length() >= 4) {
			// The multiplier is length/2 - 1: 4 letters gives x1, 5 gives x1.5 and 6 gives x2. For
			// example, a 5-letter sum of 7 becomes floor(10.5) = 10.
			score = (int) Math.floor(score * ((word.length() * 0.5) - 1));
		}
		
		// The bonus is added after scaling, so it is never multiplied.
		if (this.isThemeWord) score += 10;
		
		return (int) score;
	}

	/**
	 * Only the text changes; the theme flag from the last setting stays.
	 */
	public void setWord(String word) {
		this.word = word;
	}
}
