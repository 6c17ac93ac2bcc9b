/*
 * Ignores the requested URL and emits one response body, typed application/xml, with no content.
 */
package com.tortevex.app.data;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.http.Url;

import rx.Observable;

public class ApplicationServiceMock implements ApplicationService {
    @Override
    public Observable<ResponseBody> fetchCarData(@Url String url) {
        String content = "";
        return Observable.just(ResponseBody.create(MediaType.parse("application/xml"), content));
    }
}
