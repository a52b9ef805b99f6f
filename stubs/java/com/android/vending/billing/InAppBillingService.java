package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service, which is not rebuilt here. It answers
 * unpaid: the user owns nothing and its purchase screen makes no purchase. Only a test's own call
 * to recordPurchase adds an owned purchase.
 */
public class InAppBillingService extends IInAppBillingService.Stub
{
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String STORE_PACKAGE = "com.android.vending";

	private final Context context;
	private final ArrayList<String> purchaseData = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	public InAppBillingService(Context context)
	{
		this.context = context;
	}

	/** For tests: records a purchase the user owns, as signed purchase data. */
	public void recordPurchase(String signedData, String signature)
	{
		purchaseData.add(signedData);
		signatures.add(signature);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return owned;
	}

	/** The store's purchase screen for the SKU; it answers cancelled, as nobody pays here. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent screen = new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE)
				.putExtra("packageName", packageName).putExtra("sku", sku);
		Bundle buy = new Bundle();
		buy.putInt("RESPONSE_CODE", 0);
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return buy;
	}
}
