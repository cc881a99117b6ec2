/*
 * Turns a tap on a number into one of several dialer actions: call, message, knock, or asking the
 * user which of these to run. Each action first lets the swipe cache close any open swipe items
 * and runs only when none were open, then records an analytics event under that action's category.
 * The ask case shows an options dialog and re-enters the private method with the chosen action, so
 * the chosen action follows the same path. The public method always passes the call action.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.content.DialogInterface;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.AppSettings;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

public class ClickHandler {
	// actions: 1 call, 2 message, 3 knock, 4 ask; -1 uses the default from the settings
	private void handleMagicClick(final Context context,final IDialerAction iDialerAction,final ISwipeCache iSwipeCache,final String action_label,final String number,int forcedAction){
		// A forced value of -1 is replaced by the stored default, and a stored value outside 1 to
		// 4 reaches the default toast.
		if(forcedAction == -1 ){
			AppSettings settings = new AppSettings(context);
			forcedAction  = settings.getMagicListDefaultAction();
		}
		switch (forcedAction) {
		
		case 3:{
			// If swipe items were open, this tap only closes them and knocks nothing, but the
			// analytics event below is still sent.
			if(!iSwipeCache.hideAllSwipeItems()) iDialerAction.knock(number);
			// Tracking errors are caught and printed so an analytics failure never interrupts the
			// action already taken.
			try{
				EasyTracker.getInstance().setContext(context);
				EasyTracker.getTracker().trackEvent(
				DialerConstants.AnalyticsConstants.CAT_KNOCK,
				action_label, 
				DialerConstants.AnalyticsConstants.LAB_CLICK, 
				BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				}catch(Exception e){
				e.printStackTrace();
			}
		}
			
			break;
		case 1:{
			if(!iSwipeCache.hideAllSwipeItems()) iDialerAction.call(number);
			try{
				EasyTracker.getInstance().setContext(context);
				EasyTracker.getTracker().trackEvent(
				DialerConstants.AnalyticsConstants.CAT_CALL,
				action_label, 
				DialerConstants.AnalyticsConstants.LAB_CLICK, 
				BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				}catch(Exception e){
				e.printStackTrace();
			}
		}
			
			break;
		case 2:{
			if(!iSwipeCache.hideAllSwipeItems()) iDialerAction.message(number);
			try{
				EasyTracker.getInstance().setContext(context);
				EasyTracker.getTracker().trackEvent(
				DialerConstants.AnalyticsConstants.CAT_TEXT,
				action_label, 
				DialerConstants.AnalyticsConstants.LAB_CLICK, 
				BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				}catch(Exception e){
				e.printStackTrace();
			}
		}
			
			break;
		
		case 4:{
			// Option order maps to actions: choice 0 runs call (1), 1 runs knock (3), and 2 runs
			// text (2).
			String[] option= new String[]{
					context.getString(R.string.sfc_call),
					context.getString(R.string.app_name_knock),
					context.getString(R.string.sfc_text)};
			CustomDialog.showOptionsDialog(context, option, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which ==0 ) handleMagicClick(context,iDialerAction,iSwipeCache,action_label,number, 1);
							else if(which ==1 ) handleMagicClick(context,iDialerAction,iSwipeCache,action_label,number, 3);
							else if(which ==2 ) handleMagicClick(context,iDialerAction,iSwipeCache,action_label,number, 2);
						}
					});
			// The ask event is logged when the options are shown, before the user chooses; the
			// chosen action then logs its own event.
			try{
				EasyTracker.getInstance().setContext(context);
				EasyTracker.getTracker().trackEvent(
				DialerConstants.AnalyticsConstants.CAT_ASK_ACTION,
				action_label, 
				DialerConstants.AnalyticsConstants.LAB_CLICK, 
				BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				}catch(Exception e){
				e.printStackTrace();
			}
		}
			break;
			
		default:
			L.toast(context, "show dialog");
			break;
		}
	}
	/**
	 * Always forces the call action, so the stored default and the options dialog are not used
	 * from this entry point.
	 */
	public void handleMagicClick(final Context context,final IDialerAction iDialerAction,final ISwipeCache iSwipeCache,final String action_label,final String number){
		handleMagicClick(context, iDialerAction, iSwipeCache, action_label,number, 1);
	}
	
}
