package com.lantavia.tuneup;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lantavia.tuneup.core.AccountRegistrar;
import com.lantavia.tuneup.core.RegistrationCallback;

/**
 * The activity that allows the user to log in with a user name and password or with a google account
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, RegistrationCallback 
{
	
	// helper object that does the network requests
	protected AccountRegistrar loginHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Created before any click can arrive; this activity is both context and callback, so
        // sign-in results return through onRegistrationResult.
        loginHelper = new AccountRegistrar(this, this);
        
        // dress the activity
        this.setContentView(R.layout.logininput);
        setHeader(0, false);
        
        // setup listeners
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_google).setOnClickListener(this);
        findViewById(R.id.continue_submit).setOnClickListener(this);
        findViewById(R.id.create_submit).setOnClickListener(this);
        findViewById(R.id.login_forgot_password).setOnClickListener(this);
        
        // setup password edit input
        final EditText passwordBox = (EditText)findViewById(R.id.login_edit_password);
        passwordBox.setTypeface(Typeface.DEFAULT);
        // Masks the typed characters. The typeface set just above keeps the field in the default
        // font.
        passwordBox.setTransformationMethod(new PasswordTransformationMethod());

        // GONE also frees the container's layout space, which INVISIBLE would not.
        if (TuneupApplication.shouldHideLoginAlternatives()) 
        {
        	findViewById(R.id.login_alternatives_container).setVisibility(View.GONE);
        }
        
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // Checked on every resume, so a sign-in completed on another screen closes this one on
        // return.
        final boolean logged = loginHelper.isLoggedIn();
        if (logged)
        {
        	// already logged in, close the screen
        	closeScreen();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) 
    {
        switch (v.getId()) 
        {
	        case R.id.login_submit:
	        	submitLogin();
	        	break;
	            
	        case R.id.login_forgot_password:
	        	openPasswordRecovery();
	        	break;
	
	        case R.id.continue_submit:
	            closeScreen();
	            break;
	
	        case R.id.login_google:
	        	loginWithGoogle();
	        	break;
	        case R.id.create_submit:
	        	openAccountCreation();
	        	break;
	        
	        default:
	        	break;
        }
    }

	/*
	 * (non-Javadoc)
	 * @see com.lantavia.tuneup.core.RegistrationCallback#onRegistrationResult(int)
	 */
	@Override
	public void onRegistrationResult(int result) 
	{
		// handle the result on the UI thread
		Runnable aborter = new LoginResultRunnable(this, result);
		// The callback can come from another thread; UI work runs in LoginResultRunnable on the UI
		// thread.
		runOnUiThread(aborter);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lantavia.tuneup.core.RegistrationCallback#onPasswordRecoveryResult(int)
	 */
	@Override
	public void onPasswordRecoveryResult(int result)
	{
		// do nothing
	}

	/**
	 * opens the password recovery screen
	 */
	private void openPasswordRecovery()
	{
		// create the corresponding intent
		startActivity(new Intent(this, ForgotPasswordActivity.class));
	}

	/**
	 * moves the user towards the account creation screen
	 */
	private void openAccountCreation() 
	{
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivity(intent);
	}

	/**
	 * triggers the login procedure for the username/password pair given by the user.
	 */
	private void submitLogin() 
	{
        // read user credentials
        final EditText username = (EditText)findViewById(R.id.login_edit_user_name);
        final EditText password = (EditText)findViewById(R.id.login_edit_password);
        // Only the first missing field is reported, user name before password. Whitespace-only
        // text counts as filled in.
        final String userName = username.getText().toString();
        final String userPassword = password.getText().toString();
        
        // verify validity of user input
        if (userName.length() == 0) 
        {
        	Toast.makeText(this, getString(R.string.login_enter_user), Toast.LENGTH_SHORT).show();
        }
        else if (userPassword.length() == 0) 
        {
        	Toast.makeText(this, getString(R.string.login_enter_pass), Toast.LENGTH_SHORT).show();
        }
        else 
        {
        	// do login
        	loginHelper.signIn(userName, userPassword);
        }    	
	}

	/**
	 * runs a google sign in procedure
	 */
	private void loginWithGoogle() 
	{
        final AccountManager accountManager = AccountManager.get(this);
        boolean shouldTrigger = true;
        // Google sign-in starts only if at least one account of type "com.google" is registered. A
        // null or empty list shows a toast instead.
        if (accountManager.getAccounts() == null || accountManager.getAccounts().length == 0
                || accountManager.getAccountsByType("com.google") == null 
                || accountManager.getAccountsByType("com.google").length == 0)
        {
            // ask user to register at least one google account
            Toast.makeText(this, getString(R.string.login_no_google), Toast.LENGTH_SHORT).show();
            shouldTrigger = false;
        }
        
        if (shouldTrigger)
        {
            loginHelper.signInWithGoogle();
        }
        
	}

	/**
	 * closes this screen
	 */
	private void closeScreen()
	{
		this.finish();
	}
}
