/*
 * Generic holder for that envelope: mutable fields with getters and setters, plus an integer
 * total. toString prints every field for logging.
 */
package com.sollavio.apple.retrofit;

/**
 * The envelope every backend reply comes in: flag tells success, code 200 is OK and 201 means the
 * login token has expired, statusmsg is the message to show, data the payload.
 */
public class BasicResponse<T> {
    private boolean flag;
    private int code;
    private String statusmsg;
    private T data;
    /**
     * Stays 0 when the reply does not set it.
     */
    private int total;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatusmsg() {
        return statusmsg;
    }

    public void setStatusmsg(String statusmsg) {
        this.statusmsg = statusmsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, so a payload without one shows as class name
        // and hash.
        return "BasicResponse{" +
                "flag=" + flag +
                ", code=" + code +
                ", statusmsg='" + statusmsg + '\'' +
                ", data=" + data +
                ", total=" + total +
                '}';
    }
}
