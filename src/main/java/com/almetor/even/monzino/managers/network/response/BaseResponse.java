package com.almetor.even.monzino.managers.network.response;

import app.model.types.ResultCode;

/**
 * Generic super class of all responses
 */
public class BaseResponse extends Response {
    /**
     * error code returned by the server
     */
    public int errorCode;
    /**
     * status of the response
     */
    public ResultCode status;
    /**
     * response string
     */
    public String responseDescription;

    /**
     * Constructor. Set the default values
     */
    public BaseResponse() {
        super();
        // A new response counts as failed until a caller sets the status, so code that never sets
        // one reports an error rather than success.
        this.status = ResultCode.ERROR;
        this.errorCode = 0;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the responseDescription
     */
    public String getResponseDescription() {
        return responseDescription;
    }

    /**
     * @return the status
     */
    public ResultCode getStatus() {
        return status;
    }

    /** 
     * Set the error code
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 
     * Set the response description
     * @param responseDescription the responseDescription to set
     */
    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(ResultCode status) {
        this.status = status;
    }

    /**
	 * Constructor
	 * @param status the response status
	 * @param responseDescription the response string
	 * @param errorCode the error code
	 */
    public BaseResponse(ResultCode status, String responseDescription, int errorCode) {
		super();
		// Unlike the no-argument constructor, the status is stored exactly as given, null
		// included, with no ERROR default.
		this.status = status;
		this.responseDescription = responseDescription;
		this.errorCode = errorCode;
	}
}
