package com.velvolia.core.Activities.Listeners;

/**
 * Shows an error to the user, usually as a dialog with the given message.
 */
public interface CreateErrorDialogListener<T> {
	public void displayErrorDialog(T message);
}
