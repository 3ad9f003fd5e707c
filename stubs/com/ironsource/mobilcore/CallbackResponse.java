package com.ironsource.mobilcore;

/**
 * Stand-in for the ad service's callback: told when the offer wall is done.
 */
public interface CallbackResponse {

	enum TYPE {
		OFFERWALL_CLOSED
	}

	void onConfirmation(TYPE type);
}
