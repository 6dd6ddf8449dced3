/*
 * Request with a device id and a Firebase token string.
 */
package com.almetor.even.monzino.managers.network.request;

public class InsertFirebaseTokenRequest extends BaseRequest {

    public String deviceId;
    public String token;

    /**
     * The BaseRequest constructor run here is the no-argument one, so sid stays null unless the
     * public field is set.
     */
    public InsertFirebaseTokenRequest(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
