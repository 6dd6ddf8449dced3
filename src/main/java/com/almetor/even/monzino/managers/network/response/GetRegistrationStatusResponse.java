package com.almetor.even.monzino.managers.network.response;

import com.almetor.even.monzino.models.common.UserRegistration;

/**
 * Response of request 5: the patient's notification registration for this device, null if none.
 */
public class GetRegistrationStatusResponse extends BaseResponse {

    public UserRegistration userRegistration;

    public UserRegistration getUserRegistration() {
        return userRegistration;
    }
}
