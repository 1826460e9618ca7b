package com.engine;

/**
 * Filled in by nativeGetStatus after each frame.
 */
public class IrrlichtStatus {
	public boolean quit;
}
