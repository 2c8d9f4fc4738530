// Stand-in for the Google Play billing helper's inventory: the purchases owned
// and not yet consumed, by product id.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> owned)
	{
		purchases = new HashMap<>(owned);
	}

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
