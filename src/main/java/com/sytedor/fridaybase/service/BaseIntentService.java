/*
 * An abstract IntentService whose intent handler does nothing, so subclasses override
 * onHandleIntent to do the work.
 */
package com.sytedor.fridaybase.service;

import android.app.IntentService;
import android.content.Intent;

public abstract class BaseIntentService extends IntentService{
	
	public BaseIntentService(String name) {
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
	}
	
}
