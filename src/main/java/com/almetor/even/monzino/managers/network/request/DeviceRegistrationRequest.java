/*
 * Request with a sid, a device id, a boolean association state and a Platform value, filled once
 * by the constructor through private setters. The no-argument constructor leaves every field at
 * its default: null, or false for the state.
 */
package com.almetor.even.monzino.managers.network.request;

import app.model.types.Platform;

public class DeviceRegistrationRequest extends BaseRequest {

    public String deviceId;
    /**
     * Read back through isDeviceAssociationState.
     */
    public boolean deviceAssociationState;
    public Platform platform;

    /**
     * sid stays null too, since the base constructor run here sets nothing.
     */
    public DeviceRegistrationRequest() {
    }

    public DeviceRegistrationRequest(String sid, String deviceId, boolean deviceAssociationState, Platform platform) {
        super(sid);

        setDeviceId(deviceId);
        setDeviceAssociationState(deviceAssociationState);
        setPlatform(platform);
    }

    private void setDeviceAssociationState(boolean deviceAssociationState) {
        this.deviceAssociationState = deviceAssociationState;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public boolean isDeviceAssociationState() {
        return deviceAssociationState;
    }
}
