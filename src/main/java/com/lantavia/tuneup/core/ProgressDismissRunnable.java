/*
 * Posted to the UI thread to close the registrar's current progress dialog.
 */
package com.lantavia.tuneup.core;

class ProgressDismissRunnable implements Runnable {
	final AccountRegistrar registration;

	ProgressDismissRunnable(AccountRegistrar registration) {
		this.registration = registration;
	}

	@Override
	public void run() {
		registration.progressDialog.dismiss();
	}
}
