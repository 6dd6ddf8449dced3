/*
 * Request with a sid, a text and a map from string keys to AttachmentFile objects to upload. The
 * map is stored by reference, and the no-argument constructor leaves all three fields null.
 */
package com.almetor.even.monzino.managers.network.request;

import com.almetor.even.monzino.models.media.AttachmentFile;

import java.util.Map;

public class DiaryRequest extends BaseRequest {

    public String text;
    public Map<String, AttachmentFile> filesToUploadMap;

    public DiaryRequest() {
    }

    /**
     * The map comes before the text in the argument order.
     */
    public DiaryRequest(String sid, Map<String, AttachmentFile> filesToUploadMap, String text){
        super(sid);

        setFilesToUploadMap(filesToUploadMap);

        setText(text);
    }

    private void setFilesToUploadMap(Map<String, AttachmentFile> filesToUploadMap) {
        this.filesToUploadMap = filesToUploadMap;
    }

    private void setText(String text) {
        this.text = text;
    }

    public Map<String, AttachmentFile> getFilesToUploadMap() {
        return filesToUploadMap;
    }

    public String getText() {
        return text;
    }
}
