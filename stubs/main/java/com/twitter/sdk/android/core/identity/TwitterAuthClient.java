// Stand-in for Twitter Kit's sign-in client: a sign-in service is not rebuilt.
// authorize opens the sign-in screen for a result; the answer handed back to
// onActivityResult carries the signed-in user's id and screen name.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient
{
	public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.SIGN_IN";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_SCREEN_NAME = "screen_name";
	public static final int REQUEST_CODE = 0x7e17;

	private Callback<TwitterSession> callback;

	public TwitterAuthClient()
	{
		if (!Twitter.isStarted()) {
			throw new IllegalStateException("Start Twitter with Fabric.with() first");
		}
	}

	public void authorize(Activity activity, Callback<TwitterSession> callback)
	{
		this.callback = callback;
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE || callback == null) {
			return;
		}
		Callback<TwitterSession> done = callback;
		callback = null;
		if (resultCode != Activity.RESULT_OK || data == null
				|| !data.hasExtra(EXTRA_USER_ID) || data.getStringExtra(EXTRA_SCREEN_NAME) == null) {
			done.failure(new TwitterException("Sign-in cancelled or failed: " + resultCode));
			return;
		}
		// This stub builds the session straight from the result's extras; the real client gets the
		// user's token through Twitter's OAuth sign-in.
		TwitterSession session = new TwitterSession(
				data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME));
		Twitter.setActiveSession(session);
		done.success(new Result<>(session));
	}
}
