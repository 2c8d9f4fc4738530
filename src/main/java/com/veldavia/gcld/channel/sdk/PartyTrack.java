/*
 * Starts the tracking library with this app's id and key. ChannelManager calls initSDK before
 * setting up billing, which later reports payments through Track.
 */
package com.veldavia.gcld.channel.sdk;

import android.content.Context;
import android.util.Log;

import it.partytrack.sdk.Track;

public class PartyTrack
{
	private final int appid = 0;
	private final String appkey = "YOUR_PARTYTRACK_APP_KEY";

	private Context context;

    public void initSDK(Context c)
    {
		context = c;
		Log.e("TAG", " --------> initSDK");

		Track.start(context,appid,appkey);

    }
}
