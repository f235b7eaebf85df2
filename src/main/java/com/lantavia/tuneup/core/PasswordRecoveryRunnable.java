package com.lantavia.tuneup.core;

class PasswordRecoveryRunnable implements Runnable {
	final AccountRegistrar registration;
	final String login;

	PasswordRecoveryRunnable(AccountRegistrar main, String newLogin) {
		registration = main;
		login = newLogin;
	}

	@Override
	public void run() {
		registration.executePasswordRecovery(login);
	}
}
