/*
 * Request carrying a sid and two string-to-string maps, one of plain parameters and one of file
 * parameters. The maps are stored by reference, not copied, so later changes by the caller show
 * through the getters.
 */
package com.almetor.even.monzino.managers.network.request;

import java.util.Map;

public class BaseMultiParamRequest extends BaseRequest {

    public Map<String, String> stringParams;
    public Map<String, String> fileParams;

    /**
     * Leaves sid and both maps null.
     */
    public BaseMultiParamRequest() {
        super();
    }

    public BaseMultiParamRequest(String sid, Map<String, String> stringParams, Map<String, String> fileParams){
        super(sid);

        setStringParams(stringParams);
        setFileParams(fileParams);
    }

    private void setFileParams(Map<String, String> fileParams) {
        this.fileParams = fileParams;
    }

    private void setStringParams(Map<String, String> stringParams) {
        this.stringParams = stringParams;
    }

    public Map<String, String> getFileParams() {
        return fileParams;
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }
}
