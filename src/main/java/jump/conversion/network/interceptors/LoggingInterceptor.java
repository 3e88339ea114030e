/*
 * Logs each request's url and headers before it is sent, and after chain.proceed returns, logs the
 * response's url, headers and elapsed time.
 */
package jump.conversion.network.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import jump.logging.Logger;

/**
 * This logging interceptor will show detailed information about all api request and response.
 *
 */
public final class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();

        Logger.log(Logger.LogTag.Undefined, String.format("Sending request %s %n%s",
                request.url(), request.headers()), Logger.LogLevel.INFO);

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        // The nanoTime difference divided by 1e6 gives milliseconds with one decimal, e.g.
        // 12345678 ns prints as 12.3ms.
        Logger.log(Logger.LogTag.Undefined, String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()), Logger.LogLevel.INFO);

        return response;
    }
}
