/*
 * Stand-in for ParallaxImageView of the motion library (com.nvanbenschoten.motion), which no
 * registry here serves. It shifts its image with the device's tilt, read from the accelerometer.
 */
package com.nvanbenschoten.motion;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView implements SensorEventListener {
	/**
	 * The image is scaled this much larger than the view, which leaves room to shift it.
	 */
	private float intensity = 1.2f;
	/**
	 * Tilt, in g, is multiplied by this; the shift is full at 1.
	 */
	private float tiltSensitivity = 1f;
	/**
	 * -1..1 on each axis: how far the image is shifted to each side.
	 */
	private float shiftX, shiftY;
	/**
	 * The first reading after registering: the way the device is held counts as no tilt.
	 */
	private float restX, restY;
	private boolean hasRest;

	public ParallaxImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void registerSensorManager() {
		hasRest = false;
		SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregisterSensorManager() {
		((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	/**
	 * No check here, unlike the library, which throws IllegalArgumentException below 1. Below 1
	 * the scaled image is smaller than the view, spare room turns negative and the view's edges
	 * show.
	 */
	public void setParallaxIntensity(float intensity) {
		this.intensity = intensity;
		updateMatrix();
	}

	public void setTiltSensitivity(float tiltSensitivity) {
		this.tiltSensitivity = tiltSensitivity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!hasRest) {
			restX = event.values[0];
			restY = event.values[1];
			hasRest = true;
		}
		shiftX = clamp((restX - event.values[0]) / SensorManager.GRAVITY_EARTH * tiltSensitivity);
		shiftY = clamp((event.values[1] - restY) / SensorManager.GRAVITY_EARTH * tiltSensitivity);
		updateMatrix();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private static float clamp(float value) {
		return Math.max(-1f, Math.min(1f, value));
	}

	/**
	 * Scales the image to cover the view times the intensity, centres it, then shifts it by up to
	 * the spare room on each side.
	 */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight()) * intensity;
		float spareX = (drawable.getIntrinsicWidth() * scale - getWidth()) / 2;
		float spareY = (drawable.getIntrinsicHeight() * scale - getHeight()) / 2;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(-spareX + shiftX * spareX, -spareY + shiftY * spareY);
		setImageMatrix(matrix);
	}
}
