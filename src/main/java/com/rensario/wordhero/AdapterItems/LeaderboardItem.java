/*
 * Holds one leaderboard row's data, together with flags that the leaderboard adapter reads and
 * sets to filter and style rows: friend, hidden, current player, countryman, hidden position and
 * bad tagline. The username is stored as plain text decoded from HTML, and getTagline returns an
 * empty string whenever the tagline is marked bad.
 */
package com.rensario.wordhero.AdapterItems;

import android.text.Html;

public class LeaderboardItem
{
	public LeaderboardItem(String position, String username, String longest_word, String country_code, Integer score, Integer number_of_words, Integer bonus, String tagline, int country_resource, boolean isFriend, boolean badTagline)
	{
		this.position = position;
		this.username = Html.fromHtml(username).toString();
		this.longest_word = longest_word;
		this.country_code = country_code;
		this.score = score;
		this.number_of_words = number_of_words;
		this.bonus = bonus;
		this.tagline = tagline;
		this.country_resource = country_resource;
		this.isFriend = isFriend;
		this.isHidden = false;
		this.isMe = false;
		this.positionIsHidden = false;
		this.isCountryman = false;
		this.badTagline = badTagline;

		// The check short-circuits, so when badTagline is true the tagline is never read and may
		// be null. has_tagline is computed only here, so a later setBadTagline call does not
		// change it.
		if(!this.badTagline && tagline.length() > 0)
		{
			this.has_tagline = true;
		}
	}

	String position;
	String username;
	String longest_word;
	Integer bonus;
	String country_code;
	Integer score;
	Integer number_of_words;
	String  tagline;
	int 	country_resource;
	public boolean isFriend;
	boolean isHidden;
	public boolean isMe;
	boolean positionIsHidden;
	public boolean isCountryman;
	boolean badTagline;
	/**
	 * The adapter's "has tagline" filter reads this directly. It stays false for a bad or empty
	 * tagline.
	 */
	public boolean has_tagline        = false;
	public boolean isFriend()	{ return isFriend; };
	public void 	setFriend(boolean b){ isFriend = b;}
	public boolean  isHidden()  { return isHidden;}
	public void 	setHidden(boolean b){ isHidden = b;}

	/**
	 * This and setPositionIsHidden can only turn their flag on. Nothing in this class turns it
	 * back off.
	 */
	public void 	setIsMe()  		   { isMe = true; }
	public boolean 	isMe()  	{ return isMe; }
	public void 	setPositionIsHidden()		{ positionIsHidden = true; }
	public boolean 	positionIsHidden()  	{ return positionIsHidden; }

	public void setCountryman(boolean b)	{ isCountryman = b;}
	public boolean isCountryman()			{ return isCountryman;}
	public void setBadTagline(Boolean b) { badTagline = b;}

	//Cached row color
	int color;
	public void setColor(int color)
	{
		this.color = color;
	}
	public int getColor()
	{
		return this.color;
	}

	public String   getUsername()  		{ return username; }
	public String   getPosition()		{ return position; }
	public Integer  getScore()  		{ return score; }
	public String   getCountry()		{ return country_code; }
	public Integer getNumWords() 		{ return number_of_words; }
	public String   getLongestWord() 	{ return longest_word; }

	/**
	 * The bonus is unboxed, so it must be non-null. The leaderboard adapter reads its tens digit
	 * as a subscriber flag and its ones digit as a bonus-icon count. For example, 12 means a
	 * subscriber with two icons.
	 */
	public int      getBonus() { return bonus; }

	public String   getTagline()		{
		if(badTagline) return "";
		return tagline;}

	public int 	getCountryResource() 	{ return country_resource; }
}
