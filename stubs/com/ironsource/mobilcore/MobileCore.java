package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the ad service's SDK, which is not available here. No network and no ads: an
 * offer wall is a short toast, and a given callback is answered at once, as by a wall that the
 * user closes.
 */
public final class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		OFFERWALL
	}

	private MobileCore() {
	}

	/**
	 * Only logs; the activity, log type and ad units go unused, unlike the SDK, which starts those
	 * units.
	 */
	public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS... units) {
		Log.i("MobileCore", "stand-in initialised for " + developerHash);
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		showOfferWall(activity, callback, true);
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback, boolean showNow) {
		Toast.makeText(activity, "Offer wall", Toast.LENGTH_SHORT).show();
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.OFFERWALL_CLOSED);
		}
	}
}
