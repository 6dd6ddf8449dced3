/*
 * Request reporting the outcome of one scheduled dose: its id, a ReminderStatus, the dose date, an
 * interval delay and a note, plus the sid. Values are stored through private setters in the
 * constructor.
 */
package com.almetor.even.monzino.managers.network.request;

import app.model.types.ReminderStatus;

import java.math.BigInteger;
import java.util.Date;

public class DrugDoseRequest extends BaseRequest {

    public BigInteger scheduledDoseId;
    public ReminderStatus result;
    public Date doseDate;
    /**
     * Stored as given; no unit or range is enforced here.
     */
    public long intervalDelay;
    public String note;

    public DrugDoseRequest(String sid, BigInteger scheduledDoseId, ReminderStatus result, Date doseDate, long intervalDelay, String note) {
        super(sid);

        setScheduledDoseId(scheduledDoseId);
        setResult(result);
        setDoseDate(doseDate);
        setIntervalDelay(intervalDelay);
        setNote(note);
    }

    private void setDoseDate(Date doseDate) {
        this.doseDate = doseDate;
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

    private void setScheduledDoseId(BigInteger scheduledDoseId) {
        this.scheduledDoseId = scheduledDoseId;
    }

    /**
     * Returns a new Date with the same time, so callers cannot change the stored date; doseDate
     * must be non-null here.
     */
    public Date getDoseDate() {
        return new Date(doseDate.getTime());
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

    public BigInteger getScheduledDoseId() {
        return scheduledDoseId;
    }
}
