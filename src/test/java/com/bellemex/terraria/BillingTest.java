/*
 * Tests of in-app billing that cover the buy request sent to the store, which answers unlock the
 * full game, how activity results are split between billing and Play sign-in, and the store link
 * used once the activity is gone. Purchases are signed with an RSA key pair generated in the test,
 * so a signature can be made to match or not. Deliveries are counted through the engine's
 * nativeOnPurchase lines.
 */
package com.bellemex.terraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private static final String FULL_GAME = "terraria_google_play_store_full_game";

	/**
	 * Signs with SHA1withRSA and Base64-encodes the result, which is the form
	 * AndroidBilling.Verify decodes and checks against its public key.
	 */
	private static String Sign(KeyPair keys, String data) throws GeneralSecurityException
	{
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	/**
	 * Builds the result Intent the purchase screen returns, with an OK response code and the given
	 * data and signature extras.
	 */
	private static Intent Purchase(String data, String signature)
	{
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	@Test
	public void buyFullVersionStartsTheStoreAndTheUnpaidAnswerUnlocksNothing()
	{
		Terraria activity = Launcher.Start().get();
		OctarineBridge.TriggerBuyFullVersion();

		// The buy intent goes out through startIntentSenderForResult with REQUEST_PURCHASE, and
		// the screen it opens must carry the first listed SKU, the full game.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(AndroidBilling.REQUEST_PURCHASE, request.requestCode);
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppBillingService.ACTION_PURCHASE, screen.getAction());
		assertEquals(FULL_GAME, screen.getStringExtra("sku"));

		// A cancelled result with a non-OK response is still routed to billing, but no purchase is
		// delivered.
		activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(List.of(), Engine.Starting("nativeOnPurchase"));
	}

	@Test
	public void onlyVerifiedPurchasesOfListedSkusReachTheEngine() throws GeneralSecurityException
	{
		Terraria activity = Launcher.Start().get();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// getEncoded gives the X.509 form of the public key, which Verify reads through
		// X509EncodedKeySpec.
		String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String full = "{\"productId\":\"" + FULL_GAME + "\",\"purchaseState\":0}";
		String other = "{\"productId\":\"gems\",\"purchaseState\":0}";

		// The owned purchase is recorded before the billing object binds, so RestorePurchases
		// delivers it once the connection completes as the looper idles.
		Launcher.store.recordPurchase(full, Sign(keys, full));
		AndroidBilling billing = new AndroidBilling(activity, List.of(FULL_GAME), key);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Engine.Count("nativeOnPurchase " + FULL_GAME));

		// Only this result both verifies and names a listed SKU. The next carries a signature over
		// other data, and the one after is validly signed but for an unlisted SKU. All three are
		// claimed because the request code matches, and the total of 2 is 1 restored purchase plus
		// this one.
		assertTrue(billing.onActivityResult(AndroidBilling.REQUEST_PURCHASE, Activity.RESULT_OK, Purchase(full, Sign(keys, full))));
		assertTrue(billing.onActivityResult(AndroidBilling.REQUEST_PURCHASE, Activity.RESULT_OK, Purchase(full, Sign(keys, other))));
		assertTrue(billing.onActivityResult(AndroidBilling.REQUEST_PURCHASE, Activity.RESULT_OK, Purchase(other, Sign(keys, other))));
		assertEquals(2, Engine.Count("nativeOnPurchase " + FULL_GAME));
		assertEquals(0, Engine.Count("nativeOnPurchase gems"));

		// The activity's own billing object was not built with the test key, so this purchase,
		// signed with the test key, adds no delivery.
		activity.billing.onActivityResult(AndroidBilling.REQUEST_PURCHASE, Activity.RESULT_OK, Purchase(full, Sign(keys, full)));
		assertEquals(2, Engine.Count("nativeOnPurchase " + FULL_GAME));
	}

	@Test
	public void otherResultsGoOnToPlayServicesWhereSignInOkConnects()
	{
		Terraria activity = Launcher.Start().get();
		// Request code 0 is not REQUEST_PURCHASE, so billing declines it. The activity then passes
		// it on to Play services, where an OK result leads to the logged-in event once the looper
		// runs.
		assertFalse(activity.billing.onActivityResult(0, Activity.RESULT_OK, null));
		activity.onActivityResult(0, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Engine.Count("nativeGoogleLoggedInEvent"));
	}

	@Test
	public void afterDestroyBuyingLinksToThePaidGame()
	{
		ActivityController<Terraria> controller = Launcher.Start();
		// Once the activity is destroyed, the buy call falls back to a market link to the paid
		// game.
		controller.pause().stop().destroy();
		OctarineBridge.TriggerBuyFullVersion();
		Intent link = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("market://details?id=com.normelor.games505.TerrariaPaid", link.getDataString());
	}
}
