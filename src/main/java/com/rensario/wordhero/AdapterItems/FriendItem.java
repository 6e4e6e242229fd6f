/*
 * Holds one friend's display data for a list row, plus a selection flag that the friends adapter
 * switches on and off. getLastSeen turns a stored count of seconds into a short elapsed-time
 * label.
 */
package com.rensario.wordhero.AdapterItems;

public class FriendItem
{
	private String 		name;
	private String 		league_name;
	private Integer		average_score;
	private Integer 	seconds;
	private String		country_code;
	private int			country_resource;
	private String		tagline;
	private String 		achievements;
	/**
	 * Starts false and is changed only through setSelected, which the friends adapter uses to
	 * highlight one row.
	 */
	private boolean		isSelected;

	public FriendItem(String name, String league_name, Integer average_score, Integer seconds, int country_resource, String country_code, String tagline, String achievements)
	{
		this.name 				= name;
		this.league_name 		= league_name;
		this.country_resource 	= country_resource;
		this.average_score  	= average_score;
		this.seconds			= seconds;
		this.country_code 		= country_code;
		this.tagline			= tagline;
		this.achievements		= achievements;
		isSelected				= false;
	}

	public String      getName()  	  		{ return name; }
	public String      getLeagueName()		{ return league_name; }
	public Integer     getAverageScore()  	{ return average_score; }
	public String	   getTagline()			{ return tagline; }
	public String	   getAchievementsString(){ return achievements; }

	/**
	 * Splits seconds into days, hours, minutes and leftover seconds, and omits any zero part
	 * except seconds; seconds must be non-null because it is unboxed. For example, 90061 gives 1d,
	 * remainder 3661, then 1h, remainder 61, then 1m and 1s, which is "1d 1h 1m 1s ago". 3600
	 * gives "1h 0s ago".
	 */
	public String getLastSeen()
	{
		String last_seen = "";

		Integer days = seconds / (24*60*60);
		Integer rem  = seconds % (24*60*60);

		Integer hours = rem / (60*60);
		rem  = rem % (60*60);

		Integer minutes = rem / (60);
		rem  = rem % (60);

		Integer secs = rem;

		if(days > 0) 	last_seen = (days.toString() + "d ");
		if(hours > 0) 	last_seen += (hours.toString() + "h ");
		if(minutes > 0) last_seen += (minutes.toString() + "m ");

		last_seen += (secs.toString() + "s ago");

		return last_seen;
	}


	public String getCountryCode()
	{
		return country_code;
	}


	public int 	  		getCountryResource() 	{ return country_resource; }
	public boolean      isSelected()			{ return isSelected; }
	public void			setSelected(boolean b){ isSelected = b; }
}
