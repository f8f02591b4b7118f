package com.zenvonor.stubs;

import java.util.function.Predicate;

/**
 * Stand-in for the app store that checks purchases: it answers unpaid for every product code. Only a
 * test's own code may replace the verdict.
 */
public final class AppStore {

	/** Whether the store reports the product code as paid. */
	public static volatile Predicate<String> _paid = productCode -> false;

	private AppStore() {
	}
}
