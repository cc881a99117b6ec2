/*
 * Bridges proximity sensor events to a Handler. onNear posts message 10 after a one-second delay
 * and onFar cancels it, so the message is delivered only if the sensor stays near for a full
 * second.
 */
package com.sytedor.dialer.assist;

import android.content.Context;
import android.os.Handler;

import com.sytedor.dialer.utils.L;

public class ProxymityCaller implements ProximitySensorManager.Listener{
	private ProximitySensorManager mProximitySensorManager;
	Handler mHandler;
	public ProxymityCaller(Context context, Handler handler) {
		mProximitySensorManager = new ProximitySensorManager(context, this);
		mHandler = handler;
	}

	@Override
	public void onNear() {
		mHandler.sendEmptyMessageDelayed(10, 1000);
	}

	@Override
	public void onFar() {
		mHandler.removeMessages(10);
	}
	
	public void disable(){
		mProximitySensorManager.disable(false);
		L.i("proximity sensor disabled");
	}
	
	public void enable(){
		mProximitySensorManager.enable();
		L.i("proximity sensor enabled");
	}
}
