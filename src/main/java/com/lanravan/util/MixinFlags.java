package com.lanravan.util;

/**
 * ThreadLocal flags shared between mixins.
 */
public class MixinFlags {

	/**
	 * Set to true on the current thread while a decide call is being handled.
	 */
	public static final ThreadLocal<Boolean> DECIDE_HANDLED = ThreadLocal.withInitial(() -> Boolean.FALSE);
}
