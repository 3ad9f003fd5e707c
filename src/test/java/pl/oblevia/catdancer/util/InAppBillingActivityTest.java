/*
 * Covers both store answers on the full-version screen: a refused purchase keeps the app free and
 * the screen open with a new message, while an accepted one stores full_version and closes the
 * screen. It also checks the message chosen by the resourceID extra and its default.
 */
package pl.oblevia.catdancer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import appstore.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.oblevia.catdancer.R;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

	private InAppBillingActivity open(Intent intent) {
		return Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
	}

	private String shown(InAppBillingActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	private SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void storeAnswersUnpaidAgain() {
		BillingService.setAnswerForTest(false);
	}

	@Test
	public void buyWithTheStoreAsItIsLeavesTheAppFreeAndCloseCloses() {
		// resourceID selects the milk text instead of the default.
		Intent milk = new Intent(RuntimeEnvironment.getApplication(), InAppBillingActivity.class)
				.putExtra("resourceID", R.string.getfullversionMilk_info);
		InAppBillingActivity activity = open(milk);
		assertEquals(activity.getString(R.string.getfullversionMilk_info), shown(activity));

		activity.findViewById(R.id.buttonBuy).performClick();
		// With the store's default answer the purchase fails: nothing is stored, the screen stays
		// open and its text is replaced.
		assertFalse(settings().getBoolean("full_version", false));
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.notNow), shown(activity));

		activity.findViewById(R.id.buttonClose).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPurchaseThatGoesThroughStoresTheFullVersion() {
		// An intent without the extra shows the default message.
		InAppBillingActivity activity = open(new Intent());
		assertEquals(activity.getString(R.string.getfullversion_info), shown(activity));
		// Makes the store report the next purchase as bought; the @After hook sets it back.
		BillingService.setAnswerForTest(true);
		activity.findViewById(R.id.buttonBuy).performClick();
		assertTrue(settings().getBoolean("full_version", false));
		assertTrue(activity.isFinishing());
	}
}
