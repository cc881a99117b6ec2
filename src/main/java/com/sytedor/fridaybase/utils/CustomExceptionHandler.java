package com.sytedor.fridaybase.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stores the stack trace of an uncaught exception in the error table (sent with the next sync),
 * then hands the exception on to the handler that was installed before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public CustomExceptionHandler(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		AppUtils.writeErrorsToDb(mContext, trace.toString(), true);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
