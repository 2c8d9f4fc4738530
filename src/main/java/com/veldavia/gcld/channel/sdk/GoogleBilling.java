/*
 * Runs Google Play in-app purchases of six gold packs through IabHelper and hands each purchase to
 * the native side for server verification. init sets up the helper on the UI thread. pay launches
 * the purchase flow, whose result arrives through handleActivityResult and
 * mPurchaseFinishedListener, and requestServerVerify then sends the purchase as a native message.
 * When the server answers, receiveServerVerifyResult consumes the purchase, and
 * mConsumeFinishedListener shows the gold amount and reports the yen price to the tracker.
 * queryInventoryAsync re-sends owned purchases for verification.
 */
package com.veldavia.gcld.channel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.veldavia.gcld.channel.ChannelManager;

import it.partytrack.sdk.Track;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class GoogleBilling
{

    // Debug tag, for logging
    static final String TAG = "billingTAG";

    // The helper object
    IabHelper mHelper;

    // UI
    private Context context; 
	private Activity activity;
    /**
     * Set only by a successful setup callback and never cleared. While it is false, pay shows a
     * failure dialog and queryInventoryAsync skips the query without notice.
     */
    private boolean iap_is_ok = false;

	/**
	 * SKU of the latest pay call. It is written on the caller's thread and read later in the UI
	 * runnable, so a second pay before that runnable runs changes which item is bought.
	 */
	private String m_itemID = "";
	/**
	 * skus, golds and moneys are parallel arrays: index i gives the SKU, its gold count and its
	 * price. For example, index 3 is gcsp_667gold, 667 gold, 2000.
	 */
	private String[] skus = { 
		"gcsp_40gold", 
		"gcsp_160gold",
		"gcsp_280gold",
		"gcsp_667gold", 
		"gcsp_1267gold",
		"gcsp_1600gold" };

	private int[] golds = {
		40, 
		160, 
		280, 
		667, 
		1267, 
		1600 
	};

	private int[] moneys = {
		120, 
		480, 
		840, 
		2000, 
		3800, 
		4800 
	};

	/**
	 * Type of the last purchase sent for verification. receiveServerVerifyResult pairs it with
	 * whatever data the server returns, so only the most recent type is kept.
	 */
	private String m_purchaseType = "";
    private String m_purchaseData = "";
    private String m_dataSignature = "";

	//--------------------------------------------
    // (arbitrary) request code for the purchase flow
	// idはandroid内で決めたもの
    static final int RC_REQUEST = 10001;

    public void init(Activity a,Context c) {
		context = c;
		activity = a;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

				mHelper = new IabHelper(context, base64EncodedPublicKey);

				// enable debug logging (for a production application, you should set this to false).
				mHelper.enableDebugLogging(true);

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				Log.e(TAG, "debug Starting setup.");
				// Setup finishes asynchronously, and iap_is_ok stays false until this callback
				// succeeds. A failed setup shows an error dialog and leaves billing disabled
				// unless init is called again.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						Log.e(TAG, "debug Setup finished.");

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							complain("Problem setting up in-app billing: " + result);
							return;
						}
						else
						{
							iap_is_ok = true;
							Log.e(TAG, "debug Setup successful. Querying inventory.");
						}

					}
				});
			}
		});
	
				
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "debug Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            // Each known SKU is checked, and any purchase still owned is sent for server
            // verification again, so one whose consumption never completed gets another chance.
            Log.e(TAG, "debug -> Query inventory was successful.");

            // 購入状況確認
			for(int i=0;i<skus.length;i++) 
			{
				String purchaseName = skus[i];
                Purchase purchase = inventory.getPurchase(purchaseName);
                if (purchase != null && verifyDeveloperPayload(purchase))
				{
                    String purchaseData = purchase.getOriginalJson();
                    String dataSignature = purchase.getSignature();

					requestServerVerify(
						purchase.getItemType(),
						purchaseData, 
						dataSignature		
						);
                }
			}
			return;
        }
    };

    public void queryInventoryAsync() 
    {
		Log.e("debug", "debug -> queryInventoryAsync");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (iap_is_ok) {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);						
					} catch (IllegalStateException e) {
						Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
    }

	// 購入
	public void pay(int index)
    {
        // Clears the helper's in-progress async marker first, so a purchase can start even if an
        // earlier operation never reported its end.
        mHelper.flagEndAsync();
		// An index outside 0 to 5 throws here, before anything is posted to the UI thread.
		m_itemID = skus[index];

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (iap_is_ok) 
				{	
					//gcsp
                    try {
    	            	mHelper.launchPurchaseFlow(activity, m_itemID, RC_REQUEST,
                                mPurchaseFinishedListener);
                    } catch (IllegalStateException e) {
						Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
						// Clears the marker again so the next attempt is not blocked.
						mHelper.flagEndAsync();
					}
	            	
				}
				else
				{
					showMessage("メッセージ", "Googleplay初期化に失敗、お支払いはできません。所在地を確認またはゲーム再起動してみてください！");
				}
			}
		});
  
	}

	/**
	 * Sends a fixed, hard-coded purchase and signature through requestServerVerify, which
	 * exercises the native message path without a real purchase.
	 */
	public void test()
	{
		Log.e("debug", "debug -> test");
		String[] purchaseDatas ={
			"{\"orderId\":\"12999763169054705758\"," +
			"\"packageName\":\"com.wegames.gameofpower.and\"," + 
			"\"productId\":\"com.cocoachina.gongchenglvedi.m.iap.tier1\"," + 
			"\"purchaseTime\":1396500116632," + 
			"\"purchaseState\":0," + 
			"\"purchaseToken\":\""+
			"mdfgomjfmgkmnfmgiofjbofg.AO-J1OxpxgRgJ-ppC-mxVp2D6ysyHnhxTaIHP0VZoLNl1ZMLneKkQ4wGQWSq-oiwk3YC"+
			"bXahNNfUsJ8SxV0okg2nTGz1PIIY8MxDWhzqadLqnAvOce0gQu9cT1hJV3gVe6eEIWDe15TEyBV_"+
			"2FwURvymL1zDIc1dpqPLGh8ppFjOhnFU_xIShF8\""+
			"}"};
			
		String[] purchaseDataSignatures = {"PO/eWMnIU1MDDTi7OG/1k/XNAD2gh3ZLEMIfzSorQqQqEAzkd4yk3EZ9oAJ+wE6tzGWv+ieN6DpaLbVk4PMF3RSmumSyKU+QHSalllQA2d1hTSL6OAYu113Tpj8i0NPk6SvSicavLRg2a+XkJ"+
		"IYfbxmbu7syp7TCVFQ8ONr+TgAWoUSoqCLi7NoMr+QWif50T0ax2U5ybnQs95VqKMAmz7RIZEt3kcNAPzqUsraswF2/ZJK/Pw1EdLTIs"+
		"chsLWVkKrSHumRenH/F6tDfLE7qcvtTXKMLDLCRVuWqwAWYHOQgTtRefgFY2fi4+lAp7MCpSR8KB3WraLUISitQMnNk6w=="};
		
        requestServerVerify(
			"inapp",
			purchaseDatas[0], 
			purchaseDataSignatures[0]		
			);
	}

	public void requestServerVerify(
		String purchaseType,
		String purchaseData, 
		String dataSignature
		)
	{
		Log.e(TAG, "debug -> requestServerVerify");
		Log.e(TAG, "debug -> purchaseData :" + purchaseData);
		Log.e(TAG, "debug -> dataSignature :" + dataSignature);
		m_purchaseType = purchaseType;
		
		// Both the raw and the URL-encoded copies of the data and signature are sent in one
		// message.
		ChannelManager.nativeMessageBegin();
		ChannelManager.nativeAddInt("state", 1);
		ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
		ChannelManager.nativeAddString("action", "googlePlay_purchase");
		ChannelManager.nativeAddString("purchaseType", purchaseType);
		ChannelManager.nativeAddString("purchaseData", purchaseData);
		ChannelManager.nativeAddString("dataSignature", dataSignature);

		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run. If it did, the encoded fields would be missing but the message would still be
		// closed.
		try {

			ChannelManager.nativeAddString("purchaseDataCode", URLEncoder.encode(purchaseData, "UTF-8"));		
			ChannelManager.nativeAddString("dataSignatureCode", URLEncoder.encode(dataSignature, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ChannelManager.nativeMessageEnd();

	}

	public void receiveServerVerifyResult(String purchaseData, String dataSignature)
	{
		Log.e(TAG, "debug -> receive result");
		Log.e(TAG, "debug -> purchaseData :" + purchaseData);
		Log.e(TAG, "debug -> dataSignature :" + dataSignature);
		m_purchaseData = purchaseData;
		m_dataSignature = dataSignature;

		// The server's strings are stored in fields before posting, so the runnable uses the
		// values of the latest call when it runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// Rebuilds the purchase from the stored type and the server's JSON. Invalid
					// JSON throws JSONException, and the purchase is then left unconsumed with
					// only a stack trace.
					Purchase purchase = new Purchase(m_purchaseType, m_purchaseData, m_dataSignature);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				catch (IllegalStateException e) {
					Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	//--------------------------------------------


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.e("debug", "debug -> xxxx");
            Log.e(TAG, "debug Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A user cancellation is only logged, and every other failure shows an error dialog.
            // Either way nothing is sent for verification.
            if (result.isFailure()) {
                //Google Playからエラーが返ってきた場合
                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                    //ユーザーが購入処理をキャンセルした場合に呼ばれます。
                    Log.e("debug", "Error purchasing: " + result);
                }else{
                    //complain を呼ぶ。
                    complain("Error purchasing: " + result);
                }
              
              return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.e(TAG, "debug -> Purchase successful.");

            if (purchase != null) {
                String purchaseData = purchase.getOriginalJson();
                String dataSignature = purchase.getSignature();

				requestServerVerify(
					purchase.getItemType(),
					purchaseData, 
					dataSignature		
					);
			}
        }
    };


    /** Verifies the developer payload of a purchase. */
    public boolean verifyDeveloperPayload(Purchase p) {
        // Reads the payload and returns true for any purchase, so both callers accept every
        // purchase they check.
        String payload = p.getDeveloperPayload();

        return true;
    }


    // Callback that notifies when a purchase is finished and 
    //  successfully consumed -> can be purchased again.
	// 購入成功、このメソッドを呼ぶとコンシューモデリに登録された商品のみ再購入可能
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // only update the UI if we are successful. the user can correct any issues
            // and recover.
            if (result.isSuccess()) {
                // On success the SKU is mapped to its pack: for gcsp_160gold the dialog reports
                // 160 gold and the tracker records 480 JPY for one unit. A failed consume shows an
                // error dialog and records nothing.
                String pid = purchase.getSku();

				int gold = findGoldValueByProductId(pid);
				int money = findMoneyValueByProductId(pid);
                showMessage(
					"購入成功", 
					String.format("%d金貨購入完了",gold)
					);

				Track.payment(pid, money, "JPY", 1);
            }
            else {

                complain("Error while consuming: " + result);
            }
            
        }
    };

	//指定IDから金貨数を見つける
	int findGoldValueByProductId(String pid)
	{
		// Linear search over skus. An unknown id returns 0, so the success dialog would show 0
		// gold.
		for(int i=0;i < skus.length;i++)
		{
			if(skus[i].equals(pid))
			{
				return golds[i];
			}
		}

		return 0;
	}

	/**
	 * Same lookup into moneys; an unknown id reports a price of 0.
	 */
	int findMoneyValueByProductId(String pid)
	{
		for(int i=0;i < skus.length;i++)
		{
			if(skus[i].equals(pid))
			{
				return moneys[i];
			}
		}

		return 0;
	}

	// Returns true only when the helper exists and did not handle the result
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{

		Log.e(TAG, "debug handleActivityResult.");
	    if(mHelper != null)
		{
		   Log.e(TAG, "debug handleActivityResult 2.");		

			// The helper returns false for request codes that are not its own purchase flow; when
			// it does handle the result, mPurchaseFinishedListener receives it. ChannelManager
			// ignores this method's return value.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			   Log.e(TAG, "debug handleActivityResult 3.");		
				return true;
			}
			Log.e(TAG, "debug handleActivityResult 4.");	
		}
		return false;
	}

	////////////////////////////////////////////////////////////////

    void complain(String message) {
        // Logs the message and shows it in a dialog prefixed with "Error:". The dialog is built on
        // the calling thread and needs the activity set by init.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.e(TAG, "debug Showing alert dialog: " + message);
        bld.create().show();
    }

    ///////////////////////////////////////////
	private void showMessage(String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message).setPositiveButton("确定", null).show();
	}

}
