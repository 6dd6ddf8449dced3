/*
 * Holds the shared server settings in one process-wide instance and builds request urls from them.
 * Those settings are the base url, servlet name, request type and two class names. They must be
 * set on that instance before generateUrlToCall runs, or the method returns null.
 */
package com.almetor.even.monzino.models.common;

import android.util.Log;

import java.util.HashMap;

/**
 * Global parameters for all requests
 */
public class ProjectData {
    /**
     * Public and static, so code can read or replace it directly without going through
     * getInstance.
     */
    public static ProjectData instance;

    public String url;
    public HashMap<String, String> customParams;

    public String classname;
    public String servletName;
    public String typereq;
    public String versionClassname;

    public ProjectData() {
        customParams = new HashMap<>();
    }

    /**
     * Generate url to call the request number
     * @param requestNumber the request number
     * @return the url generated
     */
    public static String generateUrlToCall(int requestNumber) {
        try {
            if (instance != null) {
                String baseUrl = instance.url;
                String servlet_name = instance.servletName;
                // String.concat throws NullPointerException on a null argument, and a null base
                // url throws too. Any unset setting therefore lands in the catch below.
                String typereq = "typereq=".concat(instance.typereq);
                String classname = "classname=".concat(instance.classname);
                String versionClassname = "classname=".concat(instance.versionClassname);
                // Example: with base b, servlet s, typereq t and classname c, request 7 gives
                // "b/s?typereq=t&classname=c&requestnumber=7".
                String url = baseUrl.concat("/").concat(servlet_name).concat("?");
                url = url.concat(typereq).concat("&");
                // Requests 1 and 52 use versionClassname instead, though the url parameter is
                // still named classname.
                if ((requestNumber == 1)||(requestNumber==52))
                    url = url.concat(versionClassname).concat("&requestnumber=").concat(String.valueOf(requestNumber));
                else
                    url = url.concat(classname).concat("&requestnumber=").concat(String.valueOf(requestNumber));
                return url;

            } else {
                Log.d("ProjectData", "I dati di configurazione passati sono nulli");
                return null;
            }
        } catch (Exception e) {
            // Callers can get three results: a url, null when no instance exists, or an empty
            // string when building fails.
            Log.d("ProjectData", "ProjectData::generateUrlToCall() Errore durante generazione url");
            return "";
        }
    }

    /**
     * Creates the instance on the first call and is synchronized so concurrent first calls share
     * one instance.
     */
    public static synchronized ProjectData getInstance() {
        if (instance == null) {
            instance = new ProjectData();
        }
        return instance;
    }

    public static void setInstance(ProjectData instance) {
        ProjectData.instance = instance;
    }

    public void addCustomParam(String key, String param) {
        if (customParams != null) {
            customParams.put(key, param);
        }
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getCustomParam(String key) {
        if (customParams != null && customParams.containsKey(key)) {
            return customParams.get(key);
        }
        return null;
    }

    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public void setTypereq(String typereq) {
        this.typereq = typereq;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionClassname(String versionClassname) {
        this.versionClassname = versionClassname;
    }

}
