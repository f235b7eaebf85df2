/*
 * Writes each given text to Android's error-level log under one fixed tag.
 */
package com.lantavia.tuneup.util;

import android.util.Log;

public class Trace {	
	public static void log(String text) {
		// Error priority is used whatever the message's actual severity.
		Log.e("[TUNEUP]", text);
	}
}
