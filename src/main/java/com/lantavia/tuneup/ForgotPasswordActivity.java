/*
 * Reads an e-mail address, checks its shape, and asks an AccountRegistrar to start password
 * recovery for it. The registrar reports back through onPasswordRecoveryResult, which posts a
 * ForgotPasswordResultRunnable to the UI thread; registration results are ignored here.
 */
package com.lantavia.tuneup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavia.tuneup.core.AccountRegistrar;
import com.lantavia.tuneup.core.RegistrationCallback;

/**
 * Password recovery screen.
 * 
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener, RegistrationCallback {

	private AccountRegistrar accountManager; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		setHeader(0, false);

		findViewById(R.id.forgot_password_cancel).setOnClickListener(this);
		findViewById(R.id.forgot_password_submit).setOnClickListener(this);
		
		accountManager = new AccountRegistrar(this, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.forgot_password_submit: {
			recoverPassword();
			break;
		}
		
		case R.id.forgot_password_cancel: {
			finish();
			break;
		}
		
		}
	}

	@Override
	public void onRegistrationResult(int result) {
	}

	@Override
	public void onPasswordRecoveryResult(int result) {
		// Posting with runOnUiThread keeps the result handling on the UI thread, whichever thread
		// the registrar calls back from.
		runOnUiThread(new ForgotPasswordResultRunnable(this, result));
	}
	
	/*
	 * Start the password recovery operation.
	 */
	protected void recoverPassword() {
		TextView usernameTextView = (TextView) findViewById(R.id.forgot_password_username);
		String username = usernameTextView.getText().toString();

		// An address that fails the check only shows a toast and never reaches the registrar, so
		// no request is made.
		if (isValidEmail(username)) {
			accountManager.recoverPassword(username);
		} else {
			Toast.makeText(this, R.string.forgot_password_invalid_email,
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Return true if the given username is a valid e-mail or false otherwise
	 */
	protected boolean isValidEmail(String username) {
		// Same loose test as the account screen uses: not empty, with an @ and a dot anywhere, so
		// "x@y." passes.
		return !username.equals("") 
				&& username.contains("@")
				&& username.contains(".");
	}
}
