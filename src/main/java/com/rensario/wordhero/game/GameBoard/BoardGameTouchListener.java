/*
 * Declares an empty class with no fields or methods.
 */
package com.rensario.wordhero.game.GameBoard;

public class BoardGameTouchListener {
}
