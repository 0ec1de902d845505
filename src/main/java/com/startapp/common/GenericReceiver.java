package com.startapp.common;

import android.util.Log;

/**
 * Reports errors to Android's log.
 */
public final class GenericReceiver {

	/**
	 * Write one error line and its throwable to Android's log, tagged with the class name.
	 * 
	 * @param className
	 *            - name of the class where the error happened.
	 * @param methodName
	 *            - name of the method where the error happened.
	 * @param code
	 *            - error code.
	 * @param e
	 *            - the error.
	 */
	public static void setErrorStringStatic(final String className, final String methodName,
			final String code, final Throwable e) {
		// The message is the code, a space, then class.method, e.g. "e101
		// SignalStrengthMonitor.onSignalStrengthsChanged", which tests match exactly.
		Log.e(className, code + " " + className + "." + methodName, e);
	}
}
