/*
 * Request with the app's current AppVersion and the phone OS version string; it extends Request
 * directly, so unlike BaseRequest subclasses it carries no sid.
 */
package com.almetor.even.monzino.managers.network.request;

import com.almetor.even.monzino.models.AppVersion;

public class CheckAppVersionRequest extends Request {

    public AppVersion currentVersion;
    public String phoneOsVersion;

    public CheckAppVersionRequest(AppVersion currentVersion, String phoneOsVersion) {
        this.currentVersion = currentVersion;
        this.phoneOsVersion = phoneOsVersion;
    }

    public AppVersion getCurrentVersion() {
        return currentVersion;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }
}
