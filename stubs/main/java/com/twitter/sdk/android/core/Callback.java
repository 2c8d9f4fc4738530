// Stand-in for Twitter Kit's callback: told how a request ended.
package com.twitter.sdk.android.core;

public interface Callback<T>
{
	void success(Result<T> result);

	void failure(TwitterException exception);
}
