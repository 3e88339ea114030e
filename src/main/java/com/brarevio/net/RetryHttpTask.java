/*
 * Runs an HTTP request as a Callable and retries after any exception. Subclasses supply the
 * address through buildUrl and turn the opened connection into a result through parseResponse.
 * call loops until one attempt parses without throwing or the attempt budget runs out; the
 * constructor reads that budget from preferences.
 */
package com.brarevio.net;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * A Callable that requests data with HttpUrlConnection
 * @param <T> The output object type
 */
public abstract class RetryHttpTask<T> implements Callable<T> {
    private static final String TAG = "a";

    protected PrefsProvider prefsProvider;

    /**
     * The budget is never reset, so a second call on the same task only gets the attempts left
     * over.
     */
    private int retriesLeft;
    private boolean useHttps = false;

    public abstract T parseResponse(HttpURLConnection connection) throws IOException;

    public abstract String buildUrl();

    protected RetryHttpTask(PrefsProvider prefsProvider) {
        this.prefsProvider = prefsProvider;
        // This defaults to 3 attempts when the preference is unset; zero or less makes call return
        // null without a request.
        retriesLeft = this.prefsProvider.getPreferences().getInt("network_request.retry", 3);
    }

    @Override
    public T call() throws Exception {
        T obj = null;
        while (retriesLeft-- > 0) {
            try {
                final Uri uri = Uri.parse(buildUrl());

                // Update the scheme to match the request
                String scheme = uri.getScheme();
                if (useHttps && scheme.equals("http")) {
                    scheme = "https";
                }
                final Uri.Builder builder = uri.buildUpon();
                builder.scheme(scheme);

                // Prepare the url and connection
                final URL url = new URL(builder.build().toString());
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Set extra HTTP Headers
                connection.setRequestProperty("X-Device-User-Agent", System.getProperty("http.agent"));

                // Make the connection, parse the reply
                connection.connect();
                obj = parseResponse(connection);
                break;
            } catch (Exception e) {
                Log.w("", "Request Failed", e);
            }
        }
        // This is null when every attempt failed.
        return obj;
    }
}
