package com.engine;

/**
 * The one event object that nativeSendEvent reads: a touch (its MotionEvent action and position)
 * or an accelerometer reading (x, y and z).
 */
public class IrrlichtEvent {
	public static final int TOUCH = 0;
	public static final int ACCELEROMETER = 1;

	public int type;
	public int action;
	public float x;
	public float y;
	public float z;
}
