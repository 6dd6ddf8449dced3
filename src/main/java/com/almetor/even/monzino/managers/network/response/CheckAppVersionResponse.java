/*
 * Carries the result of an app version check on top of the base status fields. No newer version is
 * flagged until setNewVersion runs.
 */
package com.almetor.even.monzino.managers.network.response;

import com.almetor.even.monzino.models.AppVersion;

/**
 * Response model for checking app version
 */
public class CheckAppVersionResponse extends BaseResponse {
    public boolean isNewVersion = false;
    public boolean forceUpdate = false;
    public AppVersion newAppVersion;

    public AppVersion getNewAppVersion() {
        return newAppVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    /**
     * Sets the version, the new-version flag and the force flag in one step, so a stored version
     * always comes with isNewVersion set to true.
     */
    public void setNewVersion(AppVersion newAppVersion, boolean forceUpdate) {
        this.newAppVersion = newAppVersion;
        this.isNewVersion = true;
        this.forceUpdate = forceUpdate;
    }
}
