package com.almetor.even.monzino.managers.network.request;

/**
 * Asks for the patient's notification registration of this device (request 5).
 */
public class GetRegistrationStatusRequest extends BaseRequest {

    public String deviceId;

    public GetRegistrationStatusRequest(String sid, String deviceId) {
        super(sid);
        this.deviceId = deviceId;
    }
}
