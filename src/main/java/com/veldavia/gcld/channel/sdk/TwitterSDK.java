/*
 * Signs users in through Twitter and reports the account to the native side. initSDK configures
 * the Twitter kit and creates the auth client that userLogin and bindAccount use. Both of those
 * clear any current session, authorize again, store the user id and name, and send a native
 * message. A plain login sends action login; binding sends the caller's action plus tmpUserId.
 * onActivityResult must forward results to the auth client for authorization to complete.
 */
package com.veldavia.gcld.channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldavia.common.IChannelSdk;
import com.veldavia.gcld.channel.ChannelManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

public class TwitterSDK implements IChannelSdk
{
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	private static final String TAG = "twitter";

	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;

	private Activity activity;
	private Context context;

	TwitterAuthClient mTwitterAuthClient;

	/**
	 * uid and name are shared by both sign-in paths and hold the last successful authorization.
	 */
	private String uid;
	private String name;
	/**
	 * Kept from the latest bindAccount call until its callback sends them.
	 */
	private String tmpUserId;
	private String bindAction;

	@Override
	public void initSDK(Activity a, Context c)
	{
		activity = a;
		context = c;

		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY,TWITTER_SECRET);
		Fabric.with(c, new Twitter(authConfig));


		mTwitterAuthClient = new TwitterAuthClient();	
	}

	@Override
	public void userLogin()
	{

		Log.i(TAG, "login");

		Twitter.logOut();

		mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
		    @Override
		    public void success(Result<TwitterSession> twitterSessionResult) {
		        Log.d(TAG, "Logged with twitter");
		        TwitterSession session = twitterSessionResult.data;
		        // The numeric user id is sent as a decimal string.
		        uid = String.valueOf(session.getUserId());
		        name =  String.valueOf(session.getUserName());
		        afterLogin();
		    }

		    @Override
		    public void failure(TwitterException e) {
		        // A failure is only logged; no native message is sent, so the native side gets no
		        // reply.
		        Log.e(TAG, "Failed login with twitter");
		        e.printStackTrace();
		    }
		});
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onStop() {
	}

	  public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

	    // ChannelManager calls this for every activity result, including billing ones.
	    mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);


	  }


	@Override
	public void userLogout()
	{
		Twitter.logOut();
	}


	private void afterLogin() 
	{
		// Follows ChannelManager's begin, add, end order; channelId comes from the shared
		// constant.
		ChannelManager.nativeMessageBegin();

		ChannelManager.nativeAddInt("state", 1);
		ChannelManager.nativeAddString(
			"channelId", 
			ChannelManager.getInstance().
			getChannelId());
		ChannelManager.nativeAddString("action", "login");
		ChannelManager.nativeAddString("uid", uid);
		ChannelManager.nativeAddString("name", name);

		ChannelManager.nativeMessageEnd();
	}

	private void afterLogin_bindAccount() 
	{
		ChannelManager.nativeMessageBegin();

		ChannelManager.nativeAddInt("state", 1);
		ChannelManager.nativeAddString(
			"channelId", 
			ChannelManager.getInstance().
			getChannelId());
		// Differs from afterLogin by sending the caller's bindAction as the action and by adding
		// tmpUserId.
		ChannelManager.nativeAddString("action", bindAction);
		ChannelManager.nativeAddString("uid", uid);
		ChannelManager.nativeAddString("name", name);
		ChannelManager.nativeAddString("tmpUserId", tmpUserId);

		ChannelManager.nativeMessageEnd();
	}

	public void logout()
	{
		
	}

	//SDKの終了
	@Override
	public void destorySdk()
	{
	}
	@Override
	public void guestLogin()
	{	
	}
	@Override
	public void pay(
		String uid, 
		String playerId, 
		String playerName,
		String serverId, 
		String args)
	{	
	}

	public void bindAccount(String tmpUserId, String bindAction)
	{	
		// Stored before authorizing because the success callback reads them later through
		// afterLogin_bindAccount. A second call before the first completes overwrites them.
		this.tmpUserId = tmpUserId;
		this.bindAction = bindAction;

		Twitter.logOut();

		mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
		    @Override
		    public void success(Result<TwitterSession> twitterSessionResult) {
		        Log.d(TAG, "Logged with twitter");
		        TwitterSession session = twitterSessionResult.data;
		        uid = String.valueOf(session.getUserId());
		        name =  String.valueOf(session.getUserName());
		        afterLogin_bindAccount();
		    }

		    @Override
		    public void failure(TwitterException e) {
		        Log.e(TAG, "Failed login with twitter");
		        e.printStackTrace();
		    }
		});

	}
}
