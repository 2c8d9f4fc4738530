// Stand-in for Twitter Kit's kit: a sign-in service is not rebuilt; it keeps the
// session that a sign-in made until logOut ends it.
package com.twitter.sdk.android;

import android.content.Context;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit
{
	private static Twitter started;
	private static TwitterSession activeSession;

	private final TwitterAuthConfig authConfig;

	public Twitter(TwitterAuthConfig authConfig)
	{
		this.authConfig = authConfig;
	}

	@Override
	protected void onStart(Context context)
	{
		Log.i("Twitter", "started for " + authConfig.getConsumerKey());
		started = this;
	}

	public static boolean isStarted()
	{
		return started != null;
	}

	public static TwitterSession getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(TwitterSession session)
	{
		activeSession = session;
	}

	public static void logOut()
	{
		activeSession = null;
	}
}
