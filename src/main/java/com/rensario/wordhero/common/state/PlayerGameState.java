package com.rensario.wordhero.common.state;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * WordHero - Core Game State
 * 
 * This is the core game state object that allows all activities to access current state of the game; 
 * 
 */
public class PlayerGameState {
	/**
	 * isWrongGuessCountMax becomes true at the fifth wrong guess and stays true until the count is
	 * reset.
	 */
	private final static int MAX_WRONG_GUESSES = 5;												// max wrong guesses
	
	private ArrayList<String> played_words;														// all words found in game
	private int played_common_words;															// total common words found
	private int played_other_words;																// total other words found
	private int game_score;																		// total game score
	private boolean bonus1Hit;																	// was bonus 1 hit
	private boolean bonus2Hit;																	// was bonus 2 hit
	private int[][] bonuses;
	private int best_word_score;
	private String best_word;
	private int wrongGuesses;																	// wrong guesses made so far
	private String gameLog;
	private String current_game_board;
	private String originalGameBoard;
	private long lastActionTimeStamp;
	private long startTimeTimeStamp, endTimeTimeStamp;
	
	/**
	 * played_words and gameLog stay null until clearGameData runs, so it must be called before
	 * words are checked, added or logged.
	 */
	public PlayerGameState() {
	    game_score = 0;
	    bonus1Hit = false;
	    bonus2Hit = false;
	    bonuses = new int[4][4];
	}
	
	public void clearGameData(){
		played_words = new ArrayList<String>();													// all words found in game
		played_common_words = 0;																// total common words found
		played_other_words = 0;																	// total other words found
		game_score = 0;																			// total game score
		bonuses = new int[4][4];
		bonus1Hit = false;
		bonus2Hit = false;
		best_word_score = 0;
		best_word = "";
		wrongGuesses = 0;
		gameLog = "";
		// All three timestamps start equal, so the total game time is 0 until setEndTimeTimeStamp
		// runs, and the first timed log entry measures from the start.
		startTimeTimeStamp = System.currentTimeMillis();
		lastActionTimeStamp = startTimeTimeStamp;
		endTimeTimeStamp = startTimeTimeStamp;
	}
	
	
	/**
	 * Returns true if this word has been entered; 
	 * 
	 * @param word
	 */
	public boolean thisWordPlayed(String word) {
		// This is an exact, case-sensitive match against the stored strings.
		if(played_words.contains(word)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns all entered words; 
	 */
	public ArrayList<String> getPlayedWords() {
		return played_words;
	}
	
	/**
	 * Adds a word to the played word list in game state; 
	 * 
	 * @param word
	 */
	public void addPlayedWord(String word) {
		played_words.add(word);
	}
	
	/**
	 * Returns the current game score; 
	 */
	public int getScore() {
		return game_score;
	}
	
	
	/**
	 * Add to the game score; 
	 * 
	 * @param word_score
	 */
	public void addToScore(int word_score) {
		game_score += word_score;
	}
	
	/**
	 * Increment solver status to include a found word; 
	 */
	public void incrementCommonWordsFoundCount(){
		played_common_words++;
	}
	
	public void incrementOtherWordsFoundCount(){
		played_other_words++;
	}
	
	public int getPlayedCommonWordsCount(){
		return played_common_words;
	}
	
	public int getPlayedOtherWordsCount(){
		return played_other_words;
	}
	
	public String getBestWord(){
		return best_word;
	}
	
	public void setBestWord(String word){
		best_word = word;
	}
	
	public int getBestWordScore(){
		return best_word_score;
	}
	
	public void setBestWordScore(int bestScore){
		best_word_score = bestScore;
	}
	
	public void setBonus1Hit(){
		bonus1Hit = true;
	}
	
	public void setBonus2Hit(){
		bonus2Hit = true;
	}
	
	public boolean isBonus1Hit(){
		return bonus1Hit;
	}
	
	public boolean isBonus2Hit(){
		return bonus2Hit;
	}
	
	public void setEndTimeTimeStamp(){
		endTimeTimeStamp = System.currentTimeMillis();
	}
	
	public float getTotalGameTime(){
		// Milliseconds are converted to seconds, e.g. 95500 ms gives 95.5.
		return  (endTimeTimeStamp - startTimeTimeStamp) / 1000.0f;
	}
	
	/**
	 * Gives the number of bonuses hit, from 0 to 2.
	 */
	public int getBonusStateForResults(){
		int ret = 0;
		if(isBonus1Hit()){
			ret++;
		}
		if(isBonus2Hit()){
			ret++;
		}
		return ret;
	}
	
	/**
	 * Returns 16 states in row-major order, so index row * 4 + col matches the tile ids in
	 * BoggleSolver.
	 */
	public List<Integer> getAllTileBonuses(){
		List<Integer> bonus_list = new ArrayList<Integer>();
		
		for(int row = 0; row < 4; row++){
			for(int col = 0; col < 4; col++){
				bonus_list.add(bonuses[row][col]);
			}
		}
		
		return bonus_list;
	}
	
	public String getGameBoard(){
		return current_game_board;
	}
	
	public void setGameBoard(String boardLetters){
		current_game_board = boardLetters;
		// Only this method sets either board field, so the current and original boards are always
		// the same value here.
		originalGameBoard = current_game_board;
	}
	
	public String getOriginalGameBoard(){
		return originalGameBoard;
	}
	
	/**
	 * row and col must each be between 0 and 3.
	 */
	public int getTileBonusState(int row, int col){
		return bonuses[row][col];
	}
	
	public void setTileBonusState(int row, int col, int state){
		bonuses[row][col] = state;
	}
	
	/**
	 * Returns the live 4x4 array, not a copy; clearGameData replaces it with a new one.
	 */
	public int[][] getAllTileBonusStates(){
		return bonuses;
	}

	public void addWrongGuess() {
		wrongGuesses++;
	}
	
	public void resetWrongGuessCount() {
		wrongGuesses= 0;
	}
	
	public boolean isWrongGuessCountMax() {
		if( (wrongGuesses) >= MAX_WRONG_GUESSES) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getGameLog(){
		return this.gameLog;
	}
	
	public void appendToGameLog(String log_entry){
		// This overload does not move lastActionTimeStamp, so the next timed entry also counts the
		// time before this one.
		this.gameLog += log_entry;
	}

	public void appendToGameLog(Integer value, String log_entry){
		long currentTimeInMillis = System.currentTimeMillis();
		String elapsedTime = String.valueOf(currentTimeInMillis - lastActionTimeStamp);
		lastActionTimeStamp = currentTimeInMillis;
		
		// The entry is "T", then the milliseconds since the last timed entry, then log_entry, then
		// value. For example, 1500 ms, "W" and 12 give "T1500W12".
		this.gameLog += "T" + elapsedTime + log_entry + value;
	}

}
