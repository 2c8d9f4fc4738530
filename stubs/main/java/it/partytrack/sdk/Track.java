// Stand-in for the PartyTrack SDK's tracker: a tracking service is not rebuilt,
// each call logs what it would send.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track
{
	private static final String TAG = "PartyTrack";

	public static void start(Context context, int appId, String appKey)
	{
		Log.i(TAG, "start app " + appId + " for " + context.getPackageName());
	}

	public static void payment(String item, int price, String currency, int count)
	{
		Log.i(TAG, "payment " + item + " " + price + " " + currency + " x" + count);
	}
}
