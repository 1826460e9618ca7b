/*
 * Shared Robolectric setup for the EngineActive tests. Before each test it clears the recorded
 * native calls and the quit flag, creates, starts and resumes the activity, and drains the main
 * looper so that posted UI work has run. The helpers find a view in the activity's layout by class
 * and poll for calls made from other threads.
 */
package com.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches EngineActive as Android does before each test, with the native stand-in's calls
 * cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineActiveTestBase {

	ActivityController<EngineActive> controller;
	EngineActive activity;

	@Before
	public void launch() {
		ShadowEngineActive.calls.clear();
		ShadowEngineActive.gameQuit = false;
		controller = Robolectric.buildActivity(EngineActive.class).setup();
		activity = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends View> T child(Class<T> type) {
		// Only direct children of layout are searched; the first match wins, and null means there
		// is none.
		for (int i = 0; i < activity.layout.getChildCount(); i++)
			if (type.isInstance(activity.layout.getChildAt(i)))
				return type.cast(activity.layout.getChildAt(i));
		return null;
	}

	/** Waits for a call that the GL thread makes. */
	static void awaitCall(String call) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, before the final assertion lists
		// every recorded call.
		for (int i = 0; i < 100 && !ShadowEngineActive.calls.contains(call); i++)
			Thread.sleep(50);
		assertTrue(call + " in " + ShadowEngineActive.calls, ShadowEngineActive.calls.contains(call));
	}
}
