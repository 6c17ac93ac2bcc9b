package com.tortevex.app.data;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * RxJava call adapter that turns every failure of a call into a {@link CommunicationException}:
 * HTTP errors, network errors and anything unexpected.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJavaCallAdapterFactory original;

    private RxErrorHandlingCallAdapterFactory() {
        original = RxJavaCallAdapterFactory.create();
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null for return types that RxJava does not handle, so Retrofit asks the next factory.
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        if (wrapped == null) {
            return null;
        }
        return new RxCallAdapterWrapper<>(retrofit, wrapped);
    }

    private static class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        @SuppressWarnings("unchecked")
        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = (CallAdapter<R, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object adapted = wrapped.adapt(call);
            // Single and Completable are passed on unchanged; the service only returns Observables.
            if (adapted instanceof Observable) {
                return handleErrors((Observable<?>) adapted, call.request().url().toString());
            }
            return adapted;
        }

        private <T> Observable<T> handleErrors(Observable<T> observable, final String url) {
            return observable.onErrorResumeNext(
                    (Func1<Throwable, Observable<? extends T>>) throwable -> Observable.error(asCommunicationException(url, throwable)));
        }

        private CommunicationException asCommunicationException(String url, Throwable throwable) {
            if (throwable instanceof CommunicationException) {
                return (CommunicationException) throwable;
            }
            // A non-2xx response
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                return CommunicationException.httpError(url, httpException.response(), retrofit);
            }
            // A network error happened
            if (throwable instanceof IOException) {
                return CommunicationException.networkError((IOException) throwable);
            }
            // We don't know what happened. We need to simply convert to an unknown error
            return CommunicationException.unexpectedError(throwable);
        }
    }
}
