/*
 * Bundles a notification request payload with the domain objects it may concern: a vital
 * parameter, a drug, an activity category, a survey and a day. The single six-argument constructor
 * sets every field at once, so each object that a notification does not involve has to be passed
 * as null. Each field is public and also has a plain getter and setter, and no value is checked
 * anywhere.
 */
package com.almetor.even.monzino.models.notification;

import app.model.types.ActivityCategory;
import app.model.types.DayReference;

import com.almetor.even.monzino.managers.network.request.NotificationRequest;
import com.almetor.even.monzino.models.registry.Drug;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.report.Survey;

public class ObjectToNotify {

    public NotificationRequest payloadNotificationObject;
    //Eventuali oggetti che potrebbero essere coinvolti nella notifica
    public VitalParameter vitalParameter;
    public Drug drug;
    public ActivityCategory activityType;
    public Survey survey;
    public DayReference day;

    /**
     * Stores all six references as given, without null checks or copies. The argument order is
     * payload, vital parameter, drug, activity, survey, day.
     */
    public ObjectToNotify(NotificationRequest payloadNotificationObject, VitalParameter vitalParameter, Drug drug, ActivityCategory activityType, Survey survey, DayReference day) {
        this.payloadNotificationObject = payloadNotificationObject;
        this.vitalParameter = vitalParameter;
        this.drug = drug;
        this.activityType = activityType;
        this.survey = survey;
        this.day = day;
    }

    public ActivityCategory getActivityType() {
        return activityType;
    }

    public DayReference getDay() {
        return day;
    }

    public Drug getDrug() {
        return drug;
    }

    /**
     * recupera il payload e lo restituisce
     *
     * @return payload
     */
    public NotificationRequest getPayloadNotificationObject() {
        return payloadNotificationObject;
    }

    public Survey getSurvey() {
        return survey;
    }

    public VitalParameter getVitalParameter() {
        return vitalParameter;
    }

    /**
     * Each setter replaces one reference and leaves the others untouched, so an instance can be
     * built and then adjusted field by field.
     */
    public void setActivityType(ActivityCategory activityType) {
        this.activityType = activityType;
    }

    public void setDay(DayReference day) {
        this.day = day;
    }

    public void setDrug(Drug drug) {
        this.drug = drug;
    }

    public void setPayloadNotificationObject(NotificationRequest payloadNotificationObject) {
        this.payloadNotificationObject = payloadNotificationObject;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public void setVitalParameter(VitalParameter vitalParameter) {
        this.vitalParameter = vitalParameter;
    }

}
