package com.lanravan.util;

/**
 * Marks slot-select scrolls driven by the user on the current thread.
 */
public final class SelectionScrollContext {

	private static final ThreadLocal<Boolean> USER_SCROLL = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private SelectionScrollContext() {
	}

	/**
	 * Callers must pair this with endUserScroll, ideally in a finally block. Otherwise later
	 * scrolls on this thread read as user-driven.
	 */
	public static void beginUserScroll() {
		USER_SCROLL.set(true);
	}

	public static void endUserScroll() {
		USER_SCROLL.set(false);
	}

	public static boolean isUserScroll() {
		return USER_SCROLL.get();
	}
}
