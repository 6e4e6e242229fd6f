package com.velvolia.core.billing.google.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error),
 * available through {@link #getResult()}.
 */
public class IabException extends Exception
{
	/**
	 * The result this exception signals, as passed in or built from a response code and message.
	 */
	IabResult mResult;

	public IabException(IabResult r)
	{
		this(r, null);
	}

	public IabException(int response, String message)
	{
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause)
	{
		// The message comes from the result, so a null result fails here before mResult is set.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause)
	{
		this(new IabResult(response,  message), cause);
	}
	/** Returns the IAB result (error) that this exception signals. */
	public IabResult getResult()
	{ return mResult; }
}
