/*
 * The calls the game makes on its channel: setup with an activity and context, SDK start and
 * shutdown, sign-in and sign-out, player details and purchases.
 */
package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

//ゲームが呼ぶチャンネル
public interface IChannelManager
{
	void initChannelManager(Activity a, Context c);

	String getChannelId();

	void initSDK();

	void login();

	void logout();

	void destorySDK();

	void updatePlayerInfo(String uid, String playerId,
			String level, String nickName, String serverId);

	void pay(String uid, String playerId, String playerName,
			String serverId, String args);
}
