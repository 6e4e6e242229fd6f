package com.rensario.wordhero.AdapterItems;

/**
 * One row of the tagline ban list (a player whose tagline is hidden); it starts unselected.
 */
public class TaglineBanItem
{
	private String 		name;
	private boolean		isSelected;

	public TaglineBanItem(String name)
	{
		this.name 		= name;
		isSelected		= false;
	}

	public String      getName()  	  		{ return name; }
	public boolean     isSelected()			{ return isSelected; }
	public void		   setSelected(boolean b)	{ isSelected = b; }
}
