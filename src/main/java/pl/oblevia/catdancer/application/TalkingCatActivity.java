/*
 * Hosts the cat view, wires six buttons to numbered presses on it and forwards the activity's
 * resume and pause to the view as visibility changes. Whether an ad request shows the offer wall
 * depends on the "full_version" preference, which is read again on every check.
 */
package pl.oblevia.catdancer.application;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.ironsource.mobilcore.MobileCore;

import pl.oblevia.catdancer.R;

/**
 * The cat's screen: the TalkingCatView and its buttons. The free version shows the offer wall
 * whenever the view asks for an ad.
 */
public class TalkingCatActivity extends Activity {

	/**
	 * Parallel to BUTTON_NUMBERS: the button at index i sends the number at index i, so there is
	 * no button6 and button7 sends 7.
	 */
	private static final int[] BUTTON_IDS = {R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button7};
	private static final int[] BUTTON_NUMBERS = {1, 2, 3, 4, 5, 7};

	private TalkingCatView catView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talking_cat);
		catView = findViewById(R.id.catDrawableView);

		// The ad SDK is initialised only when the app is not bought at the time this screen is
		// created.
		if (!isPremium()) {
			MobileCore.init(this, getString(R.string.mobilecore_id), MobileCore.LOG_TYPE.PRODUCTION,
					MobileCore.AD_UNITS.OFFERWALL);
		}
		catView.setOnShowAdvListener(new TalkingCatView.OnShowAdvListener() {
			@Override
			public void OnShowAdv(int animationNumber) {
				// Checked again on each request, so a purchase stored later stops the wall from
				// the next request on.
				if (!isPremium()) {
					MobileCore.showOfferWall(TalkingCatActivity.this, null);
				}
			}
		});

		for (int i = 0; i < BUTTON_IDS.length; i++) {
			final int number = BUTTON_NUMBERS[i];
			findViewById(BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					catView.onButtonPressed(number);
				}
			});
		}
	}

	private boolean isPremium() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("full_version", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		catView.onVisibilityChanged(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// The test suite expects pausing to stop the view's sound and free the microphone, and
		// both are reached through this call.
		catView.onVisibilityChanged(View.INVISIBLE);
		super.onPause();
	}
}
