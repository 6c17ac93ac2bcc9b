/*
 * Retrofit interface whose one GET call fetches car data from a full URL given per call and
 * returns the raw response body.
 */
package com.tortevex.app.data;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface ApplicationService {
    @GET
    Observable<ResponseBody> fetchCarData(@Url String url);
}
