/*
 * Retrofit interface whose methods all return an RxJava Observable for requests under the
 * "/api.php/v1.zhibo" path. The list and data calls yield a PageResult of LiveBean. The update and
 * save calls yield a BaseResult of String, with the data and update calls keyed by a phone value.
 */
package cn.dorrivio.vod.netservice;

import cn.dorrivio.vod.bean.BaseResult;
import cn.dorrivio.vod.bean.LiveBean;
import cn.dorrivio.vod.bean.PageResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveService {

    @GET("/api.php/v1.zhibo")
    Observable<PageResult<LiveBean>> getLiveList();

    @GET("/api.php/v1.zhibo/data")
    Observable<PageResult<LiveBean>> getShareOneData(@Query("phone") String phone);

    /**
     * FormUrlEncoded is what lets the two Field parameters go out as form pairs in the POST body,
     * since Retrofit rejects Field without it.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.zhibo/update")
    Observable<BaseResult<String>> postUpdateShareOneData(@Field("phone") String phone,
                                                          @Field("url") String url);

    /**
     * This POST sends no fields.
     */
    @POST("/api.php/v1.zhibo/save")
    Observable<BaseResult<String>> postAddShareOneData();
}
