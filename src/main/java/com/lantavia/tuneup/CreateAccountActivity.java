/*
 * Collects an e-mail, a password and its confirmation, checks them locally, and passes valid input
 * to an AccountRegistrar that was given this activity as its callback. Registration results come
 * back through onRegistrationResult and are posted to the UI thread inside an
 * AccountCreationResult; password recovery results are ignored on this screen.
 */
package com.lantavia.tuneup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavia.tuneup.core.AccountRegistrar;
import com.lantavia.tuneup.core.RegistrationCallback;

/**
 * Account creation screen.
 * 
 */
public class CreateAccountActivity extends BaseActivity implements
		View.OnClickListener, RegistrationCallback {

	/* class that encapsulates the account mechanism */
	private AccountRegistrar accountManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account_layout);
		setHeader(0, false);

		findViewById(R.id.create_cancel).setOnClickListener(this);
		findViewById(R.id.create_register).setOnClickListener(this);

		// The registrar gets this activity twice, as the context and as the callback that receives
		// onRegistrationResult.
		accountManager = new AccountRegistrar(this, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_register: {
			createAccount();
			break;
		}
		case R.id.create_cancel: {
			finish();
			break;
		}
		}
	}

	@Override
	public void onRegistrationResult(int result) {
		// The result is wrapped in a Runnable and posted with runOnUiThread, so its handling runs
		// on the UI thread whichever thread the registrar calls back from.
		runOnUiThread(new AccountCreationResult(this, result));
	}

	@Override
	public void onPasswordRecoveryResult(int result) {
	}

	/*
	 * Validate the input and start creating the account
	 */
	protected void createAccount() {
		TextView usernameTextView = (TextView) findViewById(R.id.create_username);
		TextView passwordTextView = (TextView) findViewById(R.id.create_password);
		TextView confirmTextView = (TextView) findViewById(R.id.create_confirm);

		String username = usernameTextView.getText().toString();
		String password = passwordTextView.getText().toString();
		String confirm = confirmTextView.getText().toString();

		// The checks run in order and stop at the first failure, so only one toast shows; a bad
		// e-mail hides a password mismatch.
		if (!isValidEmail(username)) {
			Toast.makeText(this, R.string.create_invalid_username,
					Toast.LENGTH_SHORT).show();
		} else if (!passwordsMatch(password, confirm)) {
			Toast.makeText(this, R.string.create_invalid_passwords,
					Toast.LENGTH_SHORT).show();
		} else {
			accountManager.createAccount(username, password);
		}
	}

	/*
	 * Return true if the given passwords match and are at least 6 characters
	 * long, or false otherwise
	 */
	protected boolean passwordsMatch(String password, String confirm) {
		// Only password is length-checked because equals already makes confirm identical; "abc12"
		// twice matches but fails at 5 characters.
		return password.equals(confirm) && password.length() >= 6;
	}

	/*
	 * Return true if the given username is a valid mail or false otherwise
	 */
	protected boolean isValidEmail(String username) {
		// This is only a shape test: any text holding an @ and a dot passes, such as "a@.", and
		// the dot may come before the @.
		return !username.equals("") 
				&& username.contains("@")
				&& username.contains(".");
	}
}
