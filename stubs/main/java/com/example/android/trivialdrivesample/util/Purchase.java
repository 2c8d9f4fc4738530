// Stand-in for the Google Play billing helper's purchase: read from the purchase
// JSON that Google Play signs, kept with its signature as given.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// A missing productId or purchaseToken throws JSONException here, while the real class
		// reads them with optString and gets an empty string.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.getString("purchaseToken");
	}

	public String getItemType()
	{
		return itemType;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	public String getToken()
	{
		return token;
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}

	@Override
	public String toString()
	{
		return "Purchase(type:" + itemType + "):" + originalJson;
	}
}
