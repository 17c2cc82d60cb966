/*
 * Builds Retrofit service implementations that parse JSON with Gson and return RxJava 2 types,
 * aimed at the server named by the vod.server system property, or the local default when it is
 * unset.
 */
package cn.dorrivio.vod.utils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services. The system property {@code vod.server} names the server.
 */
public enum Retrofit2Utils {
    INSTANCE;

    public static String server() {
        return System.getProperty("vod.server", "http://127.0.0.1:8080/");
    }

    /**
     * A new Retrofit is built and server() is read on every call, so a service made after
     * vod.server changes uses the new address, while one made earlier keeps the old one.
     */
    public <T> T createByGson(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(server())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
