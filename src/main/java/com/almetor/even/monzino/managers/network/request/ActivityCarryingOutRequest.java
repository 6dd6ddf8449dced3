/*
 * Holds the data of a request that reports the result of one scheduled activity: its id, a
 * ReminderStatus, the activity date, an interval delay and a note, plus the sid from BaseRequest.
 * The constructor stores each value through private setters, so after construction only the public
 * fields can change them, and the getters return the stored objects as they are.
 */
package com.almetor.even.monzino.managers.network.request;

import app.model.types.ReminderStatus;

import java.math.BigInteger;
import java.util.Date;

public class ActivityCarryingOutRequest extends BaseRequest {

    public BigInteger scheduledActivityId;
    public ReminderStatus result;
    public Date activityDate;
    /**
     * Stored as given; no unit or range is enforced here.
     */
    public long intervalDelay;
    public String note;

    /**
     * No argument is checked; nulls are stored as null.
     */
    public ActivityCarryingOutRequest(String sid, BigInteger scheduledActivityId, ReminderStatus result, Date activityDate, long intervalDelay, String note){
        super(sid);

        setScheduledActivityId(scheduledActivityId);
        setResult(result);
        setActivityDate(activityDate);
        setIntervalDelay(intervalDelay);
        setNote(note);
    }

    private void setActivityDate(Date activityDate) {
        this.activityDate = activityDate;
    }

    private void setIntervalDelay(long intervalDelay) {
        this.intervalDelay = intervalDelay;
    }

    private void setNote(String note) {
        this.note = note;
    }

    private void setResult(ReminderStatus result) {
        this.result = result;
    }

    private void setScheduledActivityId(BigInteger scheduledActivityId) {
        this.scheduledActivityId = scheduledActivityId;
    }

    public Date getActivityDate() {
        return activityDate;
    }

    public long getIntervalDelay() {
        return intervalDelay;
    }

    public String getNote() {
        return note;
    }

    public ReminderStatus getResult() {
        return result;
    }

    public BigInteger getScheduledActivityId() {
        return scheduledActivityId;
    }
}
