package com.rensario.wordhero.common.interfaces;

/**
 * Single hook with no result; implementations decide what marking a cheater does.
 */
public interface CheatDetection {
	
	/**
	 * Marks the current player as a cheater.
	 */
	public void setCheater();

}
