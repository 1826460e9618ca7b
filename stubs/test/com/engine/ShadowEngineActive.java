package com.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native engine and game (libengine, libgame), a renderer and a game that can't
 * be had here. Robolectric hands it EngineActive's native calls: each prints its name and
 * arguments to stderr and is kept in calls. nativeGetStatus reports the game running unless a
 * test has set gameQuit.
 */
@Implements(EngineActive.class)
public class ShadowEngineActive extends ShadowActivity {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static volatile boolean gameQuit = false;

	private static void record(String call) {
		System.err.println(call);
		calls.add(call);
	}

	@Implementation
	public void nativeOnCreate() {
		record("nativeOnCreate");
	}

	@Implementation
	public void nativeOnPause() {
		record("nativeOnPause");
	}

	@Implementation
	public void nativeOnResume() {
		record("nativeOnResume");
	}

	@Implementation
	public void nativeOnDestroy() {
		record("nativeOnDestroy");
	}

	@Implementation
	public void nativeInitGL(int width, int height) {
		record("nativeInitGL " + width + " " + height);
	}

	@Implementation
	public void nativeResize(int width, int height) {
		record("nativeResize " + width + " " + height);
	}

	@Implementation
	public void nativeDrawIteration() {
		record("nativeDrawIteration");
	}

	@Implementation
	public void nativeGetStatus(IrrlichtStatus status) {
		status.quit = gameQuit;
		record("nativeGetStatus " + status.quit);
	}

	@Implementation
	public void nativeSendEvent(IrrlichtEvent event) {
		record("nativeSendEvent " + event.type + " " + event.action + " " + event.x + " " + event.y + " " + event.z);
	}

	@Implementation
	protected void nativeSetPaths(String apkPath) {
		record("nativeSetPaths " + apkPath);
	}

	@Implementation
	public void nativeEnvJ2C(String appPath) {
		record("nativeEnvJ2C " + appPath);
	}

	@Implementation
	protected static void nativeOnRating() {
		record("nativeOnRating");
	}
}
