/*
 * Robolectric tests that launch EngineActive and check its behaviour through the recorded list of
 * native calls. They check that startup passes the external storage path and then the APK path
 * before nativeOnCreate. They also check that the renderer initialises, resizes, draws and
 * finishes on quit, and that touches and accelerometer readings reach nativeSendEvent. Calls that
 * pass through the GL thread arrive asynchronously and are checked with awaitCall. The
 * accelerometer test also checks that the listener follows pause, resume and disable.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** Start, lifecycle, drawing, touch and the accelerometer. */
public class EngineActiveTest extends EngineActiveTestBase {

	@Test
	public void startHandsNativeBothPathsThenShowsTheGLView() {
		List<String> calls = ShadowEngineActive.calls;
		int storage = calls.indexOf("nativeEnvJ2C " + Environment.getExternalStorageDirectory().getAbsolutePath());
		int apk = calls.indexOf("nativeSetPaths " + activity.getApplicationInfo().sourceDir);
		int create = calls.indexOf("nativeOnCreate");
		// Index order proves call order; indexOf gives -1 for a missing call, which fails these
		// comparisons.
		assertTrue(calls.toString(), storage >= 0 && apk > storage && create > apk);
		assertEquals("com.engine", EngineActive.getAppPackageName());
		assertEquals(View.VISIBLE, child(EngineGLView2.class).getVisibility());
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
		assertEquals(View.GONE, child(AdView.class).getVisibility());
	}

	@Test
	public void rendererInitsResizesDrawsAndFinishesWhenTheGameQuits() {
		EngineGLView2 view = child(EngineGLView2.class);
		// The renderer is driven directly with a null GL, since its methods only forward to the
		// activity. The first size initialises GL and the second resizes it.
		view.renderer.onSurfaceChanged(null, 320, 480);
		view.renderer.onSurfaceChanged(null, 480, 320);
		view.renderer.onDrawFrame(null);
		// Only the last four recorded calls are compared, so calls made earlier during startup
		// don't affect the result.
		assertEquals(List.of("nativeInitGL 320 480", "nativeResize 480 320", "nativeDrawIteration",
				"nativeGetStatus false"), ShadowEngineActive.calls.subList(ShadowEngineActive.calls.size() - 4,
				ShadowEngineActive.calls.size()));
		assertFalse(activity.isFinishing());
		ShadowEngineActive.gameQuit = true;
		view.renderer.onDrawFrame(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchReachesNative() throws Exception {
		child(EngineGLView2.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// The recorded line is type, action, x, y, z: TOUCH, ACTION_DOWN, 10.0, 20.0, with z left
		// at 0.0.
		awaitCall("nativeSendEvent " + IrrlichtEvent.TOUCH + " " + MotionEvent.ACTION_DOWN + " 10.0 20.0 0.0");
	}

	@Test
	public void accelerometerReadingsReachNativeWhileEnabledAndFollowPauseAndResume() throws Exception {
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensorManager.addSensor(sensor);

		EngineActive.enableAccelerometer();
		shadowSensorManager.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {1, 2, 3}).build());
		awaitCall("nativeSendEvent " + IrrlichtEvent.ACCELEROMETER + " 0 1.0 2.0 3.0");

		controller.pause();
		// Pausing removes the listener, and resuming adds exactly one back because the game had
		// enabled it.
		assertTrue(shadowSensorManager.getListeners().isEmpty());
		awaitCall("nativeOnPause");
		controller.resume();
		assertEquals(1, shadowSensorManager.getListeners().size());

		EngineActive.disableAccelerometer();
		assertTrue(shadowSensorManager.getListeners().isEmpty());
		controller.pause().resume();
		// Once disableAccelerometer has run, a pause and resume must not register the listener
		// again.
		assertTrue(shadowSensorManager.getListeners().isEmpty());
	}

	@Test
	public void destroyReachesNative() {
		controller.pause().stop().destroy();
		assertTrue(ShadowEngineActive.calls.contains("nativeOnDestroy"));
	}
}
