package com.startapp.common;

/**
 * Singleton holder of the latest raw signal strength reading.
 */
public final class SignalStatus {

    /**
     * The singleton instance.
     */
	private static final SignalStatus instance = new SignalStatus();

    /**
     * The latest raw reading, or null before the first one.
     */
	private volatile String rawSignal = null;

	/**
	 * Get the instance of the signal status.
	 * 
	 * @return the signal status, never null.
	 */
	public static SignalStatus getInstance() {
		// Created once when the class loads, so every caller shares this one holder.
		return instance;
	}

	/**
	 * Keep a new raw reading in place of the one before.
	 * 
	 * @param rawSignal
	 *            - raw text of the phone's signal strength.
	 */
	public final void setRawNewSignal(final String rawSignal) {
		// Volatile, so a reader on another thread sees this write without locking; passing null
		// restores the before-first-reading state.
		this.rawSignal = rawSignal;
	}

	/**
	 * Get the latest raw reading.
	 * 
	 * @return the latest raw reading, or null before the first one.
	 */
	public final String getRawSignal() {
		return rawSignal;
	}
}
