package com.velvolia.core.AsyncTaskInfra;

/**
 * Told when an asynchronous task has finished, with its result (for example the HTTP status code).
 */
public interface AsyncTaskCompleteListener<T> {
	public void onTaskComplete(T result);
}
