/*
 * Declares one callback that takes a message text and an Integer progress value.
 */
package com.rensario.wordhero.Activities.Listeners;

public interface UpdateProgressBarListener
{
	public void setProgressMessage(String message, Integer progress);
}
