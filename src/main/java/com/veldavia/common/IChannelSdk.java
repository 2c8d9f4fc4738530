/*
 * The calls a channel's SDK takes: setup with an activity and context, user or guest sign-in,
 * sign-out, shutdown and purchases.
 */
package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

//チャンネルのSDK
public interface IChannelSdk
{
	void initSDK(Activity a, Context c);

	void userLogin();

	void userLogout();

	void destorySdk();

	void guestLogin();

	void pay(String uid, String playerId, String playerName,
			String serverId, String args);
}
