package com.lantavia.tuneup.core;

class SafeProgressDismissRunnable implements Runnable {
	final AccountRegistrar registration;

	SafeProgressDismissRunnable(AccountRegistrar main) {
		registration = main;
	}

	@Override
	public void run() {
		try {
			registration.progressDialog.dismiss();
		} catch (Exception e)
		{}
	}
}
