/*
 * One live record as parsed from the server's JSON: numeric id, owner phone and URL, readable
 * through getters only.
 */
package cn.dorrivio.vod.bean;

public class LiveBean {
    private int id;
    private String phone;
    private String url;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }
}
