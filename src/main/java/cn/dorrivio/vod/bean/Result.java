package cn.dorrivio.vod.bean;

/**
 * A server reply: {@code code} 1 means success; {@code msg} is the message to show.
 */
public class Result {
    private int code;
    private String msg;

    public boolean isSuccessful() {
        return code == 1;
    }

    public String getMsg() {
        return msg;
    }
}
