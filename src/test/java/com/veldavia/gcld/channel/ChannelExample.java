package com.veldavia.gcld.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

// The game's part, played once: its activity starts the channel and forwards each
// result; its engine signs in, buys 160 gold and finishes the verified purchase.
// mvn -B test -Dtest=ChannelExample
@RunWith(RobolectricTestRunner.class)
public class ChannelExample
{
	@Test
	public void run()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelManager channel = ChannelManager.getInstance();
		channel.initChannelManager(activity, activity);

		channel.login();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		channel.onActivityResult(screen.requestCode, Activity.RESULT_OK, ChannelManagerTest.signedIn(1234, "player"));

		channel.pay("1234", "p1", "player", "s1", "2");
		screen = shadowOf(activity).getNextStartedActivityForResult();
		channel.onActivityResult(screen.requestCode, Activity.RESULT_OK, ChannelManagerTest.bought(ChannelManagerTest.DATA));

		// the game's server verified the purchase
		channel.payResult(ChannelManagerTest.DATA, ChannelManagerTest.SIGNATURE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}
}
