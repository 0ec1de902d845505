package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Singleton monitor of the phone's signal strength.
 */
public final class SignalStrengthMonitor {

    /**
     * The singleton instance.
     */
	private static volatile SignalStrengthMonitor instance = null;

    private volatile PhoneStateListener phoneStateListener = null;

    /**
     * Status code of this singleton.
     */
	volatile String statusCode = "e106";
	
	/**
	 * Initializer, make sure to call this to be able to get the signal strength.
	 * 
	 * @param context
	 *            - application context to manage the phone state listener.
	 */
	public static synchronized void initialize(final Context context) {
		// Only the first call starts a listener thread; later calls, even with another context, do
		// nothing.
		if (instance == null) {
			instance = new SignalStrengthMonitor();
			Runnable runnable = new Runnable() {
                @Override
				public final void run() {
					// A PhoneStateListener delivers its callbacks on the Looper of the thread that
					// created it, so this worker thread needs its own Looper before the listener
					// is built.
					Looper.prepare();
					try {
						SignalStrengthMonitor signalStrengthMonitor = SignalStrengthMonitor
								.getInstance();
						signalStrengthMonitor.phoneStateListener = new PhoneStateListener() {

                            /**
                             * Callback for changes in {@link SignalStrength}.
                             * 
                             * @param signalStrength
                             *            - raw {@link SignalStrength} of the phone.
                             */
                            @Override
							public final void onSignalStrengthsChanged(
									SignalStrength signalStrength) {
                                // A failure while reading one reading is reported under "e101" and
                                // does not stop later callbacks.
                                try {
                                    SignalStatus.getInstance().setRawNewSignal(
                                            signalStrength.toString());
                                } catch (Throwable e) {
                                    GenericReceiver.setErrorStringStatic("SignalStrengthMonitor",
                                            "onSignalStrengthsChanged", "e101", e);
                                }

                            }
                        };
						signalStrengthMonitor.listen(context,
								PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					} catch (Throwable e) {
                        // Marks that the listener could not be created or registered; otherwise
                        // the code stays "e106".
                        getInstance().statusCode = "e107";
					}
					// Blocks for the life of this thread so the listener keeps receiving
					// callbacks; it is reached even when registration failed.
					Looper.loop();
				}
			};
            // The listener runs on its own thread, so signal callbacks never wait on the caller's
            // thread.
            new Thread(runnable).start();
		}
        }

	/**
	 * Get an instance of the monitor.
	 * 
	 * @return the monitor.
	 */
	public static SignalStrengthMonitor getInstance() {
		// Returns null until initialize has been called.
		return instance;
	}
	
	/**
	 * Get the status code of the monitor.
	 * 
	 * @return the status code.
	 */
	public final String getStatusCode() {
		return statusCode;
	}

	/**
	 * Unregister this signal strength listener.
	 * 
	 * @param context
	 *            - application context to manage the phone state listener.
	 */
	public final void stopListening(Context context) {
		// Unregisters the same listener that was registered; before the worker thread has set it,
		// the field is still null and there is nothing to unregister.
		if (phoneStateListener != null) {
			listen(context, PhoneStateListener.LISTEN_NONE);
		}
	}

    @SuppressWarnings("deprecation")
    private void listen(Context context, int level) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(this.phoneStateListener, level);
    }
}
