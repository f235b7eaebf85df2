/*
 * Receives AccountRegistrar's result codes on its worker thread, not on the UI thread.
 */
package com.lantavia.tuneup.core;

public interface RegistrationCallback {
	public void onRegistrationResult(int result);
	public void onPasswordRecoveryResult(int result);
}
