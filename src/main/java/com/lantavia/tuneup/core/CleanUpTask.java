/*
 * Runs the scanner's performCleanup on a background thread while a progress dialog shows over the
 * scanner's activity, then dismisses the dialog and reports the freed byte count to the callback
 * on the UI thread. Parameters arrive as a plain Object array ordered mode, delete mode, callback,
 * as cleanAsync and cleanDefault pass them.
 */
package com.lantavia.tuneup.core;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lantavia.tuneup.R;

/**
 * AsyncTask used to clean up cache and uninstall selected packages.
 */
class CleanUpTask extends AsyncTask {
  final CleanUpScanner cleanUp;
  
  protected CleanUpCallback listener;
  protected long freedBytes;
  protected ProgressDialog progressDialog;
  
  CleanUpTask(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  protected Object doInBackground(Object[] params) {
    return runCleanup(params);
  }
  
  @Override
  protected void onPostExecute(Object result) {
    finish((Long) result);
  }
  
  @Override
  protected void onPreExecute() {
    try {
      progressDialog = ProgressDialog.show(cleanUp.activity,
          cleanUp.activity.getString(R.string.cleanup_please_wait),
          cleanUp.activity.getString(R.string.cleanup_performing_cleanup), true);
    } catch (Exception e) {
    }
  }
  
  protected void finish(Long result) {
    try {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
    }
    
    if (listener != null) {
      // The callback receives freedBytes set in runCleanup, not the task's returned value.
      listener.onCleanUpDone(freedBytes);
    }
  }
  
  protected Long runCleanup(Object... params) {
    try {
      // If a cast here fails, the exception is swallowed before listener is set, so no callback
      // fires.
      int mode = (Integer) params[0];
      int deleteMode = (Integer) params[1];
      listener = (CleanUpCallback) params[2];
      
      freedBytes = cleanUp.performCleanup(mode, deleteMode);
    } catch (Exception e) {
    }
    return 0L;
  }
}
