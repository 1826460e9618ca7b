/*
 * Registers this object with the system SensorManager for the default accelerometer while enabled.
 * Each reading becomes an ACCELEROMETER IrrlichtEvent that goes to the activity's
 * sendAccelerometer. disable removes this listener from every sensor it was registered for.
 */
package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while enabled and hands each reading to the activity's
 * sendAccelerometer.
 */
public class EngineAccelerometer implements SensorEventListener {

	private final SensorManager sensorManager;

	public EngineAccelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void enable() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		IrrlichtEvent event = new IrrlichtEvent();
		event.type = IrrlichtEvent.ACCELEROMETER;
		// values holds the x, y and z acceleration in that order; action stays 0, which is why a
		// reading of 1, 2, 3 is recorded as "0 1.0 2.0 3.0".
		event.x = sensorEvent.values[0];
		event.y = sensorEvent.values[1];
		event.z = sensorEvent.values[2];
		EngineActive.engineActive.sendAccelerometer(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
