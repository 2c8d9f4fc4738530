/*
 * Routes the game's channel requests to the SDK wrappers: initChannelManager starts the tracker,
 * the Twitter login client and billing, after which login, account binding and logout go to
 * TwitterSDK, and pay, inventory sync and server results go to GoogleBilling. Results return to
 * the native side through the static native message methods. One shared instance is reached
 * through getInstance.
 */
package com.veldavia.gcld.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.veldavia.common.IChannelManager;
import com.veldavia.gcld.channel.sdk.Constants;
import com.veldavia.gcld.channel.sdk.GoogleBilling;
import com.veldavia.gcld.channel.sdk.PartyTrack;
import com.veldavia.gcld.channel.sdk.TwitterSDK;

public class ChannelManager implements IChannelManager
{
	private final String TAG = "ChannelManager";
	/**
	 * Shared instance that the SDK wrappers use to read the channel id when they build native
	 * messages.
	 */
	static private final ChannelManager instance = new ChannelManager();

	public int channelId = 0;

	private Activity activity;
	private Context context;
	private PartyTrack partytrack = new PartyTrack();
	private TwitterSDK twitterSdk = new TwitterSDK();
	public GoogleBilling billing;

	//コンストラクター
	public ChannelManager() {}

	//インスタンス
	static public ChannelManager getInstance()
	{
		return instance;
	}

	//init
	@Override
	public void initChannelManager(Activity a, Context c)
	{
		context = c;
		activity = a;
		partytrack.initSDK(context);

		twitterSdk.initSDK(a, c);

		// billing is null until this line, so onActivityResult, pay, paySync and payResult all
		// require initChannelManager to have run first.
		billing = new GoogleBilling();
		billing.init(activity,context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to both handlers; the billing return value is ignored.
		billing.handleActivityResult(requestCode, resultCode, data);
		twitterSdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getChannelId()
	{
		return Constants.channel;
	}

	@Override
	public void initSDK()
	{
	}

	@Override
	public void login()
	{
		Log.e(TAG, "@@@ user login ");
		twitterSdk.userLogin();
	}
	/**
	 * Id 0 starts the Twitter login and id 1 is accepted but does nothing. Any other id reaches
	 * the assert, which only fires when Java assertions are enabled and otherwise returns
	 * silently.
	 */
	public void loginWithSdkId(int sdkId) {
		if (sdkId == 0) {
			login();
		}
		else if (sdkId == 1) {
		}
		else {
			assert (false);
		}			
	}

	public void directLogin(String userName, String password)
	{
	}

	public void directRegister(String userName, String password)
	{
	}

	public void autoRegist()
	{
	}

	public void bindAccount(String tmpUserId, String bindAction)
	{
		twitterSdk.bindAccount(tmpUserId, bindAction);
	}

	public void changePassword(String uname, String password, String newPassword)
	{
	}

	@Override
	public void logout()
	{
		twitterSdk.userLogout();
	}
	public void logoutWithSdkId(int sdkId) {
		if (sdkId == 0) {
		}
		else if (sdkId == 1) {
		}
		else {
			assert (false);
		}			
	}

	@Override
	public void destorySDK()
	{
	}

	@Override
	public void updatePlayerInfo(String uid, String playerId,
			String level, String nickName, String serverId)
	{
		Log.e(TAG, 
			uid + " "
			+ playerId + " " 
			+ level + " " 
			+ nickName + " " 
			+ serverId);
	}


	@Override
	public void pay(String uid, String playerId, String playerName,
			String serverId, String args)
	{
		// args carries a 1-based product number: "3" becomes index 2, the third billing SKU
		// (gcsp_280gold). "0" or a number above six fails with an array index error inside pay,
		// and non-numeric text throws NumberFormatException here.
		int n = Integer.parseInt(args);
		billing.pay(n-1);
	}

	public void sync() 
	{
	}
	public void paySync() 
	{
		try {
			billing.queryInventoryAsync();
			
		} catch (IllegalStateException e) {
			Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
		}
	}
	public void payResult(String purchaseData, String dataSignature)
	{
		// Called with the server's verified purchase data; billing rebuilds the purchase and
		// consumes it, which completes the payment.
		billing.receiveServerVerifyResult(purchaseData, dataSignature);
	}

	public void shareLink(String name, String caption, String description, String link, String picture)
	{
	}

	public void customAction(String action, String desc)
	{
	}

	public void transform(String key, String value)
	{
	}

	public void createRole(String serverId)
	{
	}


	/**
	 * A native message is built by calling nativeMessageBegin, then any number of add calls keyed
	 * by name, then nativeMessageEnd, as GoogleBilling and TwitterSDK do.
	 */
	native static public void nativeAddBoolean(String key, boolean value);
	native static public void nativeAddFloat(String key, float value);
	native static public void nativeAddInt(String key, int value);
	native static public void nativeAddString(String key, String value);
	native static public void nativeMessageBegin();
	native static public void nativeMessageEnd();
}
