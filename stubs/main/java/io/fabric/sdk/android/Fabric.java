// Stand-in for Fabric's entry point: starts the kits that the app hands it.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	public static void with(Context context, Kit... kits)
	{
		for (Kit kit : kits) {
			kit.onStart(context);
		}
	}
}
