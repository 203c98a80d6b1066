/*
 * Keeps the latest angle reported by OrientationEventListener and forwards each one to an optional
 * listener. Events arrive only while the detector is enabled.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class MyOrientationDetector extends OrientationEventListener{
	
	int Orientation;
	OnScreenOrientChangeListener onScreenOrientChangeListener;

	public MyOrientationDetector(Context context) {
		super(context);
	
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// The angle is stored unchanged, so it may be ORIENTATION_UNKNOWN when the device lies
		// flat. getOrientation reads 0 before the first event.
		this.Orientation=orientation;
		if(onScreenOrientChangeListener!=null)
			onScreenOrientChangeListener.onScreenOriChange(orientation);
	}
	
	/**
	 * 获取实时的屏幕方向
	 * @return
	 */
	public int getOrientation(){
		return Orientation;
	}
	
	public interface OnScreenOrientChangeListener{
		/**
		 * 当屏幕旋转角度发生改变时调用
		 */
		void onScreenOriChange(int orientation);
	}

	public OnScreenOrientChangeListener getOnScreenOrientChangeListener() {
		return onScreenOrientChangeListener;
	}

	public void setOnScreenOrientChangeListener(
			OnScreenOrientChangeListener onScreenOrientChangeListener) {
		this.onScreenOrientChangeListener = onScreenOrientChangeListener;
	}
	

}
