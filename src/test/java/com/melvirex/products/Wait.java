/*
 * Drains the main looper until a condition holds, so results posted by background work are
 * delivered; fails with "timed out" otherwise.
 */
package com.melvirex.products;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a background task's result has arrived. */
final class Wait {
	static void until(BooleanSupplier condition) {
		// At most 1000 rounds of 10 ms sleep, roughly ten seconds plus idle time.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last drain covers a result posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
