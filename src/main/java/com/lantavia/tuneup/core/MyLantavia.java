/*
 * Signs a user in to an account service on a worker thread, either with a username and an
 * MD5-hashed password or with a Google account's OAuth token, and keeps the returned token in
 * preferences. doLogin or doGoogleLogin fills the form parameters, shows a progress dialog and
 * starts a thread on this object. run fetches a Google token when needed, and executeLogin posts
 * the url-encoded form and takes the token from the JSON body or, for Google, from the redirect's
 * Location header. finish then dismisses the dialog and, on the UI thread, opens the dashboard or
 * shows a toast. The result passes between threads through the static _success flag and the _error
 * string, and isLoggedIn later looks for the saved token.
 */
package com.lantavia.tuneup.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.lantavia.tuneup.DashboardActivity;
import com.lantavia.tuneup.LoginActivity;
import com.lantavia.tuneup.util.Preferences;
import com.lantavia.tuneup.util.Trace;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class MyLantavia implements Runnable
{
	/**
	 * Form fields for the POST body, kept in insertion order; both login calls clear them before
	 * adding their own.
	 */
	ArrayList<NameValuePair>	_params;
	/**
	 * Headers copied onto every request in executeLogin, each also written to the trace log.
	 */
	ArrayList<NameValuePair>	_headers;
	
	HttpClient 					_client;
	
	/**
	 * Last failure reason, shown in the toast by finish; stays empty until a login attempt fails.
	 */
	String						_error;
	
	/**
	 * Selects the Google path in both run and executeLogin; only doGoogleLogin sets it to true.
	 */
	boolean						_google;
	
	Account						_account;
	
	LoginActivity 				_activity;
	ProgressDialog 				_pd = null;
	
	/**
	 * Static, so every instance shares it: run writes it on the worker thread and the runnable
	 * posted by finish reads it on the UI thread.
	 */
	static boolean				_success = false;
	
	static final String			MYBITDEFENDER	= "https://account.example/lv2/account";
	
	/**
	 * Login name stored next to the token under bd.mail.
	 */
	String						m_strName;
	
	Preferences					_settings;
	
	public MyLantavia(LoginActivity act)
	{
		_activity 	= act; 
        _client 	= new DefaultHttpClient();
        
        final HttpParams httpParams = _client.getParams();
        // Turns off automatic redirect handling, so a redirect reaches executeLogin with its
        // Location header still readable.
        HttpClientParams.setRedirecting(httpParams, false);
        
        _headers 	= new ArrayList<NameValuePair>();
        _params 	= new ArrayList<NameValuePair>();
        _error		= "";
        _google		= false;
        _account	= null;
        _settings	= new Preferences(_activity);
	}
	
	public String getError() { return _error; }
	
	/**
	 * Returns true at the first network that reports connected, and false when none does or the
	 * lookup throws.
	 */
	public static boolean isInternetConnected(Context appContext)
	{
		boolean nResult = false;

		try
		{
			ConnectivityManager connec = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networksInfo = connec.getAllNetworkInfo();
			for (int i = 0; i < networksInfo.length; i++)
			{
				if(networksInfo[i].isConnected())
					return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return nResult;
	}
	
	private void AddParam(String name, String value) { _params.add(new BasicNameValuePair(name, value)); }
	
	/**
	 * Builds a lowercase hex digest from the default-charset bytes; %032x pads to 32 digits
	 * because BigInteger drops leading zeros. Returns "" if the digest cannot be made.
	 */
	public String md5(String s)
	{
	    String datName = "";
		try
		{
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.update(s.getBytes());
		    BigInteger hash = new BigInteger(1, digest.digest());

		    datName = String.format("%032x", hash);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
        return datName;
    }
	
	/**
	 * Drops the cached token for the contacts-feed scope, then blocks on getResult for a fresh
	 * one, so it has to run off the UI thread. Any failure leaves the literal "null", which run
	 * tests for.
	 */
	private String getGoogleToken(Account acc)
	{
		String authToken = "null";
		
		try
		{
			AccountManager am = AccountManager.get(_activity);
			am.invalidateAuthToken("com.google", "oauth2:https://www.google.com/m8/feeds/");
			AccountManagerFuture<Bundle> accountManagerFuture = am.getAuthToken(acc, "oauth2:https://www.google.com/m8/feeds/", null, _activity, null, null);
			authToken = accountManagerFuture.getResult().getString(AccountManager.KEY_AUTHTOKEN).toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return authToken;
	}
	
	/**
	 * Posts _params as a form body and returns true only once a token has been found and saved; on
	 * every other path _error holds the reason and false is returned.
	 */
	private boolean executeLogin()
	{
		boolean succeeded = false;
		
		String combinedparams = "";
		if(!_params.isEmpty())
		{
			for(NameValuePair p : _params)
			{
				try
				{
					// Names go in as they are and only values are encoded, so login "a b" followed
					// by action "login" joins to "login=a+b&action=login". A pair whose value
					// fails to encode is left out.
					String paramstring = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
					if(combinedparams.length() > 0)
						combinedparams += "&" + paramstring;
					else
						combinedparams += paramstring;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// The form body carries credentials, so only the endpoint is logged
		Trace.log(MYBITDEFENDER);
		
		HttpPost request = new HttpPost(MYBITDEFENDER);
		
		for(NameValuePair h : _headers)
		{
			Trace.log(h.getName() + " = " + h.getValue());
			
			request.addHeader(h.getName(), h.getValue());
		}
		
		try 
		{
			StringEntity body = new StringEntity(combinedparams, "UTF-8");
			body.setContentType("application/x-www-form-urlencoded");
			request.setEntity(body);
			HttpResponse response = _client.execute(request);
			String responseString = "";
			
			// Reads the body line by line, ending each line with "\n", and parses it as JSON. A
			// token key takes precedence over error, and a body with neither returns false with
			// _error unchanged.
			if(!_google)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				while ((line = reader.readLine()) != null)
				{
					responseString += line + "\n";
				}
				
				JSONObject jResponse = new JSONObject(responseString);
				if(jResponse.has("token"))
				{
					String token = jResponse.getString("token");
					
					// Save token to preferences
					_settings.setString("bd.token", token);
					_settings.setString("bd.mail", m_strName);
					
					Trace.log(m_strName);
					
					return true;
				}
				else if(jResponse.has("error"))
				{
					_error = jResponse.getString("error");
				}
			}
			else
			{
				// Google login answers with a redirect carrying the token in its query
				String responseRedirect = response.getLastHeader("Location").getValue();
				
				// The test needs "token=" after the first character. The token runs from just
				// after it to the first '&' in the value; when no '&' exists, substring throws and
				// the catch reports it.
				if(responseRedirect.indexOf("token=") > 0)
				{
					String token = responseRedirect.substring(responseRedirect.indexOf("token=") + 6, responseRedirect.indexOf("&"));
					
					// Save token to preferences
					_settings.setString("bd.token", token);
					_settings.setString("bd.mail", m_strName);
					
					return true;
				}
				else
				{
					_error = "google fail";
				}
			}
		}
		catch (Exception e) 
		{
			// Network, JSON, missing-header and substring failures all end here, with the
			// exception message as the error.
			_error = "exception: " + e.getMessage();
			e.printStackTrace();
		}
		
		return succeeded;
	}
	
	/**
	 * Called on the worker thread; it dismisses the dialog and then posts the outcome handling to
	 * the UI thread.
	 */
	private void finish()
	{
		_pd.dismiss();

		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(_success)
				{
					// The dashboard opens only when startDashboard returns true, but the login
					// activity is closed on every success.
					if(_activity.startDashboard())
						_activity.startActivity(new Intent(_activity, DashboardActivity.class));
					
					_activity.finish();
				}
				else
				{
					Toast.makeText(_activity, "Error while logging in: " + getError(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void run()
	{
		// For Google, a failed token fetch reports invalid_token and finishes without sending any
		// request.
		if(_google)
		{
			String token = getGoogleToken(_account);
			
			if(token.equals("null"))
			{
				_error = "invalid_token";
				
				finish();
				
				return;
			}
			
			// Add any params we might need for google login
			AddParam("&redirect_uri", "gigi");
			
			m_strName = _account.name;
			
			AddParam("token", token);
		}
		
		// Assigned before finish so the runnable it posts sees this attempt's result.
		_success = executeLogin();
		
		finish();
	}
	
	/**
	 * Replaces earlier params with the user and password set, remembers the name, shows a modal
	 * dialog and starts run on a new thread; call it from the UI thread, since it shows a dialog.
	 */
	public void doLogin(String username, String password)
	{
		_params.clear();
		
        // Add any params we might need for normal login
		AddParam("type", "userpass");
		AddParam("login", username);
		AddParam("passmd5", md5(password));
        AddParam("action", "login");
        
        m_strName = username;
        
        _pd = ProgressDialog.show(_activity, "Please wait", "Signing in to my.account...", true);
        
        new Thread(this).start();
	}
	
	/**
	 * Takes the first com.google account. With no such account nothing happens at all: no dialog,
	 * thread or error. run adds the token to these params later.
	 */
	public void doGoogleLogin()
	{
		AccountManager am = AccountManager.get(_activity);
		am.invalidateAuthToken("com.google", "oath2:https://www.google.com/m8/feeds/");
		
		Account[] accounts = am.getAccountsByType("com.google");
		_account = accounts.length > 0 ? accounts[0] : null;
        
        if(_account != null)
        {
			_google = true;
			
			_params.clear();
			
			AddParam("type", "google");
			AddParam("login", _account.name);
            AddParam("action", "create_or_edit");
            
            _pd = ProgressDialog.show(_activity, "Please wait", "Signing in to my.account...", true);
            
            new Thread(this).start();
        }
	}
	
	/**
	 * A non-empty bd.token, written by executeLogin, counts as logged in.
	 */
	public boolean isLoggedIn()
	{
		return !_settings.getString("bd.token").equals("");
	}
}
