/*
 * Holds one result row's data: position, HTML-decoded username, longest word, country, score, word
 * count, bonus and tagline. It also carries display flags that callers set later. The bonus level
 * is exposed as two star markers rather than as a number.
 */
package com.rensario.wordhero.AdapterItems;

import android.text.Html;

public class ResultItem
{
	public ResultItem(String position, String username, String longest_word, String country_code, Integer score, Integer number_of_words, Integer bonus, String tagline, int country_resource, boolean isFriend)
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
	}

	String position;
	String username;
	String longest_word;
	Integer bonus;
	String country_code;
	Integer score;
	Integer number_of_words;
	String tagline;
	int country_resource;
	/**
	 * The constructor sets every flag here to false except isFriend. Only isFriend, isHidden and
	 * isCountryman can be set back to false afterwards.
	 */
	boolean isFriend;
	boolean isHidden;
	boolean isMe;
	boolean positionIsHidden;
	boolean isCountryman;

	public boolean isFriend()	{ return isFriend; };
	public void 	setFriend(boolean b){ isFriend = b;}

	public boolean  isHidden()  { return isHidden;}
	public void 	setHidden(boolean b){ isHidden = b;}

	public void 	setIsMe()  		   { isMe = true; }
	public boolean 	isMe()  	{ return isMe; }
	public void 	setPositionIsHidden()		{ positionIsHidden = true; }
	public boolean 	positionIsHidden()  	{ return positionIsHidden; }

	public void setCountryman(boolean b)	{ isCountryman = b;}
	public boolean isCountryman()			{ return isCountryman;}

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
	 * Both bonus getters unbox bonus, so it must be non-null. Bonus 2 gives a star from each
	 * getter, bonus 1 gives a star only from getBonus1, and any other value gives none.
	 */
	public String   getBonus2() 		{ if(bonus == 2) return "*"; else return "";}
	public String   getBonus1() 		{ if(bonus == 1 || bonus == 2) return "*"; else return "";}
	public String   getTagline()		{ return tagline; }
	public int 	getCountryResource() 	{ return country_resource; }
}
