package com.rensario.wordhero.common.solver;

import android.graphics.Point;
import android.util.SparseArray;

import com.rensario.wordhero.common.api.Digraphs;
import com.rensario.wordhero.common.api.Word;

import java.util.ArrayList;

/**
 * Maps each tile id (row * 4 + column on a 4x4 board) to the words whose placements pass through
 * that tile. LETTERS is read in row-major order and must hold at least 16 characters.
 */
public class BoggleSolver {

	private SparseArray<ArrayList<String>> tile_to_word_map_solution;						// position, with adjacent words
	private String letters;																	// board letters
	
	/**
	 * 
	 * Populate the tile to word map; 
	 * 
	 * A word, like CATS, will result in the following entries:
	 *   tileA1 | cats
	 *   tileB3 | cats
	 *   tileC2 | cats
	 *   tileD3 | cats
	 * and so-on..
	 * 
	 * @param LETTERS
	 * @param WORDS
	 */
	public BoggleSolver(String LETTERS, ArrayList<String> WORDS) {
		letters = LETTERS;
		
		tile_to_word_map_solution = new SparseArray<ArrayList<String>>();							// (tile id, adjacent words)
		
		// iterate through word list
		for(int i = 0, wordCount = WORDS.size(); i < wordCount; i++){
			String word = WORDS.get(i);															// get word
			Word wordSolver = new Word(word);													// get word into word solver object
			
			// find this word on the board, at any start point it can be found on the board, add resulting tile points to the result array
			ArrayList<Word> results = new ArrayList<Word>();									// found words for this word, usually 1 however there may be more
			// Every tile is tried as a start, so a word that can be placed in several ways gives
			// several results.
			for(int k = 0; k < 4; k++) {														// row
				for(int j = 0; j < 4; j++) {													// column
					String l = getLetter(k, j);													// get letter in this tile
					if(wordSolver.canAddLetter(l, k, j)) {										// does this word have this letter as a the first letter at this tile position
						// Each start tile gets its own Word, built from the base word's state,
						// before the first letter is added.
						Word new_word = new Word(wordSolver.getTarget(), wordSolver.getWordLetters(), wordSolver.getUsedTiles());
						new_word.addLetter(l, k, j);											// add letter
						this.recurseWords(new_word, new Point(k, j), results);					// continue recursion
					}
				}
			}
			
			// iterate through result set to build map data
			for(int resultIndex = 0, resultCount = results.size(); resultIndex < resultCount; resultIndex++) {						// each result in word
				Word r = results.get(resultIndex);														// get result
				ArrayList<Point> tiles = r.getUsedTiles();										// get tiles used
				
				for(int tileIndex = 0, tileCount = tiles.size(); tileIndex < tileCount; tileIndex++) {						// each tile in this word
					Point p = tiles.get(tileIndex);
					Integer tile_id = p.x * 4 + p.y;											// ex: row 2 and column 3; 2 * 4 + 3 = 11; tile id 11
					
					// update solution set
					ArrayList<String> adjacent_words = tile_to_word_map_solution.get(tile_id);	
					if(adjacent_words != null) {												// exists, add word
						// A tile shared by several placements of the same word still lists that
						// word only once.
						if(adjacent_words.contains(word) == false) {
							adjacent_words.add(word);
							tile_to_word_map_solution.put(tile_id, adjacent_words);
						}
					} else {																	// tile does not exist
						adjacent_words = new ArrayList<String>();								// add this word to the tile map
						adjacent_words.add(word);
						tile_to_word_map_solution.put(tile_id, adjacent_words);
					}
				}
			}
			
			// destroy all words
			for(int resultIndex = 0, resultCount = results.size(); resultIndex < resultCount; resultIndex++) {
				Word w = results.get(resultIndex);
				w.destroy();
			}
		}
		
	}
	
	/**
	 * Returns the map; 
	 */
	public SparseArray<ArrayList<String>> getResults() {
		
		// This is the live map, not a copy. Tiles that no word touches have no entry, so get()
		// returns null for them.
		return tile_to_word_map_solution;
	}
	
	
	/**
	 * Get the letter at row, column
	 * 
	 * @param row
	 * @param column
	 */
	private String getLetter(int row, int column) {								// get letter at row and column; 
		// One character is read at index row * 4 + column, e.g. row 1, column 2 gives index 6. A
		// board shorter than 16 characters throws here.
		String s = letters.substring((row * 4) + column, ((row * 4) + column) + 1);
		Digraphs d = new Digraphs(s);
		return d.getResult().toLowerCase();										// return this lowercase letter	
	}
	
	/**
	 * 
	 * Recursive search for words; 
	 * 
	 * @param word, current word object
	 * @param last_point, starting point
	 * @param results, result array
	 */
	private void recurseWords(Word word, Point last_point, ArrayList<Word> results) {
		int lRow = last_point.x, lCol = last_point.y;
		// This visits the 3x3 block around the last tile, including that tile itself. Only
		// canAddLetter decides which of these tiles may be used.
		for(int row = lRow - 1; row <= lRow + 1; row++) {											// 3 letters in a row between idx - 1 and idx + 1
			for(int col = lCol - 1; col <= lCol + 1; col++) {										// 3 letters in a column between idx - 1 and idx + 1
				if(row >= 0 && row < 4) {															// in range; 
					if(col >= 0 && col < 4) {
						String letter = this.getLetter(row, col);										
						if( word.canAddLetter(letter, row, col)) {									// this letter, row, and col can be added to this word
							Word new_word = new Word(word.getTarget(), word.getWordLetters(), word.getUsedTiles());
							new_word.addLetter(letter, row, col);									// add letter to new word
							// A solved word is recorded and its branch stops here. Branches with
							// no neighbour that passes canAddLetter add nothing.
							if(new_word.isSolved()) {	
								results.add(new_word);												// add result
							} else {
								recurseWords(new_word, new Point(row, col), results);				// recursive call
							}
						}
					}
				}
			}
		}
	}
}
