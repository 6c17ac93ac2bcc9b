/*
 * Stand-in for com.grapesnberries.curllogger.CurlLoggerInterceptor, used because no registry
 * serves that library. An OkHttp interceptor that logs each request as a curl command line
 * (tag "CurlLogger", debug level), then sends it on unchanged.
 */
package com.grapesnberries.curllogger;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class CurlLoggerInterceptor implements Interceptor {
    private static final String TAG = "CurlLogger";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public CurlLoggerInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, toCurl(request));
        return chain.proceed(request);
    }

    private static String toCurl(Request request) throws IOException {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());

        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H ").append(quote(headers.name(i) + ": " + headers.value(i)));
        }

        RequestBody body = request.body();
        if (body != null) {
            MediaType contentType = body.contentType();
            if (contentType != null && headers.get("Content-Type") == null) {
                curl.append(" -H ").append(quote("Content-Type: " + contentType));
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
            curl.append(" --data ").append(quote(buffer.readString(charset)));
        }

        return curl.append(' ').append(quote(request.url().toString())).toString();
    }

    /** Single-quotes a shell word; a quote inside becomes '\''. */
    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
