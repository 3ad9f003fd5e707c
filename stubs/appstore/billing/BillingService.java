package appstore.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not reachable here. Every purchase
 * answers not bought; only a test's own call to setAnswerForTest makes it answer bought.
 */
public final class BillingService {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean bought);
	}

	private static boolean answerBought = false;

	private BillingService() {
	}

	public static void setAnswerForTest(boolean bought) {
		answerBought = bought;
	}

	public static void purchase(Activity activity, String productId, PurchaseListener listener) {
		listener.onPurchaseFinished(productId, answerBought);
	}
}
