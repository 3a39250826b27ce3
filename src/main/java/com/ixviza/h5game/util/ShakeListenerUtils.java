/*
 * Listens to sensor events and treats an accelerometer reading as a shake when the absolute value
 * on any axis exceeds 17. On a shake it calls the registered listener, then vibrates for the time
 * passed to the constructor. Registering this object with a sensor manager is done outside it, and
 * setOnShakePhone must be called before the first shake arrives.
 */
package com.ixviza.h5game.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

/**
 * 摇一摇监听工具类
 */
public class ShakeListenerUtils implements SensorEventListener{
	
		private Vibrator vibrator;
		
		private ShakePhoneListener shakePhoneListener;
		
		//震动时间
		private long time;
		
		public ShakeListenerUtils(Context context, long time) {
			this.time = time;
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		

		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			if(sensorType == Sensor.TYPE_ACCELEROMETER){
				onShakePhone(values);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		
		
		public void setOnShakePhone(ShakePhoneListener listener){
			this.shakePhoneListener = listener;
		}

		public void onShakePhone(float[] values){
			
			// Accelerometer values are in m/s², and gravity alone gives about 9.8 on one axis. A
			// reading such as {2, 18.5, 4} fires, and so does each further event above the limit,
			// so one hard shake can fire several times.
			if (Math.abs(values[0]) > 17
					|| Math.abs(values[1]) > 17
					|| Math.abs(values[2]) > 17) {
				shakePhoneListener.shakePhone();
				vibrator.vibrate(time);
			}
			
		}

		public interface ShakePhoneListener{
			void shakePhone();
		}
}
