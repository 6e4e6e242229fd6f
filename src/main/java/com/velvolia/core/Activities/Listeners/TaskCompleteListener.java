package com.velvolia.core.Activities.Listeners;

/**
 * Told when a task has finished, with the task's result (usually its return symbol).
 */
public interface TaskCompleteListener<T> {
	public void onTaskComplete(T result);
}
