/*
 * Carries a login to a worker thread and runs executePasswordRecovery there, which also reports
 * the result.
 */
package com.lantavia.tuneup.core;

class PasswordRecoveryRunnable implements Runnable {
	final AccountRegistrar registration;
	final String login;

	PasswordRecoveryRunnable(AccountRegistrar registration, String login) {
		this.registration = registration;
		this.login = login;
	}

	@Override
	public void run() {
		registration.executePasswordRecovery(login);
	}
}
