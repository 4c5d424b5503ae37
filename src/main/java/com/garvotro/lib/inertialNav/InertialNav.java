/*
 * Combines phone sensors with a network position. Sensor listeners keep overwriting one shared
 * input record while a handler loop polls the Wi-Fi scan thread every 25 ms. When a coordinate
 * arrives, it is copied into that record and passed to the native update, and the returned offsets
 * are published as a new coordinate. start registers the listeners and begins the loop; stop
 * unregisters them and cancels the pending loop message.
 */
package com.garvotro.lib.inertialNav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.location.LocationPublisher;
import com.garvotro.lib.location.wifiScan.WifiScanThread;

public class InertialNav {
	private static final String TAG = InertialNav.class.getSimpleName();
	/**
	 * Acceleration is divided by this, so a reading of 9.8 m/s² is stored as 1.0.
	 */
	private static final float KAccDivider = 9.8F;

	private INSOutputData mOutputData;
	private INSInputData mInsInputData;
	private SensorMgr mSensorMgr;

	private Context mContext;
	private WifiScanThread mScanThread;

	private final int KMsgLoop = 0x00;
	private final int KMsgDelayMilli = 25;
	private Handler mHandler;

	public InertialNav(Context context, WifiScanThread scanThread) {
		mContext = context;
		mScanThread = scanThread;
		mInsInputData = new INSInputData();
		mSensorMgr = new SensorMgr(mContext);
		setSensor();

		// Built with no Looper argument, the handler runs on the thread that constructs this
		// object, so that thread must have a Looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Coordinate coordiante = mScanThread.getCoordinateFromNet();
				// No position yet: the handler checks again in 25 ms and leaves the input and
				// output untouched.
				if (coordiante == null) {
					sendEmptyMessageDelayed(KMsgLoop, KMsgDelayMilli);
				} else {
					mInsInputData.timeStamp = System.currentTimeMillis();
					mInsInputData.WifiX = coordiante.getX();
					mInsInputData.WifiY = coordiante.getY();

					// Sends the latest sensor values with the fresh position; the result replaces
					// mOutputData, which getOutputData returns.
					mOutputData = Native.INSUpdate(mInsInputData);

					// Starts from clone() of the network coordinate and replaces only X and Y with
					// negated, swapped offsets: DeltaXE 2.0 and DeltaYN 3.0 give X -3.0 and Y
					// -2.0.
					Coordinate coorCalculate = coordiante.clone();
					// 横纵坐标转换
					coorCalculate.setX(-(float) mOutputData.DeltaYN);
					coorCalculate.setY(-(float) mOutputData.DeltaXE);
					LocationPublisher.getInstance().publish(coorCalculate);

					sendEmptyMessageDelayed(KMsgLoop, KMsgDelayMilli);
				}
			}
		};

	}

	/**
	 * True only when the device has all three of an accelerometer, a gyroscope and an orientation
	 * sensor.
	 */
	public static boolean isSensorReady(Context context) {
		return SensorMgr.isSensorExist(Sensor.TYPE_ACCELEROMETER, context)
				&& SensorMgr.isSensorExist(Sensor.TYPE_GYROSCOPE, context)
				&& SensorMgr.isSensorExist(Sensor.TYPE_ORIENTATION, context);
	}

	/**
	 * Each listener writes into the shared input record. SensorMgr skips a sensor the device
	 * lacks, so its fields keep their last values, which are zero at first.
	 */
	private void setSensor() {
		mSensorMgr.getSensor(Sensor.TYPE_ACCELEROMETER, new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x_lateral = event.values[0];
				float y_lateral = event.values[1];
				float z_lateral = event.values[2];

				mInsInputData.accelerationX = x_lateral / KAccDivider;
				mInsInputData.accelerationY = y_lateral / KAccDivider;
				mInsInputData.accelerationZ = z_lateral / KAccDivider;
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		});

		// gyroscope
		mSensorMgr.getSensor(Sensor.TYPE_GYROSCOPE, new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x_lateral = event.values[0];
				float y_lateral = event.values[1];
				float z_lateral = event.values[2];

				mInsInputData.rotationX = x_lateral;
				mInsInputData.rotationY = y_lateral;
				mInsInputData.rotationZ = z_lateral;
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		});

		mSensorMgr.getSensor(Sensor.TYPE_ORIENTATION, new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				// For the orientation sensor the first value is the azimuth in degrees, stored as
				// both true and magnetic heading.
				float x_lateral = event.values[0];

				mInsInputData.trueHeading = x_lateral;
				mInsInputData.magneticHeading = x_lateral;
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		});
	}

	public INSOutputData getOutputData() {
		return mOutputData;
	}

	public INSInputData getInputData() {
		return mInsInputData;
	}

	/**
	 * Registers the sensor listeners, then sends message 0, equal to KMsgLoop, so polling starts
	 * at once and stop can remove it.
	 */
	public void start() {
		setSensor();
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Unregisters every listener SensorMgr tracked and drops the pending loop message, which ends
	 * polling.
	 */
	public void stop() {
		mSensorMgr.onDestroy();
		if (mHandler.hasMessages(KMsgLoop)) {
			mHandler.removeMessages(KMsgLoop);
		}
	}

	private static final String KSpaceSmall = "  ";
	private static final String KSpaceBig = "           ";
	private static final String KEnter = "\n";
	private StringBuffer mStringBuffer = null;
	private int mRecordCount = 0;

	/**
	 * Appends one line of the latest output and input values, writing a header row first when the
	 * buffer is empty; mRecordCount numbers the lines from 1.
	 */
	private void recordData() {
		if (mStringBuffer == null) {
			mStringBuffer = new StringBuffer();
			mStringBuffer.append("序号" + KSpaceSmall);
			mStringBuffer.append("accelerationX" + KSpaceBig);
			mStringBuffer.append("accelerationY" + KSpaceBig);
			mStringBuffer.append("accelerationZ" + KSpaceBig);

			mStringBuffer.append("rotationX" + KSpaceBig);
			mStringBuffer.append("rotationY" + KSpaceBig);
			mStringBuffer.append("rotationZ" + KSpaceBig);
			mStringBuffer.append("trueHeading" + KSpaceBig);

			mStringBuffer.append("CoorX" + KSpaceBig);
			mStringBuffer.append("CoorY" + KSpaceBig);
			mStringBuffer.append(KEnter);
		}

		// 实际记录过程
		// 序号
		mRecordCount++;
		mStringBuffer.append(mRecordCount + KSpaceSmall);
		mStringBuffer.append(mOutputData.DeltaXE + KSpaceSmall);
		mStringBuffer.append(mOutputData.DeltaYN + KSpaceSmall);

		mStringBuffer.append(mInsInputData.WifiX + KSpaceSmall);
		mStringBuffer.append(mInsInputData.WifiY + KSpaceSmall);
		mStringBuffer.append(mOutputData.StepNumber + KSpaceSmall);

		INSInputData data = mInsInputData;
		mStringBuffer.append(data.accelerationX + KSpaceSmall);
		mStringBuffer.append(data.accelerationY + KSpaceSmall);
		mStringBuffer.append(data.accelerationZ + KSpaceSmall);

		mStringBuffer.append(data.rotationX + KSpaceSmall);
		mStringBuffer.append(data.rotationY + KSpaceSmall);
		mStringBuffer.append(data.rotationZ + KSpaceSmall);

		mStringBuffer.append(data.trueHeading + KSpaceSmall);

		mStringBuffer.append(data.WifiX + KSpaceBig);
		mStringBuffer.append(data.WifiY + KSpaceSmall);
		mStringBuffer.append(KEnter);
	}

	/**
	 * Returns a fixed placeholder message when nothing has been recorded since creation or the
	 * last reset.
	 */
	public String getRecordContent() {
		return mStringBuffer != null ? mStringBuffer.toString() : "没有数据";
	}

	/**
	 * Clearing the buffer makes the next record start again with a header and line number 1.
	 */
	public void resetContent() {
		mStringBuffer = null;
		mRecordCount = 0;
	}
}
