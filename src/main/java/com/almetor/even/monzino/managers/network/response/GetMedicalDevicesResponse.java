/*
 * Wraps the medical devices returned by the server, grouped into lists keyed by vital parameter,
 * together with the status, description and error code it inherits from the base response.
 */
package com.almetor.even.monzino.managers.network.response;

import app.model.types.ResultCode;

import com.almetor.even.monzino.models.registry.MedicalDevice;
import com.almetor.even.monzino.models.registry.VitalParameter;

import java.util.HashMap;
import java.util.List;

/**
 * Response of the medical devices retrieving
 */
public class GetMedicalDevicesResponse extends BaseResponse {
    public HashMap<VitalParameter, List<MedicalDevice>> devices;

    /**
     * Passes the three status values to the base constructor, then stores the given map itself
     * without copying it, so a null argument leaves devices null.
     */
    public GetMedicalDevicesResponse(ResultCode status, String responseDescription,
            int errorCode, HashMap<VitalParameter, List<MedicalDevice>> devices) {

        super(status, responseDescription, errorCode);
        setDevices(devices);
    }

    public HashMap<VitalParameter, List<MedicalDevice>> getDevices() {
        return devices;
    }

    public void setDevices(HashMap<VitalParameter, List<MedicalDevice>> devices) {
        this.devices = devices;
    }
}
