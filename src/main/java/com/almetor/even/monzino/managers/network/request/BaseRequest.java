/*
 * Base for requests carrying a sid string, set only through the one-argument constructor or the
 * public field.
 */
package com.almetor.even.monzino.managers.network.request;

public class BaseRequest extends Request {

    public String sid;

    public BaseRequest() {
    }

    public BaseRequest(String sid) {
        setSid(sid);
    }

    private void setSid(String sid){
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
