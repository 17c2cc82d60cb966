/*
 * Adds a typed data payload to a server reply; Gson sets the private field directly, since there
 * is no setter.
 */
package cn.dorrivio.vod.bean;

public class BaseResult<T> extends Result {
    private T data;

    public T getData() {
        return data;
    }
}
