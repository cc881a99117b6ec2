/*
 * Sends an incoming number or intent to DialerBaseActivity screens. A given number or a tel: URI
 * opens the dialpad with that number. An ACTION_VIEW intent of the call-log directory type opens
 * the call log.
 */
package com.sytedor.dialer.assist;

import android.content.Intent;

import com.sytedor.dialer.interfaces.intentTodo;
import com.sytedor.dialer.ui.DialerBaseActivity;

public class IntentHandler implements intentTodo {

		DialerBaseActivity mContext;
		public IntentHandler(DialerBaseActivity context) {
			this.mContext = context;
		}
		/* (non-Javadoc)
		 * @see com.sytedor.dialer.interfaces.intentTodo#onIntent(android.content.Intent, java.lang.String)
		 */
		@Override
		public void onIntent(Intent getIntent, String number){
			// Any exception is printed and swallowed, so a malformed intent just does nothing.
			try {
				// A non-null number wins and the intent is not looked at.
				if(number != null){
					mContext.showDialpad(number);
				}else if(getIntent != null){
					// The tel and call-log checks are independent, so an intent meeting both opens
					// both screens, dialpad first.
					if(getIntent.getScheme() != null && getIntent.getData() != null &&
							getIntent.getScheme().equalsIgnoreCase("tel")){
							number = getIntent.getData().getSchemeSpecificPart();
							mContext.showDialpad(number);
					}
					if((getIntent.getAction() != null) && (getIntent.getAction().equals(Intent.ACTION_VIEW))){
						if((typeCheck(getIntent)) && (getIntent.getType().equals("vnd.android.cursor.dir/calls"))){
							mContext.showCallLog();
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private boolean extraCheck(Intent intent){
			return intent != null && intent.getExtras() != null;
		}
		
		private boolean typeCheck(Intent intent){
			return intent !=null && intent.getType() != null;
		}
		
		private boolean dataCheck(Intent intent){
			return intent != null && intent.getData() != null;
		}
		
		
}
