/*
 * Pairs a Firebase messaging token with the device id it belongs to, plus a flag telling whether
 * registration succeeded.
 */
package com.almetor.even.monzino.models.common;

/**
 * Firebase registration data of the device
 */
public class FirebaseRegistrationInstance {
    public String token;
    public String deviceId;

    /**
     * Starts false on every new instance and the constructor leaves it alone, so it turns true
     * only through setRegistrationSuccess.
     */
    public boolean registrationSuccess = false;

    public FirebaseRegistrationInstance(String token, String deviceId) {
        this.token = token;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public boolean isRegistrationSuccess() {
        return registrationSuccess;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegistrationSuccess(boolean registrationSuccess) {
        this.registrationSuccess = registrationSuccess;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
