package com.almetor.even.monzino.models.common;

/**
 * Saved login of one patient; the password is kept encrypted (AesCrypto).
 */
public class Credentials {

    public String username;
    public String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
