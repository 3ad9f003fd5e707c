/*
 * Shows a purchase screen whose text the caller chooses; Buy starts a store purchase and Close
 * just finishes. Only a completed purchase stores the flag and closes the screen, while a declined
 * one replaces the text with R.string.notNow and leaves the screen open.
 */
package pl.oblevia.catdancer.util;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import appstore.billing.BillingService;

import pl.oblevia.catdancer.R;

/**
 * Offers the full version. The message comes in the extra "resourceID"; a purchase stores
 * "full_version" true, which the cat and the wallpaper settings read.
 */
public class InAppBillingActivity extends Activity {

	/**
	 * Used as the product id; its value equals the preference key written below.
	 */
	static final String FULL_VERSION_PRODUCT = "full_version";

	private TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getfullversion_activity);
		info = findViewById(R.id.textView1);
		// Without the extra, the generic full-version message is shown.
		info.setText(getIntent().getIntExtra("resourceID", R.string.getfullversion_info));

		findViewById(R.id.buttonBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BillingService.purchase(InAppBillingActivity.this, FULL_VERSION_PRODUCT,
						new BillingService.PurchaseListener() {
							@Override
							public void onPurchaseFinished(String productId, boolean bought) {
								if (bought) {
									// apply writes to disk asynchronously, but readers in this
									// process see the new value at once.
									PreferenceManager.getDefaultSharedPreferences(InAppBillingActivity.this)
											.edit().putBoolean("full_version", true).apply();
									finish();
								} else {
									info.setText(R.string.notNow);
								}
							}
						});
			}
		});
		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
