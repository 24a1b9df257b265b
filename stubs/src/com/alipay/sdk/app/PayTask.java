// A stand-in for the payment SDK's PayTask (billing service). pay() answers "6001" (not paid)
// unless a test has called setPaidForTest(true); then it answers "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String PAID = "9000";
	public static final String UNPAID = "6001";

	private static volatile boolean paid = false;
	private static volatile String lastOrder;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		// Gives only the bare status code and shows no payment page; Alipay's pay() returns a
		// resultStatus={…};memo={…};result={…} string.
		return paid ? PAID : UNPAID;
	}

	/** Only tests call this. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests: the order of the last pay() (null if none). */
	public static String getLastOrder() {
		return lastOrder;
	}
}
