/*
 * A GLSurfaceView whose renderer runs the native engine on the GL thread. The first surface size
 * starts native GL and later sizes resize it; each frame draws one iteration and then reads the
 * quit status. Touches and accelerometer events are wrapped in IrrlichtEvent and queued onto the
 * GL thread, so nativeSendEvent runs there. Pause and resume reach native through the same queue.
 */
package com.engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view. Its renderer drives the native engine; touches and accelerometer readings
 * reach nativeSendEvent on the GL thread.
 */
public class EngineGLView2 extends GLSurfaceView {

	private final EngineActive activity;
	final Renderer renderer = new Renderer() {
		// Set by the first onSurfaceChanged, so a later change such as 320x480 to 480x320 calls
		// nativeResize instead of running nativeInitGL again.
		private boolean initialized = false;
		// One object reused for every frame; nativeGetStatus fills its quit flag.
		private final IrrlichtStatus status = new IrrlichtStatus();

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (initialized) {
				activity.nativeResize(width, height);
			} else {
				activity.nativeInitGL(width, height);
				initialized = true;
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			activity.nativeDrawIteration();
			activity.nativeGetStatus(status);
			if (status.quit)
				activity.finish();
		}
	};

	public EngineGLView2(EngineActive activity) {
		super(activity);
		this.activity = activity;
		setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		IrrlichtEvent event = new IrrlichtEvent();
		event.type = IrrlichtEvent.TOUCH;
		event.action = motionEvent.getAction();
		event.x = motionEvent.getX();
		event.y = motionEvent.getY();
		sendEvent(event);
		// Returning true consumes each touch, so the view keeps receiving the rest of the gesture
		// after ACTION_DOWN.
		return true;
	}

	public void sendAccelerometer(IrrlichtEvent event) {
		sendEvent(event);
	}

	private void sendEvent(final IrrlichtEvent event) {
		queueEvent(new Runnable() {
			@Override public void run() {
				activity.nativeSendEvent(event);
			}
		});
	}

	@Override
	public void onPause() {
		// The pause notice is queued before super.onPause pauses the GL thread. On resume it is
		// queued only after super.onResume restarts that thread.
		queueEvent(new Runnable() {
			@Override public void run() {
				activity.nativeOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			@Override public void run() {
				activity.nativeOnResume();
			}
		});
	}
}
