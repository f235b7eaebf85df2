/*
 * Closes the registrar's progress dialog on the UI thread and swallows any exception, such as one
 * from a null dialog.
 */
package com.lantavia.tuneup.core;

class SafeProgressDismissRunnable implements Runnable {
	final AccountRegistrar registration;

	SafeProgressDismissRunnable(AccountRegistrar registration) {
		this.registration = registration;
	}

	@Override
	public void run() {
		try {
			registration.progressDialog.dismiss();
		} catch (Exception e)
		{}
	}
}
