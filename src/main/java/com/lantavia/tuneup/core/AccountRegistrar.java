/*
 * Signs a user in, creates an account or starts password recovery against the portal's account
 * endpoints, with the network work done off the UI thread. Each public entry point fills the
 * shared params list, shows an indeterminate progress dialog and starts a new Thread. For sign-in
 * and account creation that thread runs run() on this object; for recovery it runs a
 * PasswordRecoveryRunnable. The worker sends the request, saves the returned token and mail in the
 * preference store, dismisses the dialog on the UI thread and reports a code to the
 * RegistrationCallback. params, email, useGoogleAccount, resultCode and progressDialog are shared
 * between caller and worker, so start the next request only after the callback has fired.
 */
package com.lantavia.tuneup.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lantavia.tuneup.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.usage.monitor.DebugLogger;
import app.usage.monitor.PreferenceStore;

public class AccountRegistrar implements Runnable {
	/** The sign-in portal; the system property portal.url points it elsewhere. */
	private final String portal = System.getProperty("portal.url", "https://portal.example");

	private Activity activity;
	private RegistrationCallback callback;

	/**
	 * One client serves every request; the constructor turns redirects off so that the Google
	 * reply's Location header can be read instead of followed.
	 */
	private HttpClient httpClient;

	private ArrayList headers;
	/**
	 * Form fields for the next POST, held as BasicNameValuePair items and rebuilt by each entry
	 * point.
	 */
	private ArrayList params;

	/**
	 * Chooses how sendRequest reads the reply: from the redirect Location when true, or as a JSON
	 * body when false.
	 */
	private boolean useGoogleAccount;

	/**
	 * Last failure text: the server's error key, a fixed label, or "exception: " plus the
	 * exception message.
	 */
	private String errorMessage;
	/**
	 * The first com.google account found by signInWithGoogle, or null when there is none.
	 */
	private Account googleAccount;
	private PreferenceStore settings;

	private DebugLogger log;

	/**
	 * The login saved as bd.mail once a token has been received.
	 */
	private String email;

	/**
	 * Package-visible so the dismiss runnables can close it; each entry point replaces it.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Code passed to onRegistrationResult: 1 already_exists, 2 wrong_email, 3 wrong_login, 4 any
	 * other failure. It stays 0 on success, and also when a JSON reply has neither token nor
	 * error.
	 */
	private int resultCode;

    /**
     * Returns true as soon as any network listed by ConnectivityManager is connected; any
     * exception, such as a null service or array, is printed and yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo[] info = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].isConnected()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }	
	
	public AccountRegistrar(Activity activity, RegistrationCallback callback) {
		this.activity = activity;
		this.callback = callback;

		httpClient = new DefaultHttpClient();

		// With redirects off, Google sign-in gets the token from the redirect's Location header,
		// which would be lost if the client followed it.
		HttpClientParams.setRedirecting(httpClient.getParams(), false);    	
		headers = new ArrayList();
		params = new ArrayList();
		errorMessage = "";
		useGoogleAccount = false;
		googleAccount = null;
		settings = new PreferenceStore(this.activity);
		resultCode = 0;

		log = new DebugLogger("MYBD");
    }

	/**
	 * Logged in means a token saved by sendRequest is present under bd.token.
	 */
	public boolean isLoggedIn() {
		return !settings.getString("bd.token").equals("");
	}

	private void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Hashes the bytes of s in the platform default charset and prints the digest as 32 lowercase
	 * hex digits. %032x keeps the leading zeros that BigInteger drops, so a digest that starts
	 * with 0x0a still begins "0a". Returns the empty string if hashing fails.
	 */
	public String md5(String s) {
		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			md5 = String.format("%032x", new BigInteger(1, digest.digest()));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return md5;
	}

	/**
	 * Worker body for signIn, createAccount and signInWithGoogle. It resets resultCode, adds the
	 * Google token when needed and posts the form, and it reports through notifyResult on every
	 * path.
	 */
	@Override
	public void run() {
		resultCode = 0;

		if (useGoogleAccount == true) {
			String googleToken = fetchGoogleAuthToken(googleAccount);
			// fetchGoogleAuthToken signals failure with the literal string "null", not with a null
			// reference.
			if (googleToken.equals("null")) {
				errorMessage = "invalid_token";
				resultCode = 4;
				notifyResult();
				return;
			}

			// These Google fields are added after the ones signInWithGoogle already set.
			addParam("&redirect_uri", "gigi");
			email = googleAccount.name;
			addParam("token", googleToken);
		}

		// The boolean result is ignored; success or failure travels in resultCode.
		sendRequest();

		notifyResult();
	}

	/**
	 * Starts a username/password login. The password is sent only as its md5 hex digest, and the
	 * request runs on a new thread behind an indeterminate dialog.
	 */
	public void signIn(String username, String password) {
		useGoogleAccount = false;
		// Clearing drops fields left from an earlier request, such as a Google token.
		params.clear();
		addParam("type", "userpass");
		addParam("login", username);
		addParam("passmd5", md5(password));
		addParam("action", "login");

		this.email = username;

		String wait = activity.getString(R.string.registration_please_wait);
		String message = activity.getString(R.string.registration_signing_in);

		progressDialog = ProgressDialog.show(activity, wait, message, true);

		new Thread(this).start();
	}

	/**
	 * Same form as signIn but with action create_or_edit; a server error already_exists comes back
	 * as resultCode 1.
	 */
	public void createAccount(String username, String password) {
		useGoogleAccount = false;
		params.clear();
		addParam("type", "userpass");
		addParam("login", username);
		addParam("passmd5", md5(password));
		addParam("action", "create_or_edit");

		this.email = username;

		String wait = activity.getString(R.string.registration_please_wait);
		String message = activity.getString(R.string.registration_connecting_in);

		progressDialog = ProgressDialog.show(activity, wait, message, true);
		new Thread(this).start();
	}

	/**
	 * Uses the first com.google account on the device. If there is none, it returns without
	 * showing a dialog, starting a thread or calling the callback.
	 */
	public void signInWithGoogle() {
		Account[] accounts = null;
		Account account = null;

		AccountManager mgr = AccountManager.get(activity);

		String authTokenType = "oath2:https://www.google.com/m8/feeds/";
		mgr.invalidateAuthToken("com.google", authTokenType);

		accounts = mgr.getAccountsByType("com.google");
		account = accounts.length > 0 ? accounts[0] : null;
		googleAccount = account;

		if (account != null) {
			useGoogleAccount = true;
			params.clear();
			addParam("type", "google");
			addParam("login", account.name);
			addParam("action", "create_or_edit");

			String wait = activity.getString(R.string.registration_please_wait);
			String message = activity.getString(R.string.registration_signing_in);

			progressDialog = ProgressDialog.show(activity, wait, message, true);
			new Thread(this).start();
		}
	}

	/**
	 * Runs executePasswordRecovery on a new thread; the result goes to onPasswordRecoveryResult,
	 * not to onRegistrationResult.
	 */
	public void recoverPassword(String login) {
		PasswordRecoveryRunnable runnable = new PasswordRecoveryRunnable(this, login);

		String wait = activity.getString(R.string.registration_please_wait);
		String message = activity.getString(R.string.registration_connecting_in);

		progressDialog = ProgressDialog.show(activity, wait, message, true);
		new Thread(runnable).start();
	}

	/**
	 * Blocks on AccountManagerFuture.getResult(), so it must run on the worker thread and not on
	 * the UI thread. Any failure, including a bundle with no token, returns the string "null".
	 */
	private String fetchGoogleAuthToken(Account account) {
		try {
			AccountManager manager = AccountManager.get(activity);
			String authTokenType = "oauth2:https://www.google.com/m8/feeds/";

			manager.invalidateAuthToken("com.google", authTokenType);
			AccountManagerFuture<Bundle> future = manager.getAuthToken(account, authTokenType, null, activity, null, null);
			Bundle bundle = future.getResult();
			return bundle.getString(AccountManager.KEY_AUTHTOKEN).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "null";
	}

	/**
	 * Builds a urlencoded form from params and POSTs it to /lv2/account. On success it stores the
	 * token and mail in settings and returns true; otherwise it returns false and leaves a code in
	 * resultCode.
	 */
	private boolean sendRequest() {
		// the credentials go in the form body, not in the address
		String form = "";

		Iterator it = params.iterator();
		while (it.hasNext()) {
			NameValuePair pair = (NameValuePair) it.next();
			try {
				String token = pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");

				if (form.length() > 0)
					form += "&" + token;
				else
					form += token;
			} catch (Exception e) {
				log.logError(e);
			}
		}

		log.log("%s", portal + "/lv2/account");

		HttpPost request = new HttpPost(portal + "/lv2/account");

		it = headers.iterator();
		while (it.hasNext()) {
			NameValuePair pair = (NameValuePair) it.next();
			log.log(pair.getName() + " = " + pair.getValue());
			request.addHeader(pair.getName(), pair.getValue());
		}

		try {
			StringEntity body = new StringEntity(form, "UTF-8");
			body.setContentType("application/x-www-form-urlencoded");
			request.setEntity(body);
			HttpResponse response = httpClient.execute(request);

			if (useGoogleAccount == true) {
				// the account token comes back in the redirect location
				String location = response.getLastHeader("Location").getValue();

				// indexOf > 0 needs "token=" after the first character. The token runs up to the
				// first '&' in the location, so "/cb?token=abc&x=1" gives "abc".
				if (location.indexOf("token=") > 0) {
					String token = location.substring(location.indexOf("token=") +
							"token=".length(), location.indexOf("&"));
					settings.putString("bd.token", token);
					settings.putString("bd.mail", email);

					return true;
				} else {
					errorMessage = "google fail";
					resultCode = 4;
				}
			} else {
				// Reads the whole body, joining lines with newlines, before parsing it as a single
				// JSON object.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String lines = "";

				while (true) {
					String line = reader.readLine();
					if (line == null)
						break;

					lines += line + "\n";
				}

				JSONObject json = new JSONObject(lines);

				if (json.has("token")) {
					String token = json.getString("token");
					settings.putString("bd.token", token);
					settings.putString("bd.mail", email);

					log.log(email);
					return true;
				} else if (json.has("error")) {
					errorMessage = json.getString("error");
					if (errorMessage.equals("already_exists")) {
						resultCode = 1;
					} else if (errorMessage.equals("wrong_email")) {
						resultCode = 2;
					} else if (errorMessage.equals("wrong_login")) {
						resultCode = 3;
					} else {
						resultCode = 4;
					}
				}
			}
		} catch (Exception e) {
			// Network, parsing and header failures all end here with code 4.
			errorMessage = "exception: " + e.getMessage();
			log.logError(e);
			resultCode = 4;
		}

		return false;
	}

	/**
	 * Only queues the dialog dismissal on the UI thread, then calls the callback on the worker
	 * thread, so the callback must post its own UI work. The dismissal may therefore run after the
	 * callback returns.
	 */
	private void notifyResult() {
		activity.runOnUiThread(new SafeProgressDismissRunnable(this));
		callback.onRegistrationResult(resultCode);
	}

	/**
	 * Any failure to fetch or parse keeps result at 2; a status other than invalid_login or
	 * unexpected_error counts as success.
	 */
	protected void executePasswordRecovery(String login) {
		// 0: ok, 1: invalid login, 2: unexpected error
		int result = 2;
		log.log("executePasswordRecovery: %s", login);
		String encodedLogin = login;
		try {
			// If encoding fails, the raw login is sent as is.
			encodedLogin = URLEncoder.encode(login, "UTF-8");
		} catch (Exception e) {
			log.logError(e);
		}
		// Unlike sendRequest, this is a GET with the login in the query string.
		String response = fetchUrl(String.format(portal + "/lv2/recover_password?login=%s", encodedLogin));
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				if (status.equals("invalid_login")) {
					result = 1;
				} else if (status.equals("unexpected_error")) {
					result = 2;
				} else {
					result = 0;
				}
			} catch (Exception e) {
				log.logError(e);
			}
		}

		// The callback again runs on this worker thread.
		activity.runOnUiThread(new ProgressDismissRunnable(this));
		callback.onPasswordRecoveryResult(result);
	}

	/**
	 * Returns the whole body with lines joined without separators, or null on any error, which
	 * executePasswordRecovery treats as code 2.
	 */
	protected String fetchUrl(String urlText) {
		try {
			URL u = new URL(urlText);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(u.openStream()))) {
				String output = "", line;

				while ((line = reader.readLine()) != null) {
					output += line;
				}

				return output;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
