/*
 * Debug-only assertions: when the core config reports debug, the message is logged via Timber.wtf
 * and thrown as IllegalStateException; otherwise calls return silently.
 */
package com.zenravik.core.android;

import com.zenravik.core.config.CoreConfigStaticProxy;

import javax.annotation.Nonnull;

import timber.log.Timber;

public final class DevUtils {

	private DevUtils() {}

	public static void crashIfConditionMet(boolean errorCondition, @Nonnull String message) { if (errorCondition) crashInDebug(message); }

	public static void crashInDebug(@Nonnull String message) {
		if (!CoreConfigStaticProxy.isDebug()) return;

		Timber.wtf(message);
		throw new IllegalStateException(message);
	}


}
