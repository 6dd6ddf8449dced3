/*
 * Describes one version of an app for a given client and platform, identified by major and minor
 * numbers. The short constructor leaves url and releaseNote null. The long one delegates to the
 * short one and then sets those two, so both paths share the same identity assignments.
 */
package com.almetor.even.monzino.models;

import app.model.types.Platform;

/**
 * Model for app version
 */
public class AppVersion {
    public String appName;
    public String clientName;
    public int majorVersion;
    public int minorVersion;
    public Platform platform;
    public String url;
    public String releaseNote;

    public AppVersion(String appName, String clientName, int majorVersion, int minorVersion,
            Platform platform) {

        this.appName = appName;
        this.clientName = clientName;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.platform = platform;
    }

    public String getAppName() {
        return appName;
    }

    public String getClientName() {
        return clientName;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Chaining through this(...) keeps the five identity assignments in one place before the two
     * optional fields are added.
     */
    public AppVersion(String appName, String clientName, int majorVersion, int minorVersion,
            Platform platform, String url, String releaseNote) {
        this(appName, clientName, majorVersion, minorVersion, platform);

        this.url = url;
        this.releaseNote = releaseNote;
    }
}
