/*
 * Runtime exception for a failed server call, tagged with a Kind. HTTP errors carry the URL, the
 * response and the Retrofit instance, while network and unexpected errors wrap their cause. Static
 * factories build each case, and two more build a given kind without a real response.
 * getErrorBodyAs uses the stored Retrofit instance to convert an HTTP error body into a
 * caller-chosen type.
 */
package com.tortevex.app.data;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CommunicationException extends RuntimeException {
    private final String url;
    private final Response response;
    private final Retrofit retrofit;
    private final Kind kind;

    CommunicationException(String message, String url, Response response, Kind kind,
                           Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
    }

    public static CommunicationException httpError(String url, Response response, Retrofit retrofit) {
        // The message joins the status code and reason phrase, e.g. a 404 with reason "Not Found"
        // gives "404 Not Found".
        String message = response.code() + " " + response.message();
        return new CommunicationException(message, url, response, Kind.fromHttpStatus(response.code()), null, retrofit);
    }

    public static CommunicationException networkError(IOException exception) {
        // Network errors carry no URL, response or Retrofit instance, and the message comes from
        // the IOException, so it can be null.
        return new CommunicationException(exception.getMessage(), null, null, Kind.NETWORK, exception, null);
    }

    public static CommunicationException unexpectedError(Throwable exception) {
        return new CommunicationException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
    }

    //Mock
    public static CommunicationException mockFromCode(int responseCode) {
        // The kind comes from the code, e.g. 401 gives HTTP_401 and 418 gives HTTP. With no
        // response, getErrorBodyAs on such an instance returns null.
        return new CommunicationException("", "", null, Kind.fromHttpStatus(responseCode), null, null);
    }

    //Mock
    public static CommunicationException mockNoConnection() {
        // Gives NETWORK with no cause, so getCause() returns null, unlike instances built by
        // networkError.
        return new CommunicationException("", "", null, Kind.NETWORK, null, null);
    }

    public String getUrl() {
        return url;
    }

    public Response getResponse() {
        return response;
    }

    public Kind getKind() {
        return kind;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    @Nullable
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        // Only a response with an error body is converted. retrofit is used without a null check,
        // so this relies on an instance with a response also holding a Retrofit instance, as
        // httpError stores both.
        if (response != null && response.errorBody() != null) {
            Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
            // The converter is the one Retrofit selects for the type with no annotations. An
            // IOException from convert propagates to the caller.
            return converter.convert(response.errorBody());
        }
        return null;
    }

    public enum Kind {
        /**
         * An {@link IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED,
        /**
         * A different status code response.
         */
        HTTP,
        /**
         * 400 BAD REQUEST response.
         */
        HTTP_400,
        /**
         * 401 UNAUTHORIZED response.
         */
        HTTP_401,
        /**
         * 403 FORBIDDEN response.
         */
        HTTP_403,
        /**
         * 404 NOT FOUND response.
         */
        HTTP_404,
        /**
         * 405 METHOD NOT ALLOWED response.
         */
        HTTP_405,
        /**
         * 406 NOT ACCEPTABLE response.
         */
        HTTP_406,
        /**
         * 422 UNPROCESSABLE ENTITY response.
         */
        HTTP_422,
        /**
         * 500 INTERNAL SERVER ERROR response.
         */
        HTTP_500,
        /**
         * 502 BAD GATEWAY response.
         */
        HTTP_502,
        /**
         * 503 SERVICE UNAVAILABLE response.
         */
        HTTP_503;

        /**
         * Codes with a dedicated constant map to it, and every other code falls back to HTTP, e.g.
         * 402 or 504 give HTTP.
         */
        static Kind fromHttpStatus(int code) {
            Kind kind = HTTP;
            switch (code) {
                case 400:
                    kind = HTTP_400;
                    break;
                case 401:
                    kind = HTTP_401;
                    break;
                case 403:
                    kind = HTTP_403;
                    break;
                case 404:
                    kind = HTTP_404;
                    break;
                case 405:
                    kind = HTTP_405;
                    break;
                case 406:
                    kind = HTTP_406;
                    break;
                case 422:
                    kind = HTTP_422;
                    break;
                case 500:
                    kind = HTTP_500;
                    break;
                case 502:
                    kind = HTTP_502;
                    break;
                case 503:
                    kind = HTTP_503;
                    break;
                default:
                    break;
            }
            return kind;
        }
    }
}
