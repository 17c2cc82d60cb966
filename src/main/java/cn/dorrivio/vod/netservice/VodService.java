/*
 * Declares form-encoded POST calls whose replies arrive as RxJava Observables of Result, so
 * callers see only code and msg and get no data back. Each parameter becomes the form field named
 * by its @Field annotation. Retrofit2Utils.createByGson builds the implementation against the
 * current server address, and no request is sent until the returned Observable is subscribed.
 */
package cn.dorrivio.vod.netservice;

import cn.dorrivio.vod.bean.Result;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the account: changing the password, and resetting it with an SMS code.
 */
public interface VodService {

    @FormUrlEncoded
    @POST("/api.php/v1.user/password")
    Observable<Result> changePassword(@Field("originalpwd") String originalpwd, @Field("pwd") String pwd,
                                      @Field("pwd2") String pwd2);

    /**
     * The code field here is checked by the test server against its current image captcha, while
     * resetPassword's code is checked against the SMS code.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/code")
    Observable<Result> getMobileCode(@Field("code") String code, @Field("mobile") String mobile,
                                     @Field("type") String type, @Field("event") String event);

    @FormUrlEncoded
    @POST("/api.php/v1.user/reset")
    Observable<Result> resetPassword(@Field("mobile") String mobile, @Field("code") String code,
                                     @Field("pwd") String pwd, @Field("pwd2") String pwd2,
                                     @Field("type") String type, @Field("event") String event);
}
