/*
 * Request holding a username and a password string; it extends Request directly, so it carries no
 * sid.
 */
package com.almetor.even.monzino.managers.network.request;

public class LoginRequest extends Request {
    public String pwd;
    public String username;

    /**
     * Leaves both fields null.
     */
    public LoginRequest() {
    }

    /**
     * The username comes first, then the password.
     */
    public LoginRequest(String username, String pwd){
        setUsername(username);
        setPwd(pwd);
    }

    private void setPwd(String pwd) {
        this.pwd = pwd;
    }

    private void setUsername(String username) {
        this.username = username;
    }

    public String getPwd(){
        return pwd;
    }

    public String getUsername() {
        return username;
    }
}
