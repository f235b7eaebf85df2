/*
 * Runnable that turns an account-creation result code into a short toast on the given activity.
 * Code 0 shows the success message and finishes the activity, while codes 1 to 3 each show their
 * own error message.
 */
package com.lantavia.tuneup;

import android.widget.Toast;

class AccountCreationResult implements Runnable 
{		
	final int resultCode;
	final CreateAccountActivity activity;
	
	/**
	 * constructor
	 * 
	 * @param activity - the activity that shows the result
	 * @param resultCode - outcome of operation
	 */
	AccountCreationResult(final CreateAccountActivity activity, int resultCode)
	{
		this.activity = activity;
		this.resultCode = resultCode;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() 
	{
		// Only code 0 finishes the activity; after any other code the screen stays open.
		if (resultCode == 0)
		{
			Toast.makeText(activity, R.string.create_account_successfully, Toast.LENGTH_SHORT).show();
			// finish the activity
			activity.finish();
		}
		else if (resultCode == 1)
		{
			Toast.makeText(activity, R.string.create_account_already_exists, Toast.LENGTH_SHORT).show();
		}
		else if (resultCode == 2)
		{
			Toast.makeText(activity, R.string.create_account_invalid_email, Toast.LENGTH_SHORT).show();
		}
		else if (resultCode == 3)
		{
			Toast.makeText(activity, R.string.create_account_invalid_password, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Any code outside 0 to 3, negatives included, ends here with the unknown-error
			// message.
			Toast.makeText(activity, R.string.create_account_unknown_error, Toast.LENGTH_SHORT).show();
		}
	}

}
