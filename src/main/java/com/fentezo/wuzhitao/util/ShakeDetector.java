/*
 * Listens to the accelerometer from construction on and calls the listener whenever the total
 * acceleration exceeds 2.5 g. Each axis reading is divided by standard gravity before the length
 * of the vector is taken, so a device at rest reads about 1 and stays below the threshold. stop
 * unregisters the listener and start registers it again.
 */
package com.fentezo.wuzhitao.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：创建后即开始监听加速度传感器
 */
public class ShakeDetector implements SensorEventListener {

	/** 加速度超过重力加速度的倍数即认为在摇动 */
	private static final float SHAKE_THRESHOLD = 2.5f;

	private SensorManager sensorManager;

	private OnShakeListener listener;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Starting here means sensor events arrive before setOnShakeListener is called; they are
		// ignored while listener is null.
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no registration and so never reports a shake.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Example: readings of 15, 15 and 15 m/s² give about 1.53 g per axis and a length near
		// 2.65, above 2.5, so onShake fires; the check runs on every sample, so one shake can fire
		// several times.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && listener != null) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
