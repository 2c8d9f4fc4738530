/*
 * Drives ChannelManager under Robolectric with the billing, Twitter and tracking stubs, and checks
 * what it sends to the engine, which ShadowChannelManager records as one key-value map per
 * message. Before each test the instance is set up again against a fresh activity. Screens opened
 * for a result are answered by passing the result back through onActivityResult, as the game's
 * activity would. Assertions read the recorded messages, the latest alert dialog, the Twitter
 * session and the last log line of a tag.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest
{
	/**
	 * Purchase JSON that the billing stub parses: productId becomes the sku that the success
	 * dialog and the PartyTrack line name, and purchaseToken is what consumeAsync compares.
	 */
	static final String DATA = "{\"productId\":\"gcsp_160gold\",\"purchaseToken\":\"tok1\"}";
	/**
	 * Holds '+', '/' and '=', so its URL-encoded copy in the verification message differs from it.
	 */
	static final String SIGNATURE = "c2ln+/=";

	private Activity activity;
	private ChannelManager channel;

	@Before
	public void setUp()
	{
		// The recorded messages are static and outlive a test, so they are cleared before each
		// one.
		ShadowChannelManager.messages.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		channel = ChannelManager.getInstance();
		// Called again for each test so that screens are started from, and looked up on, that
		// test's own activity.
		channel.initChannelManager(activity, activity);
	}

	// The screen opened for a result is answered as the game's activity forwards it.
	private IntentForResult answer(int resultCode, Intent data)
	{
		// Takes the oldest result screen this activity started and not yet taken; if there is none
		// Robolectric gives null and the next line throws.
		IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		// The request code goes back unchanged so the stub that started the screen matches it; the
		// billing and Twitter stubs ignore codes that are not theirs.
		channel.onActivityResult(opened.requestCode, resultCode, data);
		return opened;
	}

	/**
	 * Extras the Twitter stub reads as a successful sign-in: a long user id and a screen name; it
	 * fails the sign-in if either is missing.
	 */
	static Intent signedIn(long id, String name)
	{
		return new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, id)
				.putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, name);
	}

	/**
	 * A successful purchase result for the billing stub: response code 0, the purchase JSON and
	 * SIGNATURE; the stub keeps it as owned only if the JSON parses.
	 */
	static Intent bought(String data)
	{
		return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data)
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, SIGNATURE);
	}

	/**
	 * Pairs alternating keys and values, so message("a", 1, "b", "x") gives {a=1, b=x}; an odd
	 * count throws ArrayIndexOutOfBoundsException. Map equality ignores order, so the insertion
	 * order only shapes how a failed assertion prints.
	 */
	private static Map<String, Object> message(Object... keysAndValues)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/**
	 * The engine message expected for a purchase sent for verification: the raw data and signature
	 * plus UTF-8 URL-encoded copies, in which the JSON's quotes, braces and colons are encoded
	 * too, a quote becoming %22.
	 */
	private static Map<String, Object> verification(String data)
	{
		return message("state", 1, "channelId", "and_jp_gcsp", "action", "googlePlay_purchase",
				"purchaseType", "inapp", "purchaseData", data, "dataSignature", SIGNATURE,
				"purchaseDataCode", java.net.URLEncoder.encode(data, java.nio.charset.StandardCharsets.UTF_8),
				"dataSignatureCode", "c2ln%2B%2F%3D");
	}

	private static String lastLog(String tag)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns null when nothing was logged under the tag, so a startsWith on it would throw.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startsTrackingTwitterAndBilling()
	{
		assertEquals("and_jp_gcsp", channel.getChannelId());
		// Setup alone must have started PartyTrack with app id 0, started the Twitter kit, which
		// logs on start, and seen billing setup succeed.
		assertTrue(lastLog("PartyTrack").startsWith("start app 0"));
		assertNotNull(lastLog("Twitter"));
		assertEquals("debug Setup successful. Querying inventory.", lastLog("billingTAG"));
	}

	@Test
	public void loginSendsTheSignedInUser()
	{
		channel.login();
		answer(Activity.RESULT_OK, signedIn(42, "alice"));
		assertEquals(Arrays.asList(message("state", 1, "channelId", "and_jp_gcsp", "action", "login",
				"uid", "42", "name", "alice")), ShadowChannelManager.messages);
	}

	@Test
	public void loginWithSdkIdAndCancelledSignIn()
	{
		// Id 1 opens no result screen, id 0 starts the Twitter sign-in, and id 2 fails with an
		// AssertionError.
		channel.loginWithSdkId(1);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		channel.loginWithSdkId(0);
		// A cancelled sign-in reaches the callback's failure and must send nothing to the engine.
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(ShadowChannelManager.messages.isEmpty());
		assertThrows(AssertionError.class, () -> channel.loginWithSdkId(2));
	}

	@Test
	public void bindAccountSendsTheTemporaryUser()
	{
		// The action name given is sent as is, and the temporary user id is added after the
		// signed-in user's fields.
		channel.bindAccount("tmp7", "bindTwitter");
		answer(Activity.RESULT_OK, signedIn(7, "bob"));
		assertEquals(Arrays.asList(message("state", 1, "channelId", "and_jp_gcsp", "action", "bindTwitter",
				"uid", "7", "name", "bob", "tmpUserId", "tmp7")), ShadowChannelManager.messages);
	}

	@Test
	public void logoutEndsTheSession()
	{
		channel.login();
		answer(Activity.RESULT_OK, signedIn(42, "alice"));
		assertNotNull(Twitter.getActiveSession());
		// The Twitter stub keeps the session in a static field until logOut clears it.
		channel.logout();
		assertNull(Twitter.getActiveSession());
	}

	@Test
	public void paySendsThePurchaseForVerification()
	{
		channel.pay("u1", "p1", "alice", "s1", "2");
		IntentForResult opened = answer(Activity.RESULT_OK, bought(DATA));
		// 10001 is the request code ChannelManager passes to launchPurchaseFlow, and the pay
		// argument "2" must pick gcsp_160gold.
		assertEquals(10001, opened.requestCode);
		assertEquals("gcsp_160gold", opened.intent.getStringExtra(IabHelper.ITEM_ID));
		// The purchase is not consumed here; it goes to the engine for server verification and
		// stays owned.
		assertEquals(Arrays.asList(verification(DATA)), ShadowChannelManager.messages);
	}

	@Test
	public void cancelledPayIsQuietAndFailedPayComplains()
	{
		channel.pay("u1", "p1", "alice", "s1", "1");
		// The handled result clears the billing stub's async flag, so the second pay can start;
		// without that, flagStartAsync would throw.
		answer(Activity.RESULT_CANCELED, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		channel.pay("u1", "p1", "alice", "s1", "1");
		// JSON the stub cannot parse must bring an error dialog and no verification message.
		answer(Activity.RESULT_OK, bought("{not json"));
		assertTrue(ShadowChannelManager.messages.isEmpty());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error: Error purchasing"));
	}

	@Test
	public void payResultConsumesAndRecordsThePayment()
	{
		channel.pay("u1", "p1", "alice", "s1", "2");
		answer(Activity.RESULT_OK, bought(DATA));
		// The game calls this once its server has verified the purchase: it consumes the owned
		// purchase, shows the success dialog and records 480 JPY with PartyTrack.
		channel.payResult(DATA, SIGNATURE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("購入成功", shadowOf(dialog).getTitle().toString());
		assertEquals("160金貨購入完了", shadowOf(dialog).getMessage().toString());
		assertEquals("payment gcsp_160gold 480 JPY x1", lastLog("PartyTrack"));

		// The first call consumed the purchase, so the billing stub answers item not owned and an
		// error dialog follows.
		channel.payResult(DATA, SIGNATURE);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error: Error while consuming"));
	}

	@Test
	public void paySyncSendsOwnedPurchasesOnly()
	{
		// Nothing is owned yet, so the inventory query sends nothing.
		channel.paySync();
		assertTrue(ShadowChannelManager.messages.isEmpty());
		channel.pay("u1", "p1", "alice", "s1", "2");
		answer(Activity.RESULT_OK, bought(DATA));
		// Drops the message the purchase itself sent, leaving only what paySync sends for the
		// still-owned purchase.
		ShadowChannelManager.messages.clear();
		channel.paySync();
		assertEquals(Arrays.asList(verification(DATA)), ShadowChannelManager.messages);
	}

	@Test
	public void billingTestSendsItsSample()
	{
		// The test reaches the billing field directly; test() sends a sample purchase with
		// purchaseState 0 as a verification message.
		channel.billing.test();
		Map<String, Object> sent = ShadowChannelManager.messages.get(0);
		assertEquals("googlePlay_purchase", sent.get("action"));
		assertTrue(((String) sent.get("purchaseData")).contains("\"purchaseState\":0"));
	}

	@Test
	public void updatePlayerInfoLogsOneLine()
	{
		channel.updatePlayerInfo("u1", "p1", "12", "alice", "s1");
		// The five arguments are logged in order, separated by spaces, under the ChannelManager
		// tag.
		assertEquals("u1 p1 12 alice s1", lastLog("ChannelManager"));
	}
}
