/*
 * Turns one board character into the text its tile shows. A key found in a fixed, case-sensitive
 * table becomes a two-letter string, such as "A" to "Th". Any other character is just upper-cased.
 * getResult returns that text, and isDigraph tells whether the table was used.
 */
package com.rensario.wordhero.common.api;

import java.util.HashMap;
import java.util.Map;

public class Digraphs {
	private final Map<String, String> digraphs;
	private boolean isDigraph = false;
	private String letter = null;
	
	public Digraphs(String letter) {
		digraphs = Digraphs.getDigraphs();
		this.letter = letter;
		// The lookup is case-sensitive: lowercase "q" maps to "Qu", while lowercase "a" misses the
		// table and falls through to become "A".
		if (digraphs.containsKey(letter)) {
			this.letter = digraphs.get(letter);
			isDigraph = true;
		} else {
			this.letter = letter.toUpperCase();
		}
	}
	
	/**
	 * A new map is built on every constructor call, so no table state is shared between instances.
	 */
	private static Map<String, String> getDigraphs() {
		Map<String, String> digraphs = new HashMap<String, String>(31);
		digraphs.put("A", "Th");
		digraphs.put("B", "He");
		digraphs.put("C", "In");
		digraphs.put("D", "Er");
		digraphs.put("E", "An");
		digraphs.put("F", "Re");
		digraphs.put("G", "On");
		digraphs.put("H", "En");
		digraphs.put("I", "At");
		digraphs.put("J", "Es");
		digraphs.put("K", "Ed");
		digraphs.put("L", "Te");
		digraphs.put("M", "Ti");
		digraphs.put("N", "Or");
		digraphs.put("O", "St");
		digraphs.put("P", "Ar");
		digraphs.put("Q", "Nd");
		digraphs.put("R", "To");
		digraphs.put("S", "Nt");
		digraphs.put("T", "Is");
		digraphs.put("U", "Of");
		digraphs.put("V", "It");
		digraphs.put("W", "Al");
		digraphs.put("X", "As");
		digraphs.put("Y", "Ha");
		digraphs.put("Z", "Ng");
		digraphs.put("0", "Co");
		digraphs.put("1", "Se");
		digraphs.put("2", "Me");
		digraphs.put("3", "De");
		digraphs.put("q", "Qu");
		return digraphs;
	}
	
	public String getResult() {
		return this.letter;
	}
	
	public boolean isDigraph() {
		return isDigraph;
	}
}
