/*
 * Request with a sid and a profile image held as a base64 string, stored without any check of its
 * content.
 */
package com.almetor.even.monzino.managers.network.request;

public class ProfileImageRequest extends BaseRequest {

    public String base64ProfileImage;

    /**
     * Leaves both fields null.
     */
    public ProfileImageRequest(){

    }

    public ProfileImageRequest(String sid, String base64ProfileImage){
        super(sid);

        setBase64ProfileImage(base64ProfileImage);
    }

    private void setBase64ProfileImage(String base64ProfileImage) {
        this.base64ProfileImage = base64ProfileImage;
    }

    public String getBase64ProfileImage() {
        return base64ProfileImage;
    }
}
