/*
 * Generic envelope for one response: errorcode and errormsg, a typed data payload, and the lastid
 * and lastdata ints. T fixes the payload type, so a subclass such as SchoolLocationListResponse
 * binds it; data stays null and the ints read 0 until set.
 */
package me.tenyears.things.beans.responses;

public class BaseResponse<T> {

    private int errorcode;
    private String errormsg;
    private T data;
    private int lastid;
    private int lastdata;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getLastid() {
        return lastid;
    }

    public void setLastid(int lastid) {
        this.lastid = lastid;
    }

    public int getLastdata() {
        return lastdata;
    }

    public void setLastdata(int lastdata) {
        this.lastdata = lastdata;
    }
}
