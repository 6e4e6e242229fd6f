/*
 * Holds a player's name, key, tagline, league and rating, which cannot change after construction,
 * plus one selection flag that the caller may toggle.
 */
package com.rensario.wordhero.AdapterItems;

public class PlayerProfileItem
{
	public PlayerProfileItem(String name, String key, String tagline, String league, Integer rating)
	{
		this.name = name;
		this.key = key;
		this.tagline = tagline;
		this.league = league;
		this.rating = rating;
	}

	private String name;
	private String key;
	private String league;
	private String tagline;
	private Integer rating;
	/**
	 * Not set by the constructor, so it starts false by Java's default.
	 */
	private boolean isSelected;

	  public String   getName()  		{ return name; }
	  public String   getKey()  		{ return key; }
	  public String   getTagline()		{ return tagline; }
	  public String	  getLeague()		{ return league; }
	  public Integer  getRating()		{ return rating; }
	  public boolean      isSelected()				{ return isSelected; }
	  public void		  setSelected(boolean b)	{ isSelected = b; }
}
