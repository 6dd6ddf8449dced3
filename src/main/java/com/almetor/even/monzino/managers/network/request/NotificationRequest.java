/*
 * Request describing one notification: its id, the id and TaskType of the object it concerns, a
 * patient id, and title, description and message text. It extends Request directly, so it has no
 * sid. The constructor stores every argument through private setters, and the no-argument one
 * leaves all fields null.
 */
package com.almetor.even.monzino.managers.network.request;

import app.model.types.TaskType;

import java.math.BigInteger;

public class  NotificationRequest extends Request {

    public BigInteger id;
    public BigInteger objectId;
    public BigInteger patientId;
    public TaskType objectType;
    public String title;
    public String description;
    public String messageContent;

    public NotificationRequest(){}

    /**
     * Arguments run id, objectId, patientId, objectType, then title, description and message
     * content; the three ids are all BigInteger, so swapped arguments still compile.
     */
    public NotificationRequest(BigInteger id, BigInteger objectId, BigInteger patientId,
                              TaskType objectType, String title, String description, String messageContent){
        setId(id);
        setObjectId(objectId);
        setObjectType(objectType);
        setTitle(title);
        setDescription(description);
        setMessageContent(messageContent);
        setPatientId(patientId);
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setId(BigInteger id) {
        this.id = id;
    }

    private void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    private void setObjectId(BigInteger objectId) {
        this.objectId = objectId;
    }

    private void setObjectType(TaskType objectType) {
        this.objectType = objectType;
    }

    private void setPatientId(BigInteger patientId) {
        this.patientId = patientId;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public BigInteger getId() {
        return id;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public BigInteger getObjectId() {
        return objectId;
    }

    public TaskType getObjectType() {
        return objectType;
    }

    public BigInteger getPatientId() {
        return patientId;
    }

    public String getTitle() {
        return title;
    }
}
