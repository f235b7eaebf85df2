/*
 * Returns a new DefaultHttpClient on every call, so requests share no client state.
 */
package com.lantavia.tuneup.aur;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Makes the HTTP client of one report request.
 */
class HttpClientFactory {

    static HttpClient create() {
        return new DefaultHttpClient();
    }
}
