package com.bellemex.terraria;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through Play's billing service. Once connected it reports the owned SKUs of the
 * list, and it buys the first SKU, the full game, on request. A purchase reaches the engine
 * through OctarineBridge.nativeOnPurchase only when its signed data verifies against the Base64
 * public key and names a listed SKU.
 */
public class AndroidBilling
{
	/** Differs from PlayService's 0, 67 and 78, since the activity offers every result here first. */
	static final int REQUEST_PURCHASE = 10001;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final int RESPONSE_OK = 0;

	private final Activity activity;
	private final List<String> skuList;
	private final String base64PublicKey;
	private IInAppBillingService service = null;
	private boolean bound = false;
	private boolean purchaseQueued = false;

	private final ServiceConnection connection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			service = IInAppBillingService.Stub.asInterface(binder);
			Log.d("Octarine", "[BILLING] connected: " + (service != null));
			if (service != null)
			{
				RestorePurchases();
				if (purchaseQueued)
				{
					StartPurchase();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			service = null;
		}
	};

	public AndroidBilling(Activity activity, List<String> skuList, String base64PublicKey)
	{
		this.activity = activity;
		this.skuList = new ArrayList<String>(skuList);
		this.base64PublicKey = base64PublicKey;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Queues the purchase of the full game. It starts now if the service is connected, else once
	 * it connects.
	 */
	public void QueuePurchaseFullVersion()
	{
		purchaseQueued = true;
		if (service != null)
		{
			StartPurchase();
		}
	}

	/**
	 * Returns false for a result that is not the purchase's. A purchase result is claimed, and its
	 * purchase reported only when the answer is OK and the signed data verifies.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_PURCHASE)
		{
			return false;
		}
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
		Log.d("Octarine", "[BILLING] purchase result: " + resultCode + ", response: " + response);
		if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK)
		{
			Deliver(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
		return true;
	}

	public void onDestroy()
	{
		if (bound)
		{
			activity.unbindService(connection);
			bound = false;
		}
		service = null;
	}

	private void StartPurchase()
	{
		purchaseQueued = false;
		try
		{
			Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), skuList.get(0), ITEM_TYPE, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response != RESPONSE_OK)
			{
				Log.d("Octarine", "[BILLING] no buy intent, response: " + response);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			Log.e("Octarine", "[BILLING] purchase not started: " + e);
		}
	}

	private void RestorePurchases()
	{
		try
		{
			Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE, null);
			if (owned.getInt("RESPONSE_CODE") != RESPONSE_OK)
			{
				return;
			}
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchases.size(); i++)
			{
				Deliver(purchases.get(i), signatures.get(i));
			}
		}
		catch (Exception e)
		{
			Log.e("Octarine", "[BILLING] owned purchases not read: " + e);
		}
	}

	private void Deliver(String purchaseData, String signature)
	{
		if (purchaseData == null || signature == null || !Verify(purchaseData, signature))
		{
			Log.d("Octarine", "[BILLING] purchase not verified");
			return;
		}
		String sku;
		try
		{
			sku = new JSONObject(purchaseData).optString("productId");
		}
		catch (JSONException e)
		{
			Log.d("Octarine", "[BILLING] purchase data unreadable: " + e);
			return;
		}
		if (skuList.contains(sku))
		{
			OctarineBridge.nativeOnPurchase(sku);
		}
	}

	private boolean Verify(String purchaseData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.d("Octarine", "[BILLING] signature check failed: " + e);
			return false;
		}
	}
}
