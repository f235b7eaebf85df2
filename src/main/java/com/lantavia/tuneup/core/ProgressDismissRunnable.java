package com.lantavia.tuneup.core;

class ProgressDismissRunnable implements Runnable {
	final AccountRegistrar registration;

	ProgressDismissRunnable(AccountRegistrar main) {
		registration = main;
	}

	@Override
	public void run() {
		registration.progressDialog.dismiss();
	}
}
